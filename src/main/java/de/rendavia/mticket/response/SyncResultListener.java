/*
 * Handles the result of one sync service run and is created per syncTickets call with that call's
 * options. On success it notifies every registered SyncListener, sets TicketLibrary.syncCompleted
 * and, if requested, starts a ticket download. On failure it shows an error dialog unless silent,
 * then notifies the listeners.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.ServiceResultReceiver.SyncServiceListener;

final class SyncResultListener implements SyncServiceListener {

	final boolean reloadOnSuccess;
	final Context context;
	final boolean silent;

	SyncResultListener(boolean reloadOnSuccess, Context context, boolean silent) {
		this.reloadOnSuccess = reloadOnSuccess;
		this.context = context;
		this.silent = silent;
	}

	@Override
	public void onServiceFinished(String backendIdentifier) {
		AppLogger.verbose("TickeosLibrary", "syncTickets finished");
		for (SyncListener syncListener : TicketLibrary.syncListeners) {
			syncListener.onSyncFinished();
		}
		TicketLibrary.syncCompleted = true;
		if (reloadOnSuccess) {
			// The null identifier list is passed unchanged to the download service.
			TicketLibrary.downloadTickets(context, null);
		}
	}

	@Override
	public void onServiceFailed(HttpResponseStatus status) {
		AppLogger.verbose("TickeosLibrary", "syncTickets failed: " + status);
		if (!silent) {
			// The dialog is shown before any listener is told of the failure.
			ResponseErrorDialog.buildStatusDialog(context, status).show();
		}
		for (SyncListener syncListener : TicketLibrary.syncListeners) {
			syncListener.onSyncFailed(status);
		}
	}
}
