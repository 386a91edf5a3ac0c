/*
 * Handles the "no" answer of the too-far dialog: it dismisses the dialog, then pushes the details
 * fragment's parent screen onto the current stack.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GuidanceCancelClickListener implements DialogInterface.OnClickListener {
    final GuidanceLocationListener owner;

    GuidanceCancelClickListener(GuidanceLocationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.owner.owner.parentScreen, this.owner.owner, 9);
    }
}
