/*
 * Negative-button handler for the overwrite warning; it only closes the dialog, so nothing is
 * saved and the edit screen stays open.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FavoriteEditScreen screen;

    DismissDialogListener(FavoriteEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
