/*
 * Flattens a list of connection sections into a single list of display rows for a ListView. The
 * constructor appends rows in order and records each row's position in one set per row type.
 * getItemViewType maps a position to a type by looking it up in those sets, and getView inflates
 * and fills the matching layout. Note rows keep their value as a view tag, and onClick opens it as
 * a URI.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class PriceDetailsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private TalnolorContext navigator;
    private LayoutInflater inflater;

    /**
     * The list is flat, and a row's position in the ListView equals its index here.
     */
    private List<PriceDetailRow> rows;

    /**
     * Each set holds the positions of one row type. getItemViewType never reads itemRows, because
     * item is its fallback type.
     */
    private TreeSet<Integer> headerRows;
    private TreeSet<Integer> subheaderRows;
    private TreeSet<Integer> itemRows;
    private TreeSet<Integer> infoRows;
    private TreeSet<Integer> dividerRows;

    public PriceDetailsAdapter(Context context,
                               TalnolorContext navigator,
                               BaseScreenFragment baseScreen,
                               List<ConnectionSections> connectionPriceDetails) {
        this.context = context;
        this.navigator = navigator;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rows = new LinkedList<PriceDetailRow>();

        headerRows = new TreeSet<Integer>();
        subheaderRows = new TreeSet<Integer>();
        itemRows = new TreeSet<Integer>();
        infoRows = new TreeSet<Integer>();
        dividerRows = new TreeSet<Integer>();

        // Per section the row order is: info headers, then for each route an optional direction
        // subheader, its stops and its notes, then one divider. For example, one info item and one
        // route with a direction, two stops and one note give positions 0 header, 1 subheader, 2
        // and 3 items, 4 info and 5 divider, six rows in all.
        for (ConnectionSections priceDetails : connectionPriceDetails) {
            // Info items:
            for (InfoItem infoItem : priceDetails.infoItems) {
                rows.add(new PriceDetailRow(
                        TalnolorUtils.getProductIconRes((infoItem.key != null ?
                                infoItem.key.toUpperCase() : null), true, true, false),
                        infoItem.value,
                        null,
                        null
                ));
                // rows.size() - 1 is the index of the row just appended, and the same pattern
                // records positions below.
                headerRows.add(rows.size() - 1);
            }

            // Route sections:
            for (RouteSection route : priceDetails.routes) {
                // Direction:
                if (route.direction != null) {
                    // A subheader is added only when the route has a direction.
                    rows.add(new PriceDetailRow(
                            -1,
                            route.direction,
                            null,
                            null
                    ));
                    subheaderRows.add(rows.size() - 1);
                }

                // Items:
                for (StopEntry item : route.stops) {
                    // The stop name becomes the label, its time the value, and its platform the
                    // note, which getView shows in parentheses.
                    rows.add(new PriceDetailRow(
                            -1,
                            item.name,
                            item.time,
                            item.platform
                    ));
                    itemRows.add(rows.size() - 1);
                }

                // Notes:
                if (route.notes != null) {
                    for (String note : route.notes) {
                        // The note text becomes the label and the route's line name the value.
                        // getView stores that value as a tag instead of showing it, and onClick
                        // parses it as a URI.
                        rows.add(new PriceDetailRow(
                                -1,
                                note,
                                route.lineName,
                                null
                        ));
                        infoRows.add(rows.size() - 1);
                    }
                }
            }

            // The divider row has only null fields, since its layout shows no text. It closes
            // every section, including one with no rows of its own.
            rows.add(new PriceDetailRow(
                    -1,
                    null,
                    null,
                    null
            ));
            dividerRows.add(rows.size() - 1);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item. Only the URL view inside info rows reacts to
        // clicks, through its own listener.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, and any position found in none of the sets counts as an
        // item row, type 2.
        if (headerRows.contains(position))
            return 0;
        if (subheaderRows.contains(position))
            return 1;
        if (infoRows.contains(position))
            return 3;
        if (dividerRows.contains(position))
            return 4;
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Five types, numbered 0 to 4, let the ListView recycle views only between rows of the
        // same type.
        return 5;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    public PriceDetailRow getRow(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        PriceDetailViewHolder holder;
        // A new holder is made only when a view is inflated. A divider's holder keeps all its
        // fields null.
        if (convertView == null) {
            holder = new PriceDetailViewHolder();
            switch (itemViewType) {
                case 0:
                    convertView = this.inflater.inflate(R.layout.haf_price_detail_header, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.haf_pricedetails_icon);
                    holder.titleView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_header);
                    break;
                case 1:
                    convertView = this.inflater.inflate(R.layout.haf_price_detail_subheader, null);
                    holder.titleView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_subheader);
                    break;
                case 2:
                    convertView = this.inflater.inflate(R.layout.haf_price_detail_item, null);
                    holder.titleView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_key);
                    holder.valueView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_value);
                    holder.additionalView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_additional);
                    break;
                case 3:
                    convertView = this.inflater.inflate(R.layout.haf_price_detail_infotext, null);
                    holder.titleView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_infotext);
                    holder.valueView = (HafTextView) convertView.findViewById(R.id.haf_pricedetails_url);
                    if (holder.valueView != null) {
                        // The adapter itself listens for clicks, and it reads the target from the
                        // clicked view's tag.
                        holder.valueView.setOnClickListener(this);
                    }
                    break;
                case 4:
                    convertView = this.inflater.inflate(R.layout.haf_price_detail_divider, null);
                    break;
            }
            convertView.setTag(holder);
        } else {
            // A recycled view always comes from the same view type, so its holder matches this
            // row's layout.
            holder = (PriceDetailViewHolder) convertView.getTag();
        }

        PriceDetailRow detailsRow = getRow(position);

        // The icon is set only when the row has one, so -1 leaves the image as the layout defines
        // it.
        if (holder.icon != null && detailsRow.iconRes != -1) {
            holder.icon.setImageResource(detailsRow.iconRes);
        }
        if (holder.titleView != null && detailsRow.label != null) {
            holder.titleView.setText(detailsRow.label);
        }
        if (holder.valueView != null) {
            if (detailsRow.value != null) {
                holder.valueView.setVisibility(View.VISIBLE);
                // For info rows the value is kept as a tag for onClick. The view is shown, but its
                // text is not set from the value.
                if (itemViewType == 3) {
                    // URL:
                    holder.valueView.setTag(detailsRow.value);
                } else {
                    // Other value:
                    holder.valueView.setText(detailsRow.value);
                }
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
        }
        if (holder.additionalView != null) {
            if (detailsRow.note != null) {
                // A note is wrapped in parentheses, so platform "7" is shown as "(7)".
                holder.additionalView.setText("(" + detailsRow.note + ")");
            } else {
                // When there is no note, the text is set to the empty-string resource so a
                // recycled view does not keep an old note.
                holder.additionalView.setText(R.string.haf_empty);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is parsed as a URI and opened through the navigator.
        TalnolorUtils.openUri(navigator, Uri.parse((String) v.getTag()));
    }

}
