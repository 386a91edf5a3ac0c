/*
 * Dialog button listener for an AlertHandler: whichever button is pressed, it dismisses the
 * handler and then marks it as not confirmed.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final AlertHandler owner;

    public ConfirmClickListener(AlertHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
        owner.confirmed = false;
    }
}
