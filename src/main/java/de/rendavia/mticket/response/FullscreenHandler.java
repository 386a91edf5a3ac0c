package de.rendavia.mticket.response;

/**
 * Handler class of the in-app message type "full-screen" (see ActionClassMap).
 */
public class FullscreenHandler {
}
