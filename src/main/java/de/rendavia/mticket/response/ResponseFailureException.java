/*
 * Checked exception carrying only a detail message, passed straight to Exception.
 */
package de.rendavia.mticket.response;

public class ResponseFailureException extends Exception {
    public ResponseFailureException(String detailMessage) {
        super(detailMessage);
    }
}
