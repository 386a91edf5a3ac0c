package de.rendavia.mticket.response;

/**
 * Counts how often data of each kind was fetched, in the "usagestats" record store. A record is
 * taken only between open and close.
 */
public class UsageStats {

    private static RecordStoreCache store;

    public static synchronized void open(TalnolorContext context) {
        store = RecordStoreCache.open(context, "usagestats");
    }

    /**
     * Adds one to the count of the given kind.
     */
    public static synchronized void record(TalnolorContext context, int kind) {
        if (store == null) {
            return;
        }
        String key = String.valueOf(kind);
        String count = store.getString(key);
        store.putString(key, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
    }

    public static synchronized void close() {
        store = null;
    }
}
