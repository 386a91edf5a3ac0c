package de.rendavia.mticket.model.ticket;

/**
 * Animation "circular": the image turns around its center.
 */
public class TicketHeaderAnimationParamsCircular extends TicketHeaderAnimationParams {
}
