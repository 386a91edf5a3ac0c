/*
 * Base for response objects carrying a single int status set at construction.
 */
package de.rendavia.mticket.response;

abstract class StatusResponse {
    private int status;

    StatusResponse(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }
}
