/*
 * Carries one status and size so that SyncCallback can forward them to its ProgressListener on the
 * UI thread.
 */
package de.rendavia.mticket.response;

class ProgressRunnable implements Runnable {

    ProgressRunnable(SyncCallback owner, int status, long size) {
        this.owner = owner;
        this.progress = status;
        this.time = size;
    }

    @Override
    public void run() {
        owner.progressListener.onProgress(progress, time);
    }

    final SyncCallback owner;
    final int progress;
    final long time;
}
