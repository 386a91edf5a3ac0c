/*
 * Abstract checked base for response errors; HttpStatusException extends it.
 */
package de.rendavia.mticket.response;

public abstract class ResponseErrorException extends Exception {
    public ResponseErrorException(String detailMessage) {
        super(detailMessage);
    }
}
