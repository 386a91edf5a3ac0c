/*
 * Lists the log message table's columns, each holding the SQL name that LogMessageDao uses for
 * values, cursor lookups and where clauses.
 */
package de.rendavia.mticket.response;

public enum LogMessageColumn {
	MESSAGE_ID("message_id"),
	HOST("host"),
	BACKEND_KEY("backend_key"),
	MESSAGE_CODE("message_code"),
	MESSAGE("message"),
	DATE("date"),
	PARAMS("params"),
	ERRORCOUNT("errorcount"),
	RETRYDATE("retrydate");

	/** The actual column name. */
    public String columnName;

    private LogMessageColumn(String columnName) {
	    this.columnName = columnName;
    }
}
