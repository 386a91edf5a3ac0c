/*
 * Global layout listener that passes the flyout's content container to the current content after
 * each layout, and does nothing while no content is set.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class FlyoutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MapFlyout flyout;

    FlyoutLayoutListener(MapFlyout flyout) {
        this.flyout = flyout;
    }

    @Override
    public void onGlobalLayout() {
        if (flyout.content != null) {
            flyout.content.onLayoutChanged(flyout.contentContainer);
        }
    }
}
