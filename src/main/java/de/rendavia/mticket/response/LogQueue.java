/*
 * Persists outgoing requests per target URL in the record store "LoggingQueue". Each key joins a
 * sequence index and the URL, and each value joins the query and the type. Static tables map each
 * URL to an ordering id and to the first and last index still stored; they are rebuilt from the
 * store keys on the first call after start or reset. A sender walks the queue with confirm(null)
 * to begin, confirm(entry) after a success and retry(entry) after a failure. findNext returns the
 * oldest stored entry of the URL with the lowest id not below currentIndex.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;

public class LogQueue {

    /**
     * Maps each URL to its ordering id. Ids come from urlCounter and are not handed out twice
     * until reset.
     */
    private static Hashtable urlIds = null;
    private static Hashtable firstIndex = null;
    private static Hashtable lastIndex = null;
    private static int urlCounter = 0;
    /**
     * Lowest URL id findNext may pick. retry raises it past a failing URL, and confirm(null) sets
     * it back to 0.
     */
    private static int currentIndex = 0;

    private static void loadQueue(TalnolorContext app) {
        if (urlIds == null) {
            urlIds = new Hashtable();
            firstIndex = new Hashtable();
            lastIndex = new Hashtable();

            RecordStoreCache options = RecordStoreCache.open(app, "LoggingQueue");

            for (Enumeration e = options.getKeys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                // parts[0] is the index and parts[1] the URL, matching the key layout that enqueue
                // writes.
                String[] parts = StringUtils.split(key);
                String url = parts[1];
                int index = Integer.parseInt(parts[0]);

                if (firstIndex.containsKey(url)) {
                    int cur_firstIndex = ((Integer) firstIndex.get(url)).intValue();
                    int cur_lastIndex = ((Integer) lastIndex.get(url)).intValue();

                    // Keys arrive in no fixed order, so the range can widen in both directions. A
                    // URL seen first with index 5, then with 2 and 8, ends with first 2 and last
                    // 8.
                    if (index < cur_firstIndex) {
                        firstIndex.put(url, new Integer(index));
                    } else if (index > cur_lastIndex) {
                        lastIndex.put(url, new Integer(index));
                    }
                } else {
                    urlCounter++;
                    urlIds.put(url, new Integer(urlCounter));
                    firstIndex.put(url, new Integer(index));
                    lastIndex.put(url, new Integer(index));
                }
            }

            currentIndex = 0;
        }
    }

    public synchronized static void enqueue(TalnolorContext app, String url, String query, int type) {
        loadQueue(app);

        if (url == null) {
            throw new IllegalArgumentException("URL is null");
        }
        if (query == null) {
            query = "";
        } else {
            query = query.trim();
        }

        // A URL not yet queued starts at index 1. An existing one continues after its last index,
        // so last 7 gives 8.
        int index = 1;

        if (firstIndex.containsKey(url)) {
            int cur_lastIndex = ((Integer) lastIndex.get(url)).intValue();
            index = cur_lastIndex + 1;
        } else {
            urlCounter++;
            urlIds.put(url, new Integer(urlCounter));
            firstIndex.put(url, new Integer(1));
        }

        lastIndex.put(url, new Integer(index));

        String key = StringUtils.join(new String[]{index + "", url});
        String value = StringUtils.join(new String[]{query, type + ""});

        RecordStoreCache options = RecordStoreCache.open(app, "LoggingQueue");
        options.putString(key, value);

        int cur_firstIndex = ((Integer) firstIndex.get(url)).intValue();
        int cur_lastIndex = ((Integer) lastIndex.get(url)).intValue();

        // drop the oldest 25 entries when the backlog for this URL grows too large
        if (cur_lastIndex - cur_firstIndex > 50) {
            // Example: first 1 and last 52 differ by 51, so indexes 1 to 25 are removed and first
            // becomes 26.
            for (int i = cur_firstIndex; i < cur_firstIndex + 25; i++) {
                key = StringUtils.join(new String[]{i + "", url});
                options = RecordStoreCache.open(app, "LoggingQueue");
                options.remove(key);
            }
            cur_firstIndex += 25;
            firstIndex.put(url, new Integer(cur_firstIndex));

            // When a log URL is configured, this queues one more entry for it by re-entering
            // enqueue on the same thread, which already holds the class lock.
            OnlineLogSender.log(app, "ERROR: ---- Service:\"" + url + "\" not reachable, 25 entries deleted ----");
        }
    }

    public synchronized static LogEntry confirm(TalnolorContext app, LogEntry logEntry) {
        loadQueue(app);

        if (logEntry != null) {
            String url = logEntry.getUrl();
            int index = logEntry.getIndex();

            String key = StringUtils.join(new String[]{index + "", url});

            RecordStoreCache options = RecordStoreCache.open(app, "LoggingQueue");
            options.remove(key);

            // The entry's successor becomes the new head, but never one below a head that enqueue
            // has already moved forward by trimming.
            index++;
            int cur_firstIndex = ((Integer) firstIndex.get(url)).intValue();
            if (index < cur_firstIndex) {
                index = cur_firstIndex;
            }

            // Once the head passes the last index the URL has nothing left, so it leaves all three
            // tables and findNext moves on to the next id.
            if (index > ((Integer) lastIndex.get(url)).intValue()) {
                urlIds.remove(url);
                firstIndex.remove(url);
                lastIndex.remove(url);
            } else {
                firstIndex.put(url, new Integer(index));
            }
        } else {
            currentIndex = 0;
        }

        // currentIndex still holds the confirmed URL's id, so that URL's next entry comes before
        // any URL with a higher id.
        LogEntry ret = findNext(app);

        return ret;
    }

    public synchronized static LogEntry retry(TalnolorContext app, LogEntry logEntry) {
        if (logEntry == null) {
            throw new IllegalArgumentException("OnlineLogURL is null");
        }

        // The tables were never loaded here, so nothing can be queued.
        if (urlIds == null) {
            return null;
        }

        int current_id = ((Integer) urlIds.get(logEntry.getUrl())).intValue();
        // Skipping to id + 1 leaves the failed entry stored and moves on to the next URL. With ids
        // 1 and 2, retrying URL 1 returns URL 2's head, and retrying URL 2 returns null.
        currentIndex = current_id + 1;

        return findNext(app);
    }

    private static LogEntry findNext(TalnolorContext app) {
        LogEntry ret = null;

        int id = Integer.MAX_VALUE;
        String url = null;

        for (Enumeration e = urlIds.keys(); e.hasMoreElements(); ) {
            String tempUrl = (String) e.nextElement();
            int tempId = ((Integer) urlIds.get(tempUrl)).intValue();

            // Hashtable enumeration has no order, so the loop keeps the smallest id that is not
            // below currentIndex.
            if (tempId < id && tempId >= currentIndex) {
                id = tempId;
                url = tempUrl;
            }
        }

        if (url != null) {
            currentIndex = id;
            int index = ((Integer) firstIndex.get(url)).intValue();
            String key = StringUtils.join(new String[]{index + "", url});
            RecordStoreCache options = RecordStoreCache.open(app, "LoggingQueue");
            String value = options.getString(key);
            // Splits the stored value back into the query and type code that enqueue joined.
            String[] parts = StringUtils.split(value);
            String query = parts[0];
            int type = Integer.parseInt(parts[1]);
            ret = new LogEntry(url, query, type, index);
        }

        return ret;
    }

    public synchronized static void reset(TalnolorContext app) {
        // Nulling the tables makes the next call rebuild them from the now empty store.
        urlIds = null;
        firstIndex = null;
        lastIndex = null;
        urlCounter = 0;
        currentIndex = 0;
        RecordStoreCache.deleteStore(app, "LoggingQueue");
    }

}
