package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.HafTimePicker;

/**
 * Switches the picker between am and pm by moving the hour twelve hours.
 */
public class AmPmClickListener implements View.OnClickListener {
    final HafTimePicker picker;

    public AmPmClickListener(HafTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        int hour = picker.getCurrentHour();
        picker.setCurrentHour(hour < 12 ? hour + 12 : hour - 12);
    }
}
