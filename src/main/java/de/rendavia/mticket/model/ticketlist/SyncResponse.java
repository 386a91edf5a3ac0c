package de.rendavia.mticket.model.ticketlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the sync request: the ids of the tickets still accessible.
 */
public class SyncResponse {

    @SerializedName("ticket_ids")
    private List<String> ticketIds = new ArrayList<String>();

    public List<String> getTicketIds() {
        return ticketIds;
    }
}
