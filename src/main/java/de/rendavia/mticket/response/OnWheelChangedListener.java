package de.rendavia.mticket.response;

import kankan.wheel.widget.WheelView;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
