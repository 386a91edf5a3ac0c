/*
 * Reacts to the flyout switching content by syncing the screen's car-sharing area flag and
 * updating the traffic layer.
 */
package de.rendavia.mticket.response;

class MapSelectionListener implements FlyoutListener {

    final MapScreen fragment;

    MapSelectionListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onContentChanged(FlyoutContent oldContent,
                                 FlyoutContent newContent) {
        // Null content counts as not car-sharing, for both the old and the new content.
        boolean oldIsCarsharing = false;
        if (oldContent != null) {
            if (oldContent instanceof CarsharingFlyout) {
                oldIsCarsharing = true;
            }
        }

        boolean newIsCarsharing = false;
        if (newContent != null) {
            if (newContent instanceof CarsharingFlyout) {
                newIsCarsharing = true;
            }
        }

        // Taken together, the branches leave car2goAreaEnabled equal to newIsCarsharing. The old
        // content's kind plays no part in this.
        if (!fragment.car2goAreaEnabled && newIsCarsharing) {
            fragment.car2goAreaEnabled = true;
        } else if (fragment.car2goAreaEnabled && !newIsCarsharing) {
            fragment.car2goAreaEnabled = false;
        } else {
            // nothing to do
        }

        // The traffic layer is updated on every content change, including when the flag stayed the
        // same. The map's current zoom and templates are used.
        fragment.updateTraffic(fragment.mapController.getZoom(), fragment.mapController.getTemplates(), true);
    }
}
