package de.rendavia.mticket.response;

/**
 * Marker type taken by a {@link ViewSavedState} constructor.
 */
public class SavedStateToken {
}
