/*
 * Status-only result returned by logout.
 */
package de.rendavia.mticket.response;

class LogoutResponse extends StatusResponse {
    LogoutResponse(int status) {
        super(status);
    }
}
