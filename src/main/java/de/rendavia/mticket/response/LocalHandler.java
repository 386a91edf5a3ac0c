package de.rendavia.mticket.response;

/**
 * Handler class of the in-app message type "local notification" (see ActionClassMap).
 */
class LocalHandler {
}
