/*
 * Sends a TicketRequestBody as a signed POST to the active backend's ticket path. The response is
 * a JSON object of maps: its "tickets" entry maps keys to Ticket objects. That map is stored for
 * the request URL's authority and its values are returned as a list.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This request gets a list of the current user's tickets.
 * If authentication is not available and the request body allows anonymous requests,
 * the request is sent anonymously.
 */
public final class TicketListRequest extends SignedPostRequest {
    public static TicketListRequest create(Context context, String host, TicketRequestBody body) {
        String json = GsonProvider.getGson().toJson(body);
        URL url = BackendRegistry.getActiveBackend().getUrl(host, Backend.ticketPath);
        return new TicketListRequest(context, url, json, body);
    }

    private TicketRequestBody body;

    private TicketListRequest(Context context, URL url, String requestBody, TicketRequestBody body) {
        super(context, url, requestBody);
        this.body = body;
    }

    @Override
    protected final boolean needsAuthentication() {
        return true;
    }

    @Override
    protected final Object parseResponse(ExceptionStatusMapper status) {
        List<Ticket> tickets = new ArrayList<Ticket>();
        // A TicketMapType carries the nested generic type, so Gson builds Ticket objects instead
        // of generic maps.
        Type ticketMapType = new TicketMapType(this).getType();
        HashMap<String, HashMap<String, Ticket>> ticketList = GsonProvider.getGson().fromJson(status.getBody(), ticketMapType);

        // A null parse result, such as from an empty body, gives an empty list and stores nothing.
        if (ticketList != null) {
            final Map<String, Ticket> map = ticketList.get("tickets");
            // Tickets are stored under the URL authority (host plus any port), so different
            // servers keep separate ticket sets. For example, {"tickets": {"a": {...}, "b":
            // {...}}} stores and returns two tickets.
            TicketStorageHelper.storeTickets(getContext(), url.getAuthority(), map);
            tickets.addAll(map.values());
        }

        return tickets;
    }

    @Override
    protected final void ensureAuthenticated() throws ResponseException {
        try {
            super.ensureAuthenticated();
        } catch (ResponseException e) {
            // Anonymous access is used only when the body allows it; otherwise the parent's
            // failure is rethrown with the same message.
            if (body.allowsAnonymous()) {
                connection.addRequestProperty("X-TICKeos-Anonymous", "1");
            } else {
                throw new ResponseException(e.getMessage());
            }
        }
    }
}
