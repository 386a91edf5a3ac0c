package de.rendavia.mticket.model.ticket;

/**
 * Content of one header slot. The JSON "type" field selects the subclass
 * (TicketHeaderContentDeserializer).
 */
public abstract class TicketHeaderContent {
}
