/*
 * Applies a registration result code to the login and register screen. Codes 200–201 put a message
 * under the username field, and codes 300–308 put one under the password field. Code 0 switches to
 * the success layer, sends tracking data, clears the form and hides the keyboard. Every path hides
 * the progress indicators and re-attaches the button's click listener.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;

class RegisterResultRunnable implements Runnable {
    final LoginRegisterScreen screen;
    final int resultCode;

    RegisterResultRunnable(LoginRegisterScreen screen, int resultCode) {
        this.screen = screen;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        String errorMsg;
        // Codes not listed here leave both error texts unchanged; only the visibility rules below
        // apply to them.
        switch (resultCode) {
            case 200:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_username_taken);
                screen.usernameError.setText(errorMsg);
                break;
            case 201:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_username_noemail);
                screen.usernameError.setText(errorMsg);
                break;
            case 300:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_short);
                screen.passwordError.setText(errorMsg);
                break;
            case 301:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_long);
                screen.passwordError.setText(errorMsg);
                break;
            case 302:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_toeasy);
                screen.passwordError.setText(errorMsg);
                break;
            case 303:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_contains);
                screen.passwordError.setText(errorMsg);
                break;
            case 304:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_identic);
                screen.passwordError.setText(errorMsg);
                break;
            case 305:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_missing_big);
                screen.passwordError.setText(errorMsg);
                break;
            case 306:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_missing_small);
                screen.passwordError.setText(errorMsg);
                break;
            case 307:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_missing_number);
                screen.passwordError.setText(errorMsg);
                break;
            case 308:
                errorMsg = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_password_missing_special);
                screen.passwordError.setText(errorMsg);
                break;
        }
        // Visibility follows ranges, not the switch. For example, code 250 shows the username
        // error with whatever text it held before, and any code from 300 up shows the password
        // error.
        screen.usernameError.setVisibility(resultCode >= 200 && resultCode < 300 ? View.VISIBLE : View.GONE);
        screen.passwordError.setVisibility(resultCode >= 300 ? View.VISIBLE : View.GONE);
        // The password-confirmation error is hidden for every code.
        screen.passwordCheckError.setVisibility(View.GONE);
        screen.waitingLayer.setVisibility(View.GONE);
        screen.rootView.findViewById(R.id.info_progress).setVisibility(View.GONE);
        if (resultCode == 0) {
            screen.loginRegisterLayer.setVisibility(View.GONE);
            screen.registerSuccessLayer.setVisibility(View.VISIBLE);
            screen.onRegisterSuccessShown();
            HashMap<String, Object> dict = new HashMap<String, Object>();
            dict.put("customer_status", "new");
            dict.put("user_status", "registered");

            // The tracked registration source is detailansicht when returning to a
            // ConnectionDetailsFragment, welcome screen for a WelcomePage, and sidedrawer
            // otherwise.
            String method = "sidedrawer";
            if (screen.getReturnScreen() instanceof ConnectionDetailsFragment) {
                method = "detailansicht";
            } else if (screen.getReturnScreen() instanceof WelcomePage) {
                method = "welcome screen";
            }

            dict.put("registration_type", method);
            dict.put("registrations", "registrations");
            // Sends the event with the dictionary built above; the screen view is tracked
            // separately once the form is reset.
            screen.trackEvent("registrations", "QIXXIT_DE_DE_AD_SideDrawer_RegisterungAbgeschlossen", "QIXXIT_DE_DE_AD_SideDrawer", dict);

            // Clears the entered credentials and unticks the terms checkbox, so no entered data
            // stays in the form.
            screen.passwordField.setText(null);
            screen.passwordCheckField.setText(null);
            screen.usernameField.setText(null);
            screen.agbCheckBox.setChecked(false);
            // Hides the soft keyboard attached to the screen's window.
            InputMethodManager imm = (InputMethodManager) screen.talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(screen.rootView.getWindowToken(), 0);
            screen.trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterungAbgeschlossen", "QIXXIT_DE_DE_AD_SideDrawer");
        } else {
            // Any non-zero code, including unlisted ones, is tracked as a registration error.
            screen.trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler", "QIXXIT_DE_DE_AD_SideDrawer");
        }
        // Re-attaches the screen as click listener on every path, so the button responds again
        // after this result.
        screen.rootView.findViewById(R.id.login_register_button).setOnClickListener(screen);

    }
}
