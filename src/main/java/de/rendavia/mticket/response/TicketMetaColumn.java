/*
 * Maps each field of a stored ticket meta record to its column name in the ticket_meta table;
 * TicketMetaDao reads columnName when building ContentValues, selections and sort orders.
 */
package de.rendavia.mticket.response;

public enum TicketMetaColumn {
    META_ID("meta_id"),
    HOST("host"),
    PURCHASE_ID("purchase_id"),
    BACKEND_KEY("backend_key"),
    TITLE("title"),
    DESCRIPTION("description"),
    ANONYMOUS("anonymous"),
    CUSTOMER_CODE("customer_code"),
    VU_NAME("vu_name"),
    VU_ROLE("vu_role"),
    VALIDITY_BEGIN("validity_begin"),
    VALIDITY_END("validity_end"),
    DISPLAY_VALID_END("display_valid_end"),
    DISPLAY_TICKET_TEMPLATE_END("display_ticket_template_end"),
    VALID_DATETIME_STRING("valid_datetime_string"),
    HAS_TEMPLATE("has_template"),
    PURCHASE_DATETIME("purchase_datetime"),
    DISTRIBUTION_METHOD("distribution_method"),
    @Deprecated
    AZTEC_CONTENT("aztec_content"),
    PARAMETERS("parameters"),;

    /**
     * Holds the SQL column name, which is lowercase while the constant's name() is uppercase;
     * ContentValues keys and cursor lookups use this field.
     */
    public String columnName;

    TicketMetaColumn(String columnName) {
        this.columnName = columnName;
    }
}
