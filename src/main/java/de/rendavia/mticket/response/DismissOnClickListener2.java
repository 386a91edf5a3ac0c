package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * The Class DismissOnClickListener2.
 */
class DismissOnClickListener2 implements DialogInterface.OnClickListener {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * Instantiates a new dismiss on click listener2.
     *
     * @param shareDialog the owning share dialog
     */
    DismissOnClickListener2(ShareDialog shareDialog) {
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
