/*
 * Names the ten columns of the ticket table, each holding its column name as a string.
 */
package de.rendavia.mticket.response;

public enum TicketColumn {

    TICKET_ID                   ("ticket_id"),
    HOST                        ("host"),
    PURCHASE_ID                 ("purchase_id"),
    BACKEND_KEY                 ("backend_key"),
    META                        ("meta"),
    META_SIGNATURE              ("meta_signature"),
    TEMPLATE                    ("template"),
    TEMPLATE_SIGNATURE          ("template_signature"),
    CERTIFICATE                 ("certificate"),
    AZTEC_CONTENT               ("aztec_content");


    /**
     * The string used in SQL selections and as ContentValues keys.
     */
    public String columnName;


    private TicketColumn(String columnName) {
        this.columnName = columnName;
    }

}
