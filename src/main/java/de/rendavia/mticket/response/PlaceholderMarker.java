package de.rendavia.mticket.response;

/*
 * Marker type for the second constructor argument of the card tasks and listeners.
 */
public class PlaceholderMarker {}
