/*
 * Checked exception for an HTTP status; its message joins code and status text, so code 404 gives
 * "404 - " followed by the text.
 */
package de.rendavia.mticket.response;

import de.rendavia.mticket.request.HttpResponseStatus;

public class HttpStatusException extends ResponseErrorException {
    private HttpResponseStatus status;

    public HttpStatusException(HttpResponseStatus status) {
        super(status.getStatusCode() + " - " + status.getStatusCodeMessage());
        this.status = status;
    }

    public HttpResponseStatus getStatus() {
        return status;
    }
}
