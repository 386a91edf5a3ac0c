package de.talnolor.pojos;

/**
 * Identification of the traveller for a booking that asks for one.
 */
public class Identification {
}
