/*
 * Handles taps on the stopover dialog's close button by passing the dialog's close action to its
 * content's onAction.
 */
package de.rendavia.mticket.response;

import android.view.View;

class StopoverDialogCloseListener implements View.OnClickListener {
    final StopoverDialog dialog;

    StopoverDialogCloseListener(StopoverDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.content.onAction(dialog.closeAction, dialog.content);
    }
}
