/*
 * Forwards a dialog cancel to its AlertHandler. It runs handleCancel before clearing
 * dialogShowing, so the handler still sees the flag set while it handles the cancel.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final AlertHandler owner;

    public DialogCancelListener(AlertHandler alert) {
        owner = alert;
    }

    @Override
    public void onCancel(DialogInterface dlog) {
        owner.handleCancel();
        owner.dialogShowing = false;
    }
}
