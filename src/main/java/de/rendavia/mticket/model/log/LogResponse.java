package de.rendavia.mticket.model.log;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

/**
 * Result of sending logs: the messages sent and the status the server answered with.
 */
public class LogResponse {

    private List<LogMessage> logs;

    private HttpResponseStatus status;

    public List<LogMessage> getLogs() {
        return logs;
    }

    public void setLogs(List<LogMessage> logs) {
        this.logs = logs;
    }

    /**
     * @return the status, or null when no response was received
     */
    public HttpResponseStatus getStatus() {
        return status;
    }

    public void setStatus(HttpResponseStatus status) {
        this.status = status;
    }
}
