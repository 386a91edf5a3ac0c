package de.rendavia.mticket.model.ticketlist;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.EosRequestBody;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.response.TicketUtils;

import java.util.List;

/**
 * Body of the sync request: the tickets of one host whose accessibility the server reports.
 */
public class SyncRequestBody extends EosRequestBody {

    @SerializedName("ticket_identifications")
    private List<TicketReference> ticketIdentifications;

    public SyncRequestBody(List<TicketIdentification> ticketIdentifications) {
        this.ticketIdentifications = TicketUtils.toTicketReferences(ticketIdentifications);
    }

    /**
     * Without a login the request may go out anonymously when every ticket carries the customer
     * code it was bought with.
     */
    public boolean allowsAnonymous() {
        return TicketRequestBody.allHaveCustomerCode(ticketIdentifications);
    }
}
