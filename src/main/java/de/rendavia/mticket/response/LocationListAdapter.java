/*
 * Binds a list of saved journey queries to list rows and lets the user reorder them. Each row
 * shows a departure and an arrival (icon, name, address line) plus a transport filter view placed
 * into the row at child index 2. getView reuses rows through a ViewHolder kept in the view tag and
 * refills a row's content only when it shows a different query. It tags the up and down buttons
 * with the row position for onClick. onClick moves the query within the adapter's list, refreshes
 * the list and marks the current cloud profile as changed.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.List;

public class LocationListAdapter extends ArrayAdapter<JourneyQuery> implements View.OnClickListener {

    private Context context;
    private TalnolorContext config;
    private MySearchesPage state;
    private Bitmap unknownIcon;
    private Bitmap haltIcon;
    private Bitmap poiIcon;
    private Bitmap homeIcon;

    public LocationListAdapter(Context context, TalnolorContext config, MySearchesPage state, List<JourneyQuery> items) {
        // The layout passed to the superclass is not the one used for rows, because the overridden
        // getView inflates haf_mysearch_list_element itself.
        super(context, R.layout.haf_dialog_map_elements, items);

        this.context = context;
        this.config = config;
        this.state = state;

        // loadIcons reads config, so it has to run after the fields are assigned.
        loadIcons();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.haf_mysearch_list_element, parent, false);

            holder = new ViewHolder();
            holder.layout = (LinearLayout) view.findViewById(R.id.haf_mysearch_layout);
            holder.departureIcon = (ImageView) view.findViewById(R.id.haf_search_entry_departure_icon);
            holder.departureAlias = (HafTextView) view.findViewById(R.id.haf_search_entry_departure_alias);
            holder.departureAddress = (HafTextView) view.findViewById(R.id.haf_search_entry_departure_address);
            holder.arrivalIcon = (ImageView) view.findViewById(R.id.haf_search_entry_arrival_icon);
            holder.arrivalAlias = (HafTextView) view.findViewById(R.id.haf_search_entry_arrival_alias);
            holder.arrivalAddress = (HafTextView) view.findViewById(R.id.haf_search_entry_arrival_address);
            // One filter view per holder; it is detached and added again at child index 2 on each
            // rebind instead of being recreated.
            holder.controls = new TransportFilterView(config, null);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        JourneyQuery searchItem = getItem(position);

        // A row is rebound only when its holder shows a query that is not equals() to this one.
        // Icons, texts and the filter view are updated only inside this block; the sort buttons'
        // enabled state and tags after it, on every bind.
        if (!searchItem.equals(holder.item)) {
            holder.item = searchItem;

            // Departure

            holder.departureIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), loadLocationIcon(searchItem.getDepartureLocation())));
            String[] locationTextSplit = splitLocationText(searchItem.getDepartureLocation());
            holder.departureAlias.setText(locationTextSplit[0]);
            if (locationTextSplit[1].trim().isEmpty()) {
                holder.departureAddress.setVisibility(View.GONE);
            } else {
                holder.departureAddress.setVisibility(View.VISIBLE);
            }
            holder.departureAddress.setText(locationTextSplit[1]);

            // Arrival

            holder.arrivalIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), loadLocationIcon(searchItem.getArrivalLocation())));
            locationTextSplit = splitLocationText(searchItem.getArrivalLocation());
            holder.arrivalAlias.setText(locationTextSplit[0]);
            if (locationTextSplit[1].trim().isEmpty()) {
                holder.arrivalAddress.setVisibility(View.GONE);
            } else {
                holder.arrivalAddress.setVisibility(View.VISIBLE);
            }
            holder.arrivalAddress.setText(locationTextSplit[1]);

            // More than three children means a filter view from an earlier bind sits at index 2.
            // For example, a freshly inflated row has 3 children and the first bind brings it to
            // 4; on the next rebind index 2 is removed (back to 3) and the new one is added (4
            // again), so a row never holds two filter views.
            if (holder.layout.getChildCount() > 3) {
                // remove the old view
                holder.layout.removeViewAt(2);
            }

            holder.controls.setSelection(searchItem.getProducts());

            // add the new view
            holder.layout.addView(holder.controls.getViewWithBackground(false, false), 2);
            holder.controls.updateView(false);
        }

        // Runs on every bind, even when the query is unchanged, because a reused row or a moved
        // entry can show the same query at a new position. The first row cannot move up and the
        // last cannot move down, and each tag holds the position onClick reads back.
        if (position == 0) {
            view.findViewById(R.id.sortup).setEnabled(false);
        } else {
            view.findViewById(R.id.sortup).setEnabled(true);
        }
        view.findViewById(R.id.sortup).setTag(Integer.valueOf(position));
        view.findViewById(R.id.sortup).setOnClickListener(this);

        if (position == getCount() - 1) {
            view.findViewById(R.id.sortdown).setEnabled(false);
        } else {
            view.findViewById(R.id.sortdown).setEnabled(true);
        }
        view.findViewById(R.id.sortdown).setTag(Integer.valueOf(position));
        view.findViewById(R.id.sortdown).setOnClickListener(this);

        holder.position = position;
        return view;
    }

    /**
     * Returns {alias, address}. If the item has its own address, the alias is the name and the
     * address is that field. Otherwise "Main Station, Berlin" splits into "Main Station" and
     * "Berlin". A name without ", " gives the whole name and a single space, which getView trims
     * and hides. A null name gives two empty strings. The alias ends at the first comma, so "a,b,
     * c" gives "a" and "c".
     */
    private String[] splitLocationText(LocationItem locationItem) {
        String[] ss = new String[2];

        String oldLocationText = "";
        String alias = "";
        String address = "";
        if ((locationItem != null) && (locationItem.getName() != null)) {
            oldLocationText = locationItem.getName();
            address = " ";
            alias = oldLocationText;
        }

        if (oldLocationText.indexOf(", ") > 0) {
            // Get the alias from the substring
            int end = oldLocationText.indexOf(',');
            alias = oldLocationText.substring(0, end);
            address = oldLocationText.substring(oldLocationText.indexOf(", ") + 2);
        }
        ss[0] = "";
        ss[1] = "";
        if (locationItem.getAddress() != null) {
            ss[0] = locationItem.getName();
            ss[1] = locationItem.getAddress();
        } else {
            ss[0] = alias;
            ss[1] = address;
        }

        return ss;
    }

    private void loadIcons() {
        unknownIcon = new BitmapLoader(config, "haf_ic_loc_unknown").getBitmap();
        haltIcon = new BitmapLoader(config, "haf_ic_loc_halt").getBitmap();
        poiIcon = new BitmapLoader(config, "haf_ic_loc_poi").getBitmap();
        homeIcon = new BitmapLoader(config, "haf_ic_fav_home").getBitmap();
    }

    /**
     * Favorite stations get a drawable generated from their name. Every other location is chosen
     * by type: 1, 2 and 3 use the preloaded halt, home and POI bitmaps. 101 loads a photo by the
     * location's name and crops it to a circle the size of the unknown icon. Any other type uses
     * the unknown icon.
     */
    private Bitmap loadLocationIcon(LocationItem loc) {
        Bitmap image = null;

        if (FavoritesPage.isFavoriteStation(state.talnolorContext, loc)) {
            image = Favorite.drawableForTitle(loc.getName(), 2).getBitmap();
        } else {
            switch (loc.getType()) {
                case 1:
                    image = haltIcon;
                    break;
                case 2:
                    image = homeIcon;
                    break;
                case 3:
                    image = poiIcon;
                    break;
                case 101:
                    Rect r = new Rect(0, 0, unknownIcon.getWidth(), unknownIcon.getHeight());
                    image = TalnolorUtils.cropCircle(r, ContactAccessor.getInstance().loadPhoto(context, loc.getName()));
                    break;
                default:
                    image = unknownIcon;
                    break;
            }
        }
        return image;
    }

    @Override
    public void onClick(View view) {
        // The position comes from the button's tag set in getView. The range checks skip moves off
        // either end, such as up from row 0 or down from the last row.
        int position = ((Integer)view.getTag()).intValue();
        if (view.getId() == R.id.sortup) {
            if ((position > 0) && (position < this.getCount())) {
                JourneyQuery swap = this.getItem(position);
                remove(swap);
                // Removing and then inserting one slot earlier moves the entry, so a query at
                // position 2 ends up at 1 and the one at 1 shifts to 2.
                insert(swap, position - 1);
                notifyDataSetChanged();
                // List changed
                CloudAccount.getCurrentProfile().setChanged(true);
            }
        } else if (view.getId() == R.id.sortdown) {
            if ((position >= 0) && (position < getCount() - 1)) {
                JourneyQuery swap = this.getItem(position);
                this.remove(swap);
                this.insert(swap, position + 1);
                this.notifyDataSetChanged();
                // List changed
                CloudAccount.getCurrentProfile().setChanged(true);
            }
        }
    }
}
