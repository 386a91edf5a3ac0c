package de.rendavia.mticket.response;

import android.view.animation.ScaleAnimation;

/**
 * Scales a view evenly in both directions about one pivot. The end scale stays until the view
 * clears the animation.
 */
public class ZoomAnimation extends ScaleAnimation {

    public ZoomAnimation(float fromScale, float toScale, int pivotType, float pivotValue) {
        super(fromScale, toScale, fromScale, toScale, pivotType, pivotValue, pivotType, pivotValue);
        setFillAfter(true);
    }
}
