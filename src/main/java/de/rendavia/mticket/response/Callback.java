/*
 * Interface with one no-argument method, onDone, for signalling completion.
 */
package de.rendavia.mticket.response;

public interface Callback {
    void onDone();
 }
