package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Receives the messages of a tile layer on the main thread: 0 is a tile arrived in the visible
 * range, which redraws the view; 1 (a tile that no module had) and 2 (a tile off screen or off
 * the zoom level) change nothing on screen.
 */
public class ViewHandler extends Handler {
    private final View view;

    public ViewHandler(View view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            view.invalidate();
        }
    }
}
