package de.rendavia.mticket.response;

import android.app.AlertDialog;

/**
 * In-app message shown as an alert with a confirm and a cancel button; AlertDialogTask builds and
 * shows its dialog.
 */
class AlertHandler {
    String title;
    String message;
    String positiveLabel;
    String negativeLabel;
    AlertDialog dialog;
    /** Whether the user chose the positive button. */
    boolean confirmed;
    /** True while the dialog is on screen. */
    boolean dialogShowing;

    /** Closes the dialog if it is open. */
    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialogShowing = false;
    }

    /** A cancelled alert counts as declined. */
    void handleCancel() {
        confirmed = false;
    }
}
