/*
 * Shows the result of a password reset. Code 0 shows a message over the waiting layer; any other
 * code clears the message, hides the layer and shows an error.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class PasswordResetResultRunnable implements Runnable {
    final LoginRegisterScreen screen;
    final int resultCode;

    PasswordResetResultRunnable(LoginRegisterScreen screen, int resultCode) {
        this.screen = screen;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {

        if (resultCode == 0) {
            screen.waitingLayer.setVisibility(View.VISIBLE);
            screen.rootView.findViewById(R.id.info_progress).setVisibility(View.GONE);
            screen.infoMessage.setText(R.string.haf_msg_resetted);
            // After 3000 ms HideResetMessageRunnable clears the message and hides the layer again.
            screen.waitingLayer.postDelayed(new HideResetMessageRunnable(this), 3000);
        } else {
            screen.waitingLayer.setVisibility(View.GONE);
            screen.infoMessage.setText("");
            screen.rootView.findViewById(R.id.info_progress).setVisibility(View.GONE);
            screen.showError(screen.talnolorContext.getContext().getString(R.string.haf_pw_reset_error));
        }
    }
}
