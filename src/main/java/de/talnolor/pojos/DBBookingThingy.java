package de.talnolor.pojos;

/**
 * A ticket or reservation booking in a DB booking reply.
 */
public class DBBookingThingy implements BookingThingy {
}
