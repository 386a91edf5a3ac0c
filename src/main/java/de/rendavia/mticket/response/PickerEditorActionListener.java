package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.talnolor.framework.HafNumberPicker;

/**
 * Applies the typed text of a HafNumberPicker on Done; the keyboard still closes as usual.
 */
public class PickerEditorActionListener implements TextView.OnEditorActionListener {
    final HafNumberPicker picker;

    public PickerEditorActionListener(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            HafNumberPicker.applyInputFrom(picker, v);
        }
        return false;
    }
}
