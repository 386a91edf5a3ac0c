/*
 * Callbacks for ticket download events (started, failed with its HTTP status, finished), each
 * keyed by the ticket identification. DownloadResultListener relays service results to every
 * registered implementation.
 */
package de.rendavia.mticket.response;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.request.HttpResponseStatus;

public interface DownloadListener {

	void onDownloadStarted(TicketIdentification downloadIdentifier);

	void onDownloadFailed(TicketIdentification downloadIdentifier, HttpResponseStatus status);

	void onDownloadFinished(TicketIdentification downloadIdentifier);
}
