package de.rendavia.mticket.response;

/**
 * One call with no arguments and no result.
 */
public interface Refreshable {
    /**
     * Refreshes the specific object.
     */
    void refresh();
}
