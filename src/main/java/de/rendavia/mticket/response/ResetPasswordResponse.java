/*
 * Status-only result of a password reset request.
 */
package de.rendavia.mticket.response;

class ResetPasswordResponse extends StatusResponse {
    public ResetPasswordResponse(int status) {
        super(status);
    }
}
