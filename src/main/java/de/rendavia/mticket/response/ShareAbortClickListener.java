package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * The Class ShareAbortClickListener.
 */
class ShareAbortClickListener implements DialogInterface.OnClickListener {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * Instantiates a new share abort click listener.
     *
     * @param shareDialog the owning share dialog
     */
    ShareAbortClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Abort button: closes the chooser without sharing. The owning dialog is stored but not
        // used here.
        dialog.dismiss();
    }
}
