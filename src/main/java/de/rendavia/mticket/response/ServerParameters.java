package de.rendavia.mticket.response;

/**
 * Deprecated marker interface with no members; it bounds the SERVER_PARAMETERS type of the
 * response interfaces.
 */
@Deprecated
public interface ServerParameters {
}
