/*
 * Checked exception that can wrap a cause, with or without its own detail message; each
 * constructor passes its arguments unchanged to Exception.
 */
package de.rendavia.mticket.response;

public class ResponseWrappedException extends Exception {
    public ResponseWrappedException() {
    }

    public ResponseWrappedException(String detailMessage,
                                    Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResponseWrappedException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseWrappedException(Throwable throwable) {
        super(throwable);
    }
}
