/*
 * Receives an error code with its url, a request exception, or response bytes.
 */
package de.rendavia.mticket.response;

public interface ChannelResponseListener extends RequestHolder {
    void onError(int errorCode, String url);

    void onException(final RequestException ex);

    public void onData(final byte data[]);
}
