package de.rendavia.mticket.response;

import android.widget.LinearLayout;

class ItemsReloader implements Runnable {

    final ResponsePage owner;

    ItemsReloader(ResponsePage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Cleared first, so an empty or null array leaves no stale layouts or timed items.
        owner.itemLayouts = null;
        owner.timedItems.removeAllElements();
        // A page's worker thread may set new items meanwhile; their own reload follows, so this
        // one builds the array it started with.
        PageItem[] items = owner.currentItems;
        if (items != null && items.length > 0) {

            owner.itemLayouts = new LinearLayout[items.length];

            for (int i = 0; i < items.length; i++) {

                if (items[i].isTimed()) {
                    owner.timedItems.addElement(items[i]);
                }

                PageItem item = items[i];
                // The layout index equals the array index, matching selection by view id.
                LinearLayout view = item.createLayout(i);
                item.bind(owner);
                item.setVisible(item.isVisible());

                owner.itemLayouts[i] = view;
            }

        }

        // Restarted after timedItems is rebuilt, so the schedule follows the new list.
        owner.restartRefreshTimer();
        owner.displayCurrentLayouts();
    }
}
