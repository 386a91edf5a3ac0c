/*
 * Checked exception that carries only a message text.
 */
package de.rendavia.mticket.response;

public class CloudException extends Exception {

    public CloudException(String message) {
        super(message);
    }
}
