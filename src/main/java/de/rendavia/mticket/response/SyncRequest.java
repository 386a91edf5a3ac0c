/*
 * Sends a SyncRequestBody as a signed POST to the active backend's sync path and parses the reply
 * into a SyncResponse. It requires authentication. When normal authentication fails, it falls back
 * to an anonymous request, but only if the body allows anonymous access.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.model.ticketlist.SyncRequestBody;
import de.rendavia.mticket.model.ticketlist.SyncResponse;

import java.net.URL;

public final class SyncRequest extends SignedPostRequest {

    public static SyncRequest create(Context context, String host, SyncRequestBody body) {
        // The whole body object is serialized by Gson and also kept, so that ensureAuthenticated
        // can consult it later.
        String json = GsonProvider.getGson().toJson(body);
        URL url = BackendRegistry.getActiveBackend().getUrl(host, Backend.syncPath);
        return new SyncRequest(context, url, json, body);
    }

    private SyncRequestBody body;

    private SyncRequest(Context context, URL url, String requestBody, SyncRequestBody body) {
        super(context, url, requestBody);
        this.body = body;
    }

    @Override
    protected final boolean needsAuthentication() {
        return true;
    }

    @Override
    protected final Object parseResponse(ExceptionStatusMapper status) {
        // Parses the response body straight into a SyncResponse; an empty body gives null under
        // Gson's rules.
        return GsonProvider.getGson().fromJson(status.getBody(), SyncResponse.class);
    }

    @Override
    protected final void ensureAuthenticated() throws ResponseException {
        try {
            super.ensureAuthenticated();
        } catch (ResponseException e) {
            // only acceptable if the request body allows anonymous access.
            if (!body.allowsAnonymous()) {
                // A new exception carrying the same message is thrown, so the caller sees the
                // failure from the parent's check.
                throw new ResponseException(e.getMessage());
            }
            // The anonymous marker is added after the parent's attempt failed, so only the header
            // from that path ends up on the connection.
            connection.addRequestProperty("X-TICKeos-Anonymous", "1");
        }
    }
}
