package de.rendavia.mticket.response;

/**
 * Exception carrying only a message.
 */
public class ResponseException3 extends Exception {

    public ResponseException3(String message) {
        super(message);
    }
}
