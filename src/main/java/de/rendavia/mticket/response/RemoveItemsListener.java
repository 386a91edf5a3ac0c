/*
 * Handles swipe dismissal in the station result list: each dismissed entry is deleted from
 * StationRegistry and from the adapter, and the list is redrawn once at the end.
 */
package de.rendavia.mticket.response;

import android.widget.ListView;

class RemoveItemsListener implements DismissCallback {
    final StationSearchScreen screen;

    RemoveItemsListener(StationSearchScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        // Positions come in descending order, so removing a higher index first leaves the lower
        // ones valid; for [5, 2], 5 goes before 2.
        for (int pos : reverseSortedPositions) {
            // The entry is read before removeItem, because afterwards the position would point at
            // another row.
            StationRegistry.removeStation(this.screen.talnolorContext, screen.resultAdapter.getEntry(pos));
            screen.resultAdapter.removeItem(pos);
        }
        screen.resultAdapter.notifyDataSetChanged();
    }
}
