/*
 * Click handler that switches the connection request screen out of date range mode.
 */
package de.rendavia.mticket.response;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ConnectionRequestScreen owner;

    DismissClickListener(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public void onClick(View v) {
        owner.setDateRangeMode(false);
    }
}
