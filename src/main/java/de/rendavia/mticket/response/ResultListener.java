/*
 * Receives a key and value pair, as sent by ListenerNotifier.
 */
package de.rendavia.mticket.response;

public interface ResultListener {

    public void onResult(String key, String value);
}
