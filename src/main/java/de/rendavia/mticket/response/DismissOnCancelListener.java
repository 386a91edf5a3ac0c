package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * The class DismissOnCancelListener.
 */
class DismissOnCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * Instantiates a new dismiss on cancel listener.
     *
     * @param shareDialog the owning share dialog
     */
    DismissOnCancelListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // On cancel, for example by the back key, only the dialog is closed. No share is started.
        dialog.dismiss();
    }
}
