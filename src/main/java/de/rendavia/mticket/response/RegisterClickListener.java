/*
 * Forwards the register button click to the screen's registerAccount, which validates the
 * passwords and starts account linking.
 */
package de.rendavia.mticket.response;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final UnregisteredBookingSuccessScreen screen;

    RegisterClickListener(UnregisteredBookingSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.registerAccount();
    }
}
