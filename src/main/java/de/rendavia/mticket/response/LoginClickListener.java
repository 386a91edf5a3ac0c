/*
 * Forwards each click on the login action view to BookingLoginMenu.startLogin, the same path the
 * login menu item takes.
 */
package de.rendavia.mticket.response;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final BookingLoginMenu menu;

    LoginClickListener(BookingLoginMenu bookingLoginMenu) {
        this.menu = bookingLoginMenu;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.menu.startLogin();
    }
}
