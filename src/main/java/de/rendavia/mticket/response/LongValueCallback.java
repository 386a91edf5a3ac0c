/*
 * Progress callback reporting a worker index, amount done and total.
 */
package de.rendavia.mticket.response;

public interface LongValueCallback {
    void onProgress(int worker, long done, int total);
}
