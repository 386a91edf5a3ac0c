/*
 * Handles the "yes" answer of the too-far dialog by only dismissing it, so the user stays on the
 * current screen.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GuidanceDismissClickListener implements DialogInterface.OnClickListener {
    final GuidanceLocationListener owner;

    GuidanceDismissClickListener(GuidanceLocationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
