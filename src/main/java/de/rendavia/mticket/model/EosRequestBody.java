package de.rendavia.mticket.model;

/**
 * Base class for request bodies.
 */
public abstract class EosRequestBody {

}
