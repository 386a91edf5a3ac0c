package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.HafNumberPicker;

/**
 * Applies the typed text of a HafNumberPicker when its input field loses focus.
 */
public class PickerFocusChangeListener implements View.OnFocusChangeListener {
    final HafNumberPicker picker;

    public PickerFocusChangeListener(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            HafNumberPicker.applyInputFrom(picker, v);
        }
    }
}
