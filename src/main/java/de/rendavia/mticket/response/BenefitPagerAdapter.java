/*
 * Feeds a ViewPager of benefit pages from three parallel resource arrays (headers, descriptions,
 * images), indexed by page position. The page count is the header array length, fixed when the
 * adapter is built, so the description and image arrays need at least as many entries. Each page's
 * bitmap is loaded when the page is instantiated and dropped when the pager destroys it, so only
 * live pages hold one. Tapping any page scrolls to the next one.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BenefitPagerAdapter extends PagerAdapter implements View.OnClickListener {
    final  WelcomePage welcomePage;
    /**
     * One slot per page; a slot is non-null only while that page is instantiated.
     */
    private Bitmap[]   images;
    private List<String> headers;
    private List<String> descriptions;
    private TalnolorContext screenContext;

    public BenefitPagerAdapter(WelcomePage welcomePage, TalnolorContext screenContext) {
        this.welcomePage = welcomePage;
        this.screenContext = screenContext;

        headers = new LinkedList<String>();
        descriptions =  new LinkedList<String>();

        Resources res = screenContext.getContext().getResources();
        descriptions = Arrays.asList(res.getStringArray(R.array.haf_benefit_description));
        headers = Arrays.asList(res.getStringArray(R.array.haf_benefit_header));
        // Sizing the array by headers makes the header array length the page count that getCount
        // reports.
        images = new Bitmap[headers.size()];
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the inflated page view itself
        // as the key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(screenContext.getContext()).inflate(R.layout.haf_benefit_item, container, false);

        TextView header = (TextView) v.findViewById(R.id.haf_benefit_item_header);
        header.setText(headers.get(position));

        TextView description = (TextView) v.findViewById(R.id.haf_benefit_item_description);
        description.setText(descriptions.get(position));

        ImageView imageView = (ImageView) v.findViewById(R.id.haf_benefit_item_image);
        // On first creation, or on re-creation after destroyItem cleared the slot, the bitmap at
        // this position is read from the typed array, which is recycled straight after.
        if(images[position] == null) {
            TypedArray taArray = screenContext.getContext().getResources().obtainTypedArray(R.array.haf_benefit_images);
            images[position] = ((BitmapDrawable) taArray.getDrawable(position)).getBitmap();
            taArray.recycle();
        }

        if(images[position] != null) {
            imageView.setImageBitmap(images[position]);
        }

        v.setOnClickListener(this);

        ((ViewPager) container).addView(v, 0);

        return v;
    }

    @Override
    public void  destroyItem(ViewGroup container, int position, Object object) {
        welcomePage.pager.removeView((View) object);
        // Clearing the slot lets the bitmap of an off-screen page be released; instantiateItem
        // reloads it if the page comes back.
        images[position] = null;
    }

    @Override
    public void onClick(final View view) {
        // Advances only while a later page exists: with 4 pages, current item 2 moves to 3 with a
        // smooth scroll, while at item 3 the check 4 < 4 fails and the tap is ignored.
        if(welcomePage.pager.getCurrentItem() + 1 < getCount()) {
            welcomePage.pager.setCurrentItem(welcomePage.pager.getCurrentItem() + 1, true);
        }
    }
}
