/*
 * Wakes one thread waiting on the shared lock when a sync finishes or fails; both wake the same
 * way, so the waiter cannot tell them apart.
 */
package de.rendavia.mticket.response;

import de.rendavia.mticket.request.HttpResponseStatus;

class WaitingCallback implements SyncListener {
	private final Object lock;

	public WaitingCallback(Object lock) {
		this.lock = lock;
	}

	public void onSyncFinished() {
		synchronized (lock) {
			lock.notify();
		}
	}

	public void onSyncFailed(HttpResponseStatus status) {
		synchronized (lock) {
			lock.notify();
		}
	}

}
