package de.rendavia.mticket.response;

/**
 * Error code that a server put into an otherwise readable reply.
 */
public class ServerException extends Exception {
    private final String errorCode;

    public ServerException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
