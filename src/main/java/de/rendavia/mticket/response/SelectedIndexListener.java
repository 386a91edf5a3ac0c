/*
 * Stores the index of the clicked dialog item in slot 0 of the shared array without closing the
 * dialog, so a confirm handler can read it later.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SelectedIndexListener implements DialogInterface.OnClickListener {
    final ConnectionRequestScreen owner;
    final int[] selectedIndex;

    SelectedIndexListener(ConnectionRequestScreen obj, int[] index) {
        this.owner = obj;
        selectedIndex = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selectedIndex[0] = which;
    }
}
