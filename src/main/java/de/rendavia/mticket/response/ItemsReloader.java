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
        // Read once: another thread may hand the page a new array while this one is built.
        ListItem2[] currentItems = owner.currentItems;
        if (currentItems != null && currentItems.length > 0) {

            owner.itemLayouts = new LinearLayout[currentItems.length];

            for (int i = 0; i < currentItems.length; i++) {

                if (currentItems[i].isTimed()) {
                    owner.timedItems.addElement(currentItems[i]);
                }

                ListItem2 item = currentItems[i];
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
