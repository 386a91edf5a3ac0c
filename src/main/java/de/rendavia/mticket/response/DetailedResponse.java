package de.rendavia.mticket.response;

/**
 * Status response that also carries a message, a detail, an error code and a URL.
 */
class DetailedResponse extends StatusResponse {
    /**
     * Fields are set only in the constructor and have no setters, so a response's values never
     * change.
     */
    private String message;
    private String detail;
    private String url;
    private int code;

    /**
     * Constructor of a response that contains a status, a message and a detail.
     *
     * @param status  The status.
     * @param message The message.
     * @param detail  The detail.
     */
    DetailedResponse(int status, String message, String detail) {
        // Uses -1 for the code and a null URL, so a response built here reports getCode() as -1.
        this(status, message, detail, -1, null);
    }

    /**
     * Constructor of a response that contains a status, a message, a detail, an error code and an
     * URL.
     *
     * @param status  The status.
     * @param message The message.
     * @param detail  The detail.
     * @param code    The error code.
     * @param url     The URL.
     */
    DetailedResponse(int status, String message, String detail, int code, String url) {
        super(status);
        this.message = message;
        this.detail = detail;
        this.url = url;
        // A code of -1 reads the same as "no error code" to callers of getCode().
        this.code = code;
    }

    /**
     * @return The stored message.
     */
    String getMessage() {
        return message;
    }

    /**
     * @return The stored detail.
     */
    String getDetail() {
        return detail;
    }

    /**
     * @return The stored url.
     */
    String getUrl() {
        return url;
    }


    /**
     * @return The stored error code (or -1 if no error code is defined).
     */
    int getCode() {
        return code;
    }
}
