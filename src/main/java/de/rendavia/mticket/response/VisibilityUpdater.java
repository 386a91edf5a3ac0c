/*
 * Applies a PageItem's visibility to its background view: when visible it sets the item's
 * background resource and shows the view, otherwise hides it; with no background view nothing
 * happens.
 */
package de.rendavia.mticket.response;

import android.view.View;

class VisibilityUpdater implements Runnable {
    final PageItem panel;

    VisibilityUpdater(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.background == null) {
            return;
        }

        if (panel.isVisible()) {
            panel.background.setBackgroundResource(panel.getBackgroundRes());
            panel.background.setVisibility(View.VISIBLE);
        } else {
            panel.background.setVisibility(View.GONE);
        }
    }
}
