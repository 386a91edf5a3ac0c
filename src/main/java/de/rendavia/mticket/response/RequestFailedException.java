/*
 * Checked exception carrying only a detail message, passed to Exception.
 */
package de.rendavia.mticket.response;

public class RequestFailedException extends Exception {
    public RequestFailedException(String detailMessage) {
        super(detailMessage);
    }
}
