/*
 * Fills a ListView with Favorite items, each shown as a round icon button with a title label. The
 * constructor creates one ListSwipeTouchListener and attaches it to the list. getView attaches
 * that same listener to every row and icon, so swipes and long presses are handled in one place. A
 * FavoriteButtonClickListener on each icon reports clicks through the adapter's clickListener
 * field.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.List;

public class ConnectionButtonAdapter extends ArrayAdapter<Favorite> {

    private TalnolorContext host;
    private ListSwipeTouchListener touchListener;
    /**
     * Package-visible so FavoriteButtonClickListener can reach it when an icon is clicked.
     */
    ItemActionListener clickListener;

    public ConnectionButtonAdapter(TalnolorContext host, ListView listView, List<Favorite> data,
                                   ItemActionListener listener) {
        super(host.getContext(), R.layout.haf_btn_circle, data);
        this.host = host;
        this.touchListener = new ListSwipeTouchListener(listView, this.host);
        this.clickListener = listener;
        listView.setOnTouchListener(this.touchListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ButtonViewHolder holder;

        // A new row is inflated only when no recycled view is passed in; a recycled view already
        // carries its holder as tag.
        if (view == null) {
            // inflate a new item view
            view = ((LayoutInflater) this.host.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.haf_btn_circle, parent, false);
            holder = new ButtonViewHolder();
            holder.label = (HafTextView) view.findViewById(R.id.label);
            holder.icon = (ImageView) view.findViewById(R.id.circle_button);
            // The holder sits in the icon's tag as well as the row's, so a touch handler given
            // either view can read the row's position.
            holder.icon.setTag(holder);
            view.setTag(holder);
        } else {
            holder = (ButtonViewHolder) view.getTag();
        }

        // fill the views with the item currently at this position
        {
            Favorite item = getItem(position);
            // add touchListener to all views inside this view
            view.setOnTouchListener(this.touchListener);
            holder.icon.setOnTouchListener(this.touchListener);

            // set labels and icons
            holder.icon.setImageDrawable(Favorite.drawableForTitle(item.getTitle(), 0));
            // A new click listener is made on each call so a recycled icon reports the item now at
            // this position, not the one it showed before.
            holder.icon.setOnClickListener(new FavoriteButtonClickListener(this, item));
            holder.label.setText(item.getTitle());
        }

        // save the position shown by this recycled view
        holder.position = position;

        return view;
    }
}
