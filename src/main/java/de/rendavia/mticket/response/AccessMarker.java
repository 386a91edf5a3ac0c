package de.rendavia.mticket.response;

/**
 * Marks the constructors that other classes call in place of a private one; it carries nothing and
 * is passed as null.
 */
public final class AccessMarker {

    private AccessMarker() {
    }
}
