package de.rendavia.mticket.response;

import android.os.AsyncTask;

/**
 * Waits in the background until the overview's offline list has finished loading, then runs the
 * chosen "earlier" (1) or "later" (2) command again on the UI thread.
 */
class ProgressTask extends AsyncTask<Integer, Void, Integer> {
    final ConnectionOverview owner;

    ProgressTask(ConnectionOverview owner) {
        this.owner = owner;
    }

    @Override
    protected Integer doInBackground(Integer... modes) {
        while (owner.connectionSet.isPending()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return modes[0];
    }

    @Override
    protected void onPostExecute(Integer mode) {
        owner.onAction(ResponsePage.okCommand, owner);
    }
}
