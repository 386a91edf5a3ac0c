package de.rendavia.mticket.model.ticket;

/**
 * Header content "countdown_security_method": counts down to the end of the ticket's validity.
 */
public class TicketHeaderContentCountDown extends TicketHeaderContentCount {
}
