/*
 * Sends stored log messages as a signed POST to the active backend's log path, with the body
 * {"logs": [...]}. It needs no authentication, accepts any HTTP status and skips the response
 * signature check. Its result is a LogResponse that carries the messages that were sent, plus the
 * status when one is available.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonObject;

import android.content.Context;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.log.LogResponse;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

public final class LogSendRequest extends SignedPostRequest {
    @Override
    protected final boolean needsAuthentication() {
        return false;
    }

    public static LogSendRequest create(Context context, String host, List<LogMessage> logs) {
        final Type logListType = new LogMessageListType().getType();

        final JsonObject body = new JsonObject();

        // The explicit list type makes Gson write every element as a LogMessage.
        body.add("logs", GsonProvider.getGson().toJsonTree(logs, logListType));

        final URL url = BackendRegistry.getActiveBackend().getUrl(host, Backend.logPath);
        return new LogSendRequest(context, url, body.toString(), logs);
    }

    private List<LogMessage> messages;

    private LogSendRequest(Context context, URL url, String requestBody, List<LogMessage> messages) {
        super(context, url, requestBody);
        this.messages = messages;
    }

    /**
     * Left empty, so no status raises HttpStatusException the way it would in SignedPostRequest.
     */
    @Override
    protected final void validateStatus(HttpResponseStatus status) {
    }

    @Override
    protected final void readBody(ExceptionStatusMapper status) {
        // the response signature is not checked for log requests
    }

    @Override
    protected final Object parseResponse(ExceptionStatusMapper status) {
        // The sent list is returned with the outcome, so the status can be matched to the exact
        // messages it covers.
        LogResponse response = new LogResponse();
        response.setLogs(messages);
        if (status != null) {
            response.setStatus(status.getStatus());
        }
        return response;
    }
}
