/*
 * Caches the views found in one inflated vehicle list item, so a recycled row can be bound again
 * without new findViewById lookups. A field stays null when the layout lacks that view, and
 * VehicleListAdapter checks for null before each use.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

    class VehicleViewHolder {
        ImageView typeIcon;
        TextView stationLabel;
        TextView headerLabel;
        TextView addressLabel;
        TextView tankLabel;
        TextView innerConditionLabel;
        TextView outerConditionLabel;
        TextView licensePlateLabel;
        View tableView;
        View bookButton;
        ImageButton closeButton;
        final CarsharingFlyout flyout;

        VehicleViewHolder(CarsharingFlyout flyout) {
            super();
            this.flyout = flyout;
        }
    }
