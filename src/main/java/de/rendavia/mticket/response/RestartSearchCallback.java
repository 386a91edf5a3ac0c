/*
 * Runs when the old search task finishes cancelling, and then starts a new LoadTask for the
 * adapter's current searchText on a new thread.
 */
package de.rendavia.mticket.response;

class RestartSearchCallback implements DoneCallback {
    final LocationSearchAdapter adapter;

    final boolean forceRestart;

    RestartSearchCallback(LocationSearchAdapter a, boolean r) {
        adapter = a;
        forceRestart = r;
    }

    @Override
    public void onDone() {
        adapter.searchTask = new LoadTask(adapter, adapter.searchText, forceRestart);
        new Thread(adapter.searchTask).start();
    }
}
