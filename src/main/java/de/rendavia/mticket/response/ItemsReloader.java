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
        if (owner.currentItems != null && owner.currentItems.length > 0) {

            owner.itemLayouts = new LinearLayout[owner.currentItems.length];

            for (int i = 0; owner.currentItems != null && i < owner.currentItems.length; i++) {

                if (owner.currentItems[i].isTimed()) {
                    owner.timedItems.addElement(owner.currentItems[i]);
                }

                ListItem2 item = owner.currentItems[i];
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
