package de.rendavia.mticket.response;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import de.talnolor.tiles.views.MapView;

/**
 * Pinch zoom for a MapView: a pinch that ends at least half again as wide zooms in one level, and
 * one that ends at most two thirds as wide zooms out one level.
 */
public class MultiTouchHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final MapView view;
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    private MultiTouchHandler(Context context, MapView view) {
        this.view = view;
        this.detector = new ScaleGestureDetector(context, this);
    }

    /**
     * Null on a device without a multi-touch screen.
     */
    public static MultiTouchHandler create(Context context, MapView view) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                ? new MultiTouchHandler(context, view) : null;
    }

    /**
     * True while a pinch is going on.
     */
    public boolean handleTouch(MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scale >= 1.5f) {
            view.zoomIn();
        } else if (scale <= 2f / 3) {
            view.zoomOut();
        }
    }
}
