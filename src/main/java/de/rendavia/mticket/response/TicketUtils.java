package de.rendavia.mticket.response;

import de.rendavia.mticket.model.HostIdentification;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketUtils {

    /**
     * transfers all {@link TicketIdentification}s to {@link TicketReference}s
     * 
     * @param tickets the tickets to transfer, may be null
     * @return a list of {@link TicketReference}s
     */
    public static <T extends TicketIdentification> ArrayList<TicketReference> toTicketReferences(
            List<T> tickets) {
        // Never null. Null or empty input gives an empty list, and otherwise the order follows the
        // input.
        ArrayList<TicketReference> result = new ArrayList<TicketReference>();
        if (tickets != null) {
            for (TicketIdentification ticket : tickets) {
                result.add(new TicketReference(ticket));
            }
        }
        return result;
    }

    /**
     * groups a list of ticket-like objects by {@link HostIdentification#getHost()}
     * 
     * @param tickets the ticket-like objects to group, may be null
     * @return a {@code Map} of {@code List}s of ticket-like objects, grouped by their
     *         {@link HostIdentification#getHost()}
     */
    public static <T extends HostIdentification> Map<String, List<T>> groupByHostId(List<T> tickets) {
        // Never null. Each list keeps its tickets in input order. HashMap accepts a null key, so
        // tickets without a host are grouped under null. Iteration order of the map is
        // unspecified.
        Map<String, List<T>> result = new HashMap<String, List<T>>();
        if (tickets != null) {
            for (T ticket : tickets) {
                if (result.containsKey(ticket.getHost())) {
                    result.get(ticket.getHost()).add(ticket);
                } else {
                    List<T> list = new ArrayList<T>();
                    list.add(ticket);
                    result.put(ticket.getHost(), list);
                }
            }
        }
        return result;
    }

}
