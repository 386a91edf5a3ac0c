/*
 * Closes the car-sharing flyout on a click. It asks the flyout's listener to invalidate the map,
 * then calls the owner's onLeave.
 */
package de.rendavia.mticket.response;

import android.view.View;

    class AdapterCloseListener
            implements View.OnClickListener {
        final VehicleListAdapter adapter;

        AdapterCloseListener(VehicleListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            this.adapter.flyout.listener.invalidateMap();
            this.adapter.flyout.owner.onLeave();
        }
    }
