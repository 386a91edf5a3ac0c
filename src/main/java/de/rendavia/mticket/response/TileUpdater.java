package de.rendavia.mticket.response;

import android.os.Handler;

import de.talnolor.tiles.views.MapView;

/**
 * Redraws a MapView on the thread of its handler, so tile changes may be reported from any thread.
 */
public class TileUpdater implements Runnable {
    private final MapView view;
    private final Handler handler;

    public TileUpdater(MapView view, Handler handler) {
        this.view = view;
        this.handler = handler;
    }

    public void update() {
        handler.post(this);
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
