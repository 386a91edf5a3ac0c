/*
 * Receives the result of a date or time wheel picker, writes the chosen fields into timeValues,
 * and reports confirm or cancel to actionListener as the matching action item.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;

import java.util.Calendar;

public final class RouteTimePanel extends AbstractDialogHolder implements CombinedListener {

    private WheelTimeDialog dialogHolder;
    private DateTimeUtil timeValues;
    private ActionListener actionListener;
    private ActionItem confirmButton;
    private ActionItem cancelButton;

    public DateTimeUtil getTimeValues() {
        return timeValues;
    }

    @Override
    public Dialog getDialog() {
        return dialogHolder.getDialog();
    }

    @Override
    public void onLayoutChanged(boolean ok, int day, int month, int year) {
        // On cancel no field changes. The listener is told only when both it and cancelButton are
        // set, and the same null checks guard the confirm path.
        if (!ok) {
            if (actionListener != null && cancelButton != null) {
                actionListener.onAction(cancelButton, this);
            }
            return;
        }

        timeValues.setField(Calendar.DAY_OF_MONTH, day);
        // month goes straight into Calendar.MONTH, which counts January as 0.
        timeValues.setField(Calendar.MONTH, month);
        timeValues.setField(Calendar.YEAR, year);

        if (actionListener != null && confirmButton != null) {
            actionListener.onAction(confirmButton, this);
        }
    }

    @Override
    public void onScrollStateChanged(boolean ok, int hours, int minutes) {
        if (!ok) {
            if (actionListener != null && cancelButton != null) {
                actionListener.onAction(cancelButton, this);
            }
            return;
        }

        // Only hour and minute are set here, alongside the day, month and year written by
        // onLayoutChanged.
        timeValues.setField(Calendar.HOUR_OF_DAY, hours);
        timeValues.setField(Calendar.MINUTE, minutes);

        if (actionListener != null && confirmButton != null) {
            actionListener.onAction(confirmButton, this);
        }
    }

    protected RouteTimePanel() {
        super(null);
    }
}
