/*
 * Callback for delivering a single key and its value.
 */
package de.rendavia.mticket.response;

public interface KeyValueListener {
    void onResult(String key, String value);
}
