/*
 * Delivers a numeric result code with an HTML-formatted message.
 */
package de.rendavia.mticket.response;

public interface StringResultCallback {
    void onMessage(int resultCode, String htmlMessage);
}
