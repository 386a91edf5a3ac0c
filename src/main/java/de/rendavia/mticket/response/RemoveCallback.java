package de.rendavia.mticket.response;

/**
 * Told when a ticket or booking has been removed.
 */
public interface RemoveCallback {
    void onRemoved();
}
