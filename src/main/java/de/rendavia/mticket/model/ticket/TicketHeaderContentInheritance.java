package de.rendavia.mticket.model.ticket;

/**
 * Marks a slot that keeps the content of the compilation it is merged onto.
 */
public class TicketHeaderContentInheritance extends TicketHeaderContent {
}
