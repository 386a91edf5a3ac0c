/*
 * Enables the search button only when start and target both have a non-null query and the two
 * queries differ; equal or missing queries leave it disabled.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

class RefreshRunnable implements Runnable {
    final ConnectionRequestScreen owner;

    RefreshRunnable(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public void run() {
        // String.equals is used, so queries that differ only in letter case count as different.
        if ((ConnectionRequestScreen.connectionRequest.getStartLocation().getQuery() != null) &&
                (ConnectionRequestScreen.connectionRequest.getTargetLocation().getQuery() != null) &&
                !ConnectionRequestScreen.connectionRequest.getStartLocation().getQuery().equals(ConnectionRequestScreen.connectionRequest.getTargetLocation().getQuery()))
            owner.requestScroller.findViewById(R.id.conn_search).setEnabled(true);
        else
            owner.requestScroller.findViewById(R.id.conn_search).setEnabled(false);
    }
}
