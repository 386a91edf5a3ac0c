/*
 * Receives a result code, id, serial and title; it may throw JSONException.
 */
package de.rendavia.mticket.response;

import org.json.JSONException;

public interface TokenCallback {
    void onTokenResult(int resultCode, String id, String serial, String title)
            throws JSONException;
}
