/*
 * Captures HashMap<String, HashMap<String, Ticket>> as a Gson type for ticket list responses and
 * keeps the request that created it.
 */
package de.rendavia.mticket.response;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.ticket.Ticket;

import java.util.HashMap;

final class TicketMapType extends TypeToken<HashMap<String, HashMap<String, Ticket>>> {
    final TicketListRequest owner;

    TicketMapType(TicketListRequest owner) {
        this.owner = owner;
    }
}
