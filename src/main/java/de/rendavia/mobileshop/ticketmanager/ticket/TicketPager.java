/*
 * Builds a ticket view out of a view pager and a circle page indicator, using a ticket's meta data
 * and template. The layout is inflated once in the constructors. bindTicket sets the decoded
 * template background, builds the page adapter on the first bind, hands that adapter to the
 * optional beacon scan, and shows the indicator only when there is more than one page, tinting it
 * with the header color. update refreshes a pager that is already bound. onDetachedFromWindow
 * releases the adapter and stops the scan, so the next bind builds a new adapter.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import de.rendavia.mobileshop.ticketmanager.view.pageindicator.TickeosCirclePageIndicator;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.response.TicketHeaderBuilder;
import de.rendavia.mticket.response.TicketPagerAdapter;
import de.rendavia.mticket.response.BackendRegistry;
import de.rendavia.mticket.response.BeaconScanManager;
import de.rendavia.mticket.response.ViewUtils;
import de.rendavia.mticket.response.AppLogger;
import de.talnolor.android.qixxit.R;

import java.io.ByteArrayInputStream;

/**
 * Combination of a view pager and a indicator to page multiple tickets in a group
 *
 * @see ViewPager
 */
public class TicketPager extends RelativeLayout {
    private static final String TAG = TicketPager.class.getSimpleName();

    private TickeosCirclePageIndicator pageIndicator;

    private ViewPager viewPager;

    /**
     * Null before the first bind and again after a detach; update and bindTicket check it to
     * decide whether a new adapter must be built.
     */
    private TicketPagerAdapter pagerAdapter;

    /**
     * Created by the first getHeaderColor call from the ticketMeta and template given then, and
     * never rebuilt, so later calls with other arguments still read this header.
     */
    private TicketHeaderBuilder ticketHeader;

    /**
     * Passed to the adapter only when the adapter is built, so setting it after the first bind
     * reaches only the adapter made by the next bind after a detach.
     */
    private OnClickListener clickListener;

    /**
     * Null unless the active backend supports beacons and the device runs Lollipop or later; every
     * use checks for null first.
     */
    private BeaconScanManager pagerHelper;

    public TicketPager(Context context) {
        super(context);
        initViews();
    }

    public TicketPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated pager and indicator become children of this
        // layout, and the findViewById calls below can find them.
        inflater.inflate(R.layout.ticket_pager, this, true);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (TickeosCirclePageIndicator) findViewById(R.id.page_indicator);

        if (BackendRegistry.getActiveBackend().supportsBeacons()
                && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)) {
            pagerHelper = BeaconScanManager.getInstance();
        }

    }

    /**
     * set template and ticket to be displayed
     */
    public void bindTicket(Activity activity, TicketMeta ticketMeta, TicketTemplate template) {
        // The background is replaced on every bind, even when the existing adapter is kept.
        viewPager.setBackgroundDrawable(loadBackground(template));
        // The adapter is built only on the first bind, and again on the first after a detach. Later
        // calls only notify a data change and do not hand their ticketMeta and template to it.
        if (pagerAdapter == null) {
            pagerAdapter = new TicketPagerAdapter(activity, ticketMeta, template);
            pagerAdapter.setClickListener(clickListener);
            viewPager.setAdapter(pagerAdapter);
            if (pagerHelper != null) {
                // The scan gets the same adapter instance that onDetachedFromWindow later passes
                // to stopScan.
                pagerHelper.startScan(activity, pagerAdapter);
            }
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        // With three pages the indicator is attached and tinted; with one page or none it is
        // hidden. Nothing here makes it visible again, so update then skips the tint.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
            pageIndicator.setViewPager(viewPager);
            int headerColor = getHeaderColor(ticketMeta, template);
            pageIndicator.setFillColor(headerColor);
        } else {
            pageIndicator.setVisibility(GONE);
        }
    }

    /**
     * Re-renders the pages and the indicator color for the ticket's current state (valid, not yet
     * valid, expired). Binds the ticket first if that has not happened yet.
     */
    public void update(Activity activity, TicketMeta ticketMeta, TicketTemplate template) {
        if (pagerAdapter == null) {
            bindTicket(activity, ticketMeta, template);
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        if (pageIndicator.getVisibility() != GONE) {
            pageIndicator.setFillColor(getHeaderColor(ticketMeta, template));
        }
    }

    /**
     * Loads the background drawable of the ticket pager, decoded from the template if it has one
     */
    public Drawable loadBackground(TicketTemplate template) {
        // The default drawable is loaded first, so it stays the result when the template has no
        // image or when decoding throws.
        BitmapDrawable bgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.default_background);
        if (template.getContent().getBackgroundImage() != null) {
            try {
                // The template image is a Base64 string, decoded into bytes with default flags and
                // read through an in-memory stream.
                ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(template.getContent().getBackgroundImage(), Base64.DEFAULT));
                Bitmap bg = BitmapFactory.decodeStream(bais);
                bgDrawable = new BitmapDrawable(getResources(), bg);
                bais.close();
            } catch (Exception e) {
                AppLogger.warnWithStackTrace(TAG, "", e);
            }
        }
        return bgDrawable;
    }

    /**
     * Retrieve header color of ticket
     */
    public int getHeaderColor(TicketMeta ticketMeta, TicketTemplate template) {
        if (ticketHeader == null) {
            ticketHeader = new TicketHeaderBuilder(getContext(), ticketMeta, template);
        }

        // Black is the result when the header content is neither a plain color nor a gradient.
        int color = Color.BLACK;
        if (ticketHeader.getHeaderCompilation().getHeaderContent() instanceof TicketHeaderContentColor) {
            color = ViewUtils.parseColor(((TicketHeaderContentColor) ticketHeader.getHeaderCompilation()
                    .getHeaderContent()).getColor());
        }

        if (ticketHeader.getHeaderCompilation().getHeaderContent() instanceof TicketHeaderContentGradient) {
            // For a gradient, only the first entry of its color list is used, so an empty list
            // makes get(0) throw.
            color = ViewUtils.parseColor(((TicketHeaderContentGradient) ticketHeader.getHeaderCompilation()
                    .getHeaderContent()).getColors().get(0));
        }

        return color;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            // The adapter is detached from the pager before the field is cleared. stopScan below
            // still receives the adapter reference, because the field is nulled only after it.
            viewPager.setAdapter(null);
        }

        if (pagerHelper != null) {
            pagerHelper.stopScan(getContext(), pagerAdapter);
        }
        // Clearing the field makes the next bindTicket or update build a fresh adapter and start a
        // new scan.
        pagerAdapter = null;

        super.onDetachedFromWindow();
    }

    /**
     * Set handler for webview click events
     */
    public void setOnWebviewClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
