package de.rendavia.mticket.response;

import de.talnolor.framework.HafNumberPicker;

/**
 * Steps the picker once and posts itself again after the picker's speed, while a button is held.
 */
public class RepeatRunnable implements Runnable {
    final HafNumberPicker picker;

    public RepeatRunnable(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        if (HafNumberPicker.isIncrementing(picker)) {
            picker.setValueWithWrap(HafNumberPicker.getCurrentValue(picker) + 1);
        } else if (HafNumberPicker.isDecrementing(picker)) {
            picker.setValueWithWrap(HafNumberPicker.getCurrentValue(picker) - 1);
        } else {
            return;
        }
        HafNumberPicker.getUpdateHandler(picker).postDelayed(this, HafNumberPicker.getSpeed(picker));
    }
}
