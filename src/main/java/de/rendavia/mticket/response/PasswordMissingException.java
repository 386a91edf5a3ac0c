package de.rendavia.mticket.response;

/**
 * Thrown when a request needs a password and none is stored.
 */
public class PasswordMissingException extends Exception {
}
