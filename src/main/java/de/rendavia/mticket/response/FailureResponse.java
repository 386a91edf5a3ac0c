package de.rendavia.mticket.response;

/**
 * Carries only the status and adds no state to StatusResponse.
 */
class FailureResponse extends StatusResponse {
    /**
     * Constructor of a response for failure.
     *
     * @param status The status.
     */
    FailureResponse(int status) {
        super(status);
    }
}
