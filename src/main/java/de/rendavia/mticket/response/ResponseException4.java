/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package de.rendavia.mticket.response;

public final class ResponseException4 extends Exception {
    public ResponseException4(String message) {
        super(message);
    }
}
