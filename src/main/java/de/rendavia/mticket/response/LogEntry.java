/*
 * Immutable record of one queued request: target URL, query, type code, and the per-URL sequence
 * index that LogQueue uses to find and remove the stored copy.
 */
package de.rendavia.mticket.response;

public class LogEntry {

    private String url;
    private String query;
    private int type;
    private int index;

    protected LogEntry(String url, String query, int type, int index) {
        this.url = url;
        this.query = query;
        this.type = type;
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public String getQuery() {
        return query;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

}
