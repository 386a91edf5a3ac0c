package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafGuidancePreview;

/**
 * Keeps the route preview on the journey of a guidance link: each change of the profile, such as
 * a finished sync, selects the journey with the identifier again.
 */
class GuidanceMonitor implements ChangeListener, Runnable {
    private final TalnolorContext app;
    private volatile int identifier;

    GuidanceMonitor(int identifier, TalnolorContext app) {
        this.identifier = identifier;
        this.app = app;
    }

    void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void onChange() {
        app.getApp().runOnUiThread(this);
    }

    @Override
    public void run() {
        HafGuidancePreview preview = (HafGuidancePreview) app.getApp().findViewById(R.id.haf_route_preview_window);
        if (preview != null) {
            preview.selectConnectionByHash(identifier);
        }
    }
}
