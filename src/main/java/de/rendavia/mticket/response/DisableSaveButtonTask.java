/*
 * Disables the details fragment's save button. SaveRouteTask posts this task to the UI thread
 * after handling a save.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

class DisableSaveButtonTask implements Runnable {
    final SaveRouteTask owner;

    DisableSaveButtonTask(SaveRouteTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.contentView.findViewById(R.id.haf_conn_save).setEnabled(false);
    }
}
