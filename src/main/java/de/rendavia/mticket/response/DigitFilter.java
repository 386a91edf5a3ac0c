package de.rendavia.mticket.response;

import android.text.InputFilter;
import android.text.Spanned;

import de.talnolor.framework.HafNumberPicker;

/**
 * Input filter of the picker's text field. Without displayed values it defers to the picker's
 * digit filter; with them, it keeps typed text only while it starts one of the displayed values.
 */
public class DigitFilter implements InputFilter {
    final HafNumberPicker picker;

    public DigitFilter(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String[] displayedValues = HafNumberPicker.getDisplayedValues(picker);
        if (displayedValues == null) {
            return HafNumberPicker.getInputFilter(picker).filter(source, start, end, dest, dstart, dend);
        }
        CharSequence filtered = source.subSequence(start, end);
        String result = (String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length())).toLowerCase();
        for (String value : displayedValues) {
            if (value.toLowerCase().startsWith(result)) {
                return filtered;
            }
        }
        return "";
    }
}
