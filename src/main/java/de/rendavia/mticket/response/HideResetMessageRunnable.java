/*
 * Clears the reset info text and hides the waiting layer, ending the success message that
 * PasswordResetResultRunnable shows.
 */
package de.rendavia.mticket.response;

import android.view.View;

class HideResetMessageRunnable implements Runnable {
    final PasswordResetResultRunnable parent;

    HideResetMessageRunnable(PasswordResetResultRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.screen.infoMessage.setText("");
        parent.screen.waitingLayer.setVisibility(View.GONE);
    }
}
