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
        // The chosen button is selected again, as the selection may have moved meanwhile.
        for (int i = 0; i < owner.getItemCount(); i++) {
            if ((mode == 1 ? "before" : "after").equals(owner.getItem(i).getTag())) {
                owner.selectItem(i);
            }
        }
        owner.onAction(ResponsePage.okCommand, owner);
    }
}
