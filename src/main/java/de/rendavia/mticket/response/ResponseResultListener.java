package de.rendavia.mticket.response;

/**
 * Deprecated marker interface with no members; it is only passed through to the display methods of
 * the response interfaces.
 */
@Deprecated
public interface ResponseResultListener {
}
