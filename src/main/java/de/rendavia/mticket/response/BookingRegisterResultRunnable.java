/*
 * Turns a registration result code into feedback for the user. Code 0 confirms with a toast,
 * records tracking and leaves the screen. Codes 200 and 201 report user name problems, and codes
 * 300 to 308 each report one password rule. Any other code reuses the last password message. The
 * runnable reads the screen's context, root view and tracking methods, so the screen must still
 * hold its views when this runs.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;

/**
 * Shows the outcome of account linking on the main thread; resultCode is the value onMessage
 * received.
 */
class BookingRegisterResultRunnable implements Runnable {
    final UnregisteredBookingSuccessScreen screen;
    final int resultCode;

    BookingRegisterResultRunnable(UnregisteredBookingSuccessScreen screen, int resultCode) {
        this.screen = screen;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // On success: confirm, track the completed registration, hide the keyboard, then leave via
        // the back command to the route screen.
        if (resultCode == 0) {


            // The duration passed here is 3000, where every failure branch passes the
            // Toast.LENGTH_LONG constant.
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_register_message, 3000).show();

            // These extras describe a newly registered customer and go to trackEvent along with
            // the event name, the completion screen name and the section name.
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("customer_status", "new");
            extras.put("user_status", "registered");
            extras.put("registration_type", "detailansicht");
            extras.put("registrations", "registrations");

            screen.trackEvent("registrations", "QIXXIT_DE_DE_AD_SideDrawer_RegisterungAbgeschlossen", "QIXXIT_DE_DE_AD_SideDrawer", extras);

            // The completion is recorded as a screen view as well as the event above.
            screen.trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterungAbgeschlossen", "QIXXIT_DE_DE_AD_SideDrawer");

            InputMethodManager imm = (InputMethodManager) screen.talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using rootView's window token, so this must happen before the
            // screen is left.
            imm.hideSoftInputFromWindow(screen.rootView.getWindowToken(), 0);

            // Leaves through the screen's own back handling rather than pushing a page, so any
            // change to what onAction does for backCommand also changes this exit.
            screen.onAction(ResponsePage.backCommand, screen);
        } else if (resultCode == 200) {
            // Each failure code only shows a long toast with its message, and the user stays on
            // the screen to try again.
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_username_taken, Toast.LENGTH_LONG).show();
        } else if (resultCode == 201) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_username_noemail, Toast.LENGTH_LONG).show();
        } else if (resultCode == 300) {
            // Codes 300 through 308 each map to a separate password message resource, in that
            // order.
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_short, Toast.LENGTH_LONG).show();
        } else if (resultCode == 301) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_long, Toast.LENGTH_LONG).show();
        } else if (resultCode == 302) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_toeasy, Toast.LENGTH_LONG).show();
        } else if (resultCode == 303) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_contains, Toast.LENGTH_LONG).show();
        } else if (resultCode == 304) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_identic, Toast.LENGTH_LONG).show();
        } else if (resultCode == 305) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_missing_big, Toast.LENGTH_LONG).show();
        } else if (resultCode == 306) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_missing_small, Toast.LENGTH_LONG).show();
        } else if (resultCode == 307) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_missing_number, Toast.LENGTH_LONG).show();
        } else if (resultCode == 308) {
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_missing_special, Toast.LENGTH_LONG).show();
        } else {
            // An unlisted code, for example 500, shows the same message as 308, so a new server
            // code needs its own branch to get a distinct message.
            QixxitToast.createToast(screen.talnolorContext.getContext(), R.string.haf_login_error_password_missing_special, Toast.LENGTH_LONG).show();
        }

        // Every failure, including unknown codes, is also tracked as a registration error screen.
        if (resultCode != 0) {
            screen.trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler", "QIXXIT_DE_DE_AD_SideDrawer");
        }
    }
}
