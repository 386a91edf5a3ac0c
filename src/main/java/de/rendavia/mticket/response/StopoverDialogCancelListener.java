/*
 * Runs the dialog's close action on its content fragment when the dialog is cancelled, the same
 * call the close button makes.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class StopoverDialogCancelListener implements DialogInterface.OnCancelListener {
    final StopoverDialog dialog;

    StopoverDialogCancelListener(StopoverDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.content.onAction(dialog.closeAction, dialog.content);
    }
}
