package de.rendavia.mticket.response;

/**
 * Thrown when a request needs a user name and none is stored.
 */
public class UsernameMissingException extends Exception {
}
