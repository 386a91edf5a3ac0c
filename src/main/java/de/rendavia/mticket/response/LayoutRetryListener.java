/*
 * Defers a MapPresenter.showPopup call until the map view has been laid out. showPopup registers
 * it while the view width is still zero, and on the next global layout it replays the stored box
 * and spacing.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutRetryListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MapPresenter mapPresenter;
    final int lat1, lat2, lon1, lon2, verticalOffset;
    final View view;

    LayoutRetryListener(MapPresenter host,
                        int latStart, int lonStart, int latEnd, int lonEnd, View v, int posY) {
        mapPresenter = host;
        lat1 = latStart;
        lat2 = latEnd;
        lon1 = lonStart;
        lon2 = lonEnd;
        view = v;
        verticalOffset = posY;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes each listener fire only once. If the width is still zero,
        // showPopup simply registers a fresh one.
        mapPresenter.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mapPresenter.showPopup(lat1, lon1, lat2, lon2, view, verticalOffset);
    }
}
