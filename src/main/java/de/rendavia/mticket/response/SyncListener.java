/*
 * Callbacks for a ticket sync: success with no data, or failure with the HTTP status.
 * SyncResultListener calls them on every registered listener.
 */
package de.rendavia.mticket.response;

import de.rendavia.mticket.request.HttpResponseStatus;

public interface SyncListener {
	void onSyncFinished();

	void onSyncFailed(HttpResponseStatus status);
}
