package de.rendavia.mticket.response;

/**
 * Marker type without members.
 */
public class ViewTagToken {
}
