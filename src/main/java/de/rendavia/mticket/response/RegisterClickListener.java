package de.rendavia.mticket.response;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final BookingSuccessScreen2 screen;

    RegisterClickListener(BookingSuccessScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.registerAccount();
    }
}
