package de.rendavia.mticket.response;

import android.view.View;

class TimedItemsRefreshListener implements IntSelectListener {

    final ResponsePage owner;

    TimedItemsRefreshListener(ResponsePage owner) {
        this.owner = owner;
    }

    /**
     * Scan all timed objects and call their respective refresh() methods if we're currently
     * displaying them.
     */
    @Override
    public void onSelect(int x) {
        for (int i = 0; i < owner.timedItems.size(); i++) {

            PageItem item = owner.timedItems.elementAt(i);
            View v = item.getView();
            // Refreshes only when the view overlaps the visible window. With scrollY 100 and
            // height 500, a view spanning 550 to 700 refreshes, but one starting at 650 does not.
            if (v != null && v.getBottom() > owner.scrollView.getScrollY() && v.getTop() < owner.scrollView.getScrollY() + owner.scrollView.getHeight()) {
                item.refresh();
            }
        }
    }
}
