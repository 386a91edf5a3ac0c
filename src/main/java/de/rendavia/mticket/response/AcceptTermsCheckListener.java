/*
 * Ties the terms checkbox to the register button, so the button in the owning screen's inflated
 * view is enabled exactly while the box is checked.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.CompoundButton;

import de.talnolor.android.qixxit.R;

class AcceptTermsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final UnregisteredBookingSuccessScreen screen;

    AcceptTermsCheckListener(UnregisteredBookingSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View button = screen.rootView.findViewById(R.id.payment_succes_register_btn);
        // The button is looked up on each change, and a layout without it makes the check a no-op.
        if (button != null) {
            button.setEnabled(isChecked);
        }
    }
}
