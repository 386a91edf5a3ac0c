/*
 * Restores the login screen after a failed login: it re-attaches the button listener, shows an
 * error message and hides the progress indicators.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

import java.util.concurrent.TimeUnit;

class LoginErrorCallback implements ProgressListener {
    final LoginRegisterScreen screen;

    LoginErrorCallback(LoginRegisterScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgress(int i, long result) {

        screen.rootView.findViewById(R.id.login_register_button).setOnClickListener(screen);
        // Code 1600 carries a wait in milliseconds, shown in whole minutes. For example 150000 ms
        // is 2 minutes with 30000 ms left over, which is not over 30000, so it shows 2; 151000 ms
        // shows 3.
        if (i == 1600) {
            long diff = result;
            String errorString = screen.talnolorContext.getContext().getResources().getString(R.string.haf_login_error_failed_next, (diff - 60 * TimeUnit.MILLISECONDS.toMinutes(diff) * 1000) > 30000L ? TimeUnit.MILLISECONDS.toMinutes(diff) + 1 : TimeUnit.MILLISECONDS.toMinutes(diff));
            screen.errorText.setText(errorString);
        } else {
            screen.errorText.setText(R.string.haf_login_error_failed);
        }
        // Code 0 hides the error text again, although text was just set.
        screen.errorText.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        screen.rootView.findViewById(R.id.info_progress).setVisibility(View.GONE);
        screen.waitingLayer.setVisibility(View.GONE);
    }
}
