package de.rendavia.mticket.response;

import de.talnolor.framework.HafNumberPicker;

/**
 * Told by a HafNumberPicker each time its value changes.
 */
public interface BackHandler {
    void onPickerValueChanged(HafNumberPicker picker, int oldValue, int newValue);
}
