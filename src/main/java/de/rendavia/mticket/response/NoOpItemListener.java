package de.rendavia.mticket.response;

import de.talnolor.framework.HafTimePicker;

/**
 * Listener that ignores every call; HafTimePicker holds it until a real listener is set.
 */
public class NoOpItemListener implements ItemListener, HafTimePicker.OnTimeChangedListener {
    @Override
    public void onItem(Trip trip) {
    }

    public void onTimeChanged(HafTimePicker view, int hourOfDay, int minute) {
    }
}
