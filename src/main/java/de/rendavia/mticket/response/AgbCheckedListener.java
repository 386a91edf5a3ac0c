/*
 * Re-runs the book-button check on each terms checkbox toggle; updateBookButton reads the checkbox
 * itself, so isChecked goes unused.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;

class AgbCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final BookingOverviewScreen screen;

    AgbCheckedListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }


    @Override
    public void onCheckedChanged(CompoundButton level, boolean isChecked)
    {
        screen.updateBookButton();
    }
}
