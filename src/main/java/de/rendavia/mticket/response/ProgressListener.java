/*
 * Receives a sync status code and an accompanying long value.
 */
package de.rendavia.mticket.response;

public interface ProgressListener {

    public void onProgress(int status, long time);
}
