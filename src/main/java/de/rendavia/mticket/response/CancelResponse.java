package de.rendavia.mticket.response;

/**
 * Carries only the status and adds no state to StatusResponse.
 */
class CancelResponse extends StatusResponse {
    /**
     * Constructor of a cancel response.
     *
     * @param status The status.
     */
    CancelResponse(int status) {
        super(status);
    }
}
