/*
 * Initialises a PageItem's views, then makes each sub-item row that has a layout clickable and
 * focusable, with the PageItem itself as click listener.
 */
package de.rendavia.mticket.response;

import android.widget.LinearLayout;

class ClickBinder implements Runnable {
    final PageItem panel;

    ClickBinder(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.initViews();
        if (panel.subItems == null) {
            return;
        }

        for (int i = 0; i < panel.subItems.length; i++) {
            LinearLayout row = panel.subItems[i].getLayout();
            // Sub-items without a layout are skipped instead of ending the loop.
            if (row == null) {
                continue;
            }

            row.setOnClickListener(panel);
            row.setClickable(true);
            row.setFocusable(true);
        }
    }
}
