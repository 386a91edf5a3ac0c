/*
 * Dialog button handler that only dismisses the dialog, leaving the edit screen and its favorite
 * untouched.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class AbortDialogListener implements DialogInterface.OnClickListener {
    final FavoriteEditScreen screen;

    AbortDialogListener(FavoriteEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
