package de.rendavia.mticket.response;

/**
 * Carries only a message; no cause can be attached.
 */
public class ResponseException2 extends Exception {
    public ResponseException2(String detailMessage) {
        super(detailMessage);
    }
}
