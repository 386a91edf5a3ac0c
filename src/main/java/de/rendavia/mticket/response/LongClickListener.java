/*
 * Long-pressing a picker's plus or minus button sets the picker's stepping direction, then posts
 * its repeater to the update handler.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafNumberPicker;

/**
 * Holding plus or minus starts the repeater, which steps until the button is released.
 */
public class LongClickListener implements View.OnLongClickListener {
    final HafNumberPicker picker;

    public LongClickListener(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onLongClick(View v) {
        HafNumberPicker.getInputField(picker).clearFocus();
        if (v.getId() == R.id.increment) {
            HafNumberPicker.setIncrementing(picker, true);
        } else if (v.getId() == R.id.decrement) {
            HafNumberPicker.setDecrementing(picker, true);
        }
        // A view with neither id sets no direction, but the repeater is still posted.
        HafNumberPicker.getUpdateHandler(picker).post(HafNumberPicker.getRepeater(picker));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
