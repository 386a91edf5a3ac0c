/*
 * Fetches each query in turn on the thread that runs it, then hands one array to the result
 * callback once all queries are done. Slot n holds the first connection from query n, or null when
 * that query returned none. The array therefore has exactly one entry per query.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

/**
 * Runs multiple searches sequentially in a background thread.
 */
final class MultiSearchRunnable implements Runnable {
    final TalnolorContext activity;
    final ChannelResponseListener callback;
    final ErrorItemsListener resultCallback;

    /**
     * Query string list.
     */
    final String[] queries;

    /**
     * Constructor.
     */
    MultiSearchRunnable(String[] queries, TalnolorContext activity, ChannelResponseListener callback,
                        ErrorItemsListener resultCallback) {
        this.queries = queries;
        this.activity = activity;
        this.callback = callback;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // assemble list of connections from multiple queries
        Trip[] connectionList = new Trip[queries.length];
        for (int n = 0; n < queries.length; n++) {
            // The last argument is n - 100, so the first query passes -100, the second -99, and so
            // on.
            ConnectionParser connectionParser = new ConnectionParser(activity, callback, queries[n], n - 100);
            connectionParser.fetch();
            Vector<Trip> connections = connectionParser.getConnections();
            if (connections != null && !connections.isEmpty()) {
                connectionList[n] = connections.firstElement();
            }
        }
        resultCallback.onItems(connectionList);
    }
}
