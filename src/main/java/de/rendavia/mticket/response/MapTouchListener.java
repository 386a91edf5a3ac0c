package de.rendavia.mticket.response;

/**
 * The Class MapTouchListener.
 */
class MapTouchListener implements LocationTrackerCallback {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * Instantiates a new map touch listener.
     *
     * @param shareDialog the owning share dialog
     */
    MapTouchListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onChange(int lat, int lon, float radius) {
    }

    @Override
    public void onProgress(int lat, int lon, float accuracy) {
    }

    @Override
    public void onStart(int status) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onUpdate(int lat, int lon, float accuracy) {
        shareDialog.shareLocation(lon, lat);
    }
}
