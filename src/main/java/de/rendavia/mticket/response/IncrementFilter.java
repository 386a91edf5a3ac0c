/*
 * Filters typing in a number picker's field: characters outside the picker's digits are dropped,
 * and an edit whose resulting text exceeds the picker's maximum is refused.
 */
package de.rendavia.mticket.response;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import de.talnolor.framework.HafNumberPicker;

/**
 * Accepts digits only, and only while the resulting number stays within the picker's maximum.
 */
public class IncrementFilter extends NumberKeyListener {
    final HafNumberPicker picker;

    public IncrementFilter(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected char[] getAcceptedChars() {
        return HafNumberPicker.getDigits();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        // A null from the digit filter means the typed text is kept unchanged.
        if (filtered == null) {
            filtered = source.subSequence(start, end);
        }
        String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return result;
        }
        // Example: field "12", typing "5" gives "125"; if that parses above a maximum of 99, "" is
        // returned and the field stays "12".
        return HafNumberPicker.parseInput(picker, result) > HafNumberPicker.getMaxValue(picker) ? "" : filtered;
    }
}
