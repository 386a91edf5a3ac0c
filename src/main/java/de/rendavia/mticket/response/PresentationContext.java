/*
 * Deprecated empty interface, the type of the context passed to PresentableResponse.display.
 */
package de.rendavia.mticket.response;

@Deprecated
public interface PresentationContext {
}
