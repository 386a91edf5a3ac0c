package de.rendavia.mticket.response;

/**
 * Status response with a name and a label added.
 */
class NamedResponse extends StatusResponse {
    /**
     * Both fields are stored as passed, null included, and cannot change after construction.
     */
    private String name;
    private String label;

    /**
     * Constructor of a named response.
     *
     * @param status The status.
     * @param name   The name.
     * @param label  The label.
     */
    NamedResponse(int status, String name, String label) {
        super(status);
        this.name = name;
        this.label = label;
    }

    /**
     * @return The stored name
     */
    String getName() {
        return this.name;
    }

    /**
     * @return The stored label
     */
    String getLabel() {
        return this.label;
    }
}
