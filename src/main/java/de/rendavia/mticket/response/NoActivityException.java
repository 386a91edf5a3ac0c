package de.rendavia.mticket.response;

/**
 * Thrown when no activity is there to show a message on.
 */
class NoActivityException extends Exception {
    NoActivityException(String message) {
        super(message);
    }
}
