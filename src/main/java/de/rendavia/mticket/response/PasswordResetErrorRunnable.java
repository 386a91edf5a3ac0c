/*
 * Puts the password-reset error text in the login screen's error field and makes the field
 * visible.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class PasswordResetErrorRunnable implements Runnable {
    final LoginRegisterScreen screen;

    PasswordResetErrorRunnable(LoginRegisterScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.errorText.setText(R.string.haf_login_error_pw_reset);
        screen.errorText.setVisibility(View.VISIBLE);
    }
}
