package de.rendavia.mticket.model.ticket;

import de.rendavia.mticket.model.HostIdentification;

/**
 * Identifies a ticket on its host: the ticket (purchase) id and, for anonymous tickets, the
 * customer code it was bought with.
 */
public interface TicketIdentification extends HostIdentification {

    String getTicketId();

    String getCustomerCode();
}
