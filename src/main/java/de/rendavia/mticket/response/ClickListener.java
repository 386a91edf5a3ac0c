/*
 * Handles clicks on the picker's increment and decrement views. It passes the picker's input field
 * to applyInputFrom before reading the current value, so the step starts from whatever that call
 * leaves. It then sets that value plus or minus one through setValueWithWrap.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafNumberPicker;

/**
 * Plus and minus buttons of a HafNumberPicker: typed text is applied first, then the value steps
 * by one.
 */
public class ClickListener implements View.OnClickListener {
    final HafNumberPicker picker;

    public ClickListener(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        HafEditText input = HafNumberPicker.getInputField(picker);
        HafNumberPicker.applyInputFrom(picker, input);
        if (!input.hasFocus()) {
            input.requestFocus();
        }
        // A view with any other id gets only the input and focus steps, and the value stays
        // unchanged.
        if (v.getId() == R.id.increment) {
            picker.setValueWithWrap(HafNumberPicker.getCurrentValue(picker) + 1);
        } else if (v.getId() == R.id.decrement) {
            picker.setValueWithWrap(HafNumberPicker.getCurrentValue(picker) - 1);
        }
    }
}
