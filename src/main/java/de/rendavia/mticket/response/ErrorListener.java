package de.rendavia.mticket.response;

/**
 * Deprecated marker interface with no members; it is only passed through to
 * ViewableResponse.display.
 */
@Deprecated
public interface ErrorListener {
}
