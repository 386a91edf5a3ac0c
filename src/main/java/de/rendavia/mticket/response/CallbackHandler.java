package de.rendavia.mticket.response;

/**
 * Handler class of the in-app message type "callback" (see ActionClassMap).
 */
class CallbackHandler {
}
