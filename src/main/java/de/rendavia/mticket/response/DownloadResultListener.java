/*
 * Relays results of the ticket download service to every DownloadListener in
 * TicketLibrary.downloadListeners, after logging each event verbosely. TicketLibrary holds one
 * shared instance and passes it to every download request, so the class keeps no per-request
 * state. The listener set is copy-on-write, so listeners added or removed during a callback do not
 * disturb the running loop.
 */
package de.rendavia.mticket.response;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.ServiceResultReceiver.DownloadServiceListener;

final class DownloadResultListener implements DownloadServiceListener {

	@Override
	public void onDownloadStarted(TicketIdentification downloadIdentifier) {
		AppLogger.verbose(TicketLibrary.tag, "downloadTicket started " + downloadIdentifier);
		for (DownloadListener downloadListener : TicketLibrary.downloadListeners) {
			downloadListener.onDownloadStarted(downloadIdentifier);
		}
	}

	@Override
	public void onDownloadFinished(TicketIdentification downloadIdentifier) {
		AppLogger.verbose(TicketLibrary.tag, "downloadTicket finished " + downloadIdentifier);
		for (DownloadListener downloadListener : TicketLibrary.downloadListeners) {
			downloadListener.onDownloadFinished(downloadIdentifier);
		}
	}

	@Override
	public void onDownloadFailed(TicketIdentification downloadIdentifier, HttpResponseStatus status) {
		AppLogger.verbose(TicketLibrary.tag, "downloadTicket failed " + downloadIdentifier + ": " + status);
		for (DownloadListener downloadListener : TicketLibrary.downloadListeners) {
			downloadListener.onDownloadFailed(downloadIdentifier, status);
		}
	}
}
