/*
 * Copies the HVV CRM consent checkbox state straight into the shared booking data as its
 * refundable flag; nothing else reacts to the toggle.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;

class HvvCrmCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final BookingOverviewScreen screen;

    HvvCrmCheckedListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }


    @Override
    public void onCheckedChanged(CompoundButton level, boolean isChecked)
    {
        screen.bookingInfo.setRefundable(isChecked);
    }
}
