/*
 * A single no-argument callback that signals a change without any details.
 */
package de.rendavia.mticket.response;

public interface ChangeListener {
    void onChange();
}
