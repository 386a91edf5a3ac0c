/*
 * Deprecated empty interface, the type of the context passed to ViewableResponse.display.
 */
package de.rendavia.mticket.response;

@Deprecated
public interface ResponseContext {
}
