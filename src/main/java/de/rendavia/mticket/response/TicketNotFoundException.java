/*
 * Checked exception whose message names the ticket id lacking a ticket or template.
 */
package de.rendavia.mticket.response;

public class TicketNotFoundException extends Exception {

    public TicketNotFoundException(String id) {
        super("Ticket with id "+id+" does not exist or has no template");
    }
}
