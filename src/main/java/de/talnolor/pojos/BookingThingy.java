package de.talnolor.pojos;

/**
 * A single ticket or reservation booking in a booking reply.
 */
public interface BookingThingy {
}
