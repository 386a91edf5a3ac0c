/*
 * Sends queued requests in the background. enqueueLog stores an entry in LogQueue, and start makes
 * sure a timer-driven pass is scheduled. Each pass in onSelect fetches entries one by one while
 * the network is connected, confirming each success and skipping past a failing URL with retry. It
 * then schedules another pass 20 seconds later while entries remain, with pass numbers running
 * from 0 to 2. The singleton's timer field, guarded by the instance lock, shows whether a pass is
 * pending, so repeated starts do not stack timers.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.Timer;

public class OnlineLogSender implements IntSelectListener, Runnable {

    private static OnlineLogSender instance = null;
    private Timer timer = null;
    private CallbackTask task = null;
    private TalnolorContext app;

    private OnlineLogSender(TalnolorContext context) {
        app = context;
    }

    /**
     * Each numeric part below 10 gets a leading zero, so 7 becomes "07", and the month is the read
     * field plus one. The weekday comes from getDosDate() modulo 7: remainder 0 gives "Mon", 5
     * gives "Sat" and 6 gives "Sun".
     */
    private static String getTimestamp() {
        String ret;

        DateTimeUtil dt = new DateTimeUtil();
        ret = "" + dt.getField(1) + "-";
        int month = 1 + dt.getField(2);
        if (month < 10) {
            ret += "0" + month + "-";
        } else {
            ret += month + "-";
        }
        int day = dt.getField(5);
        if (day < 10) {
            ret += "0" + day;
        } else {
            ret += day;
        }
        ret += " ";

        switch (dt.getDosDate() % 7) {
            case 0:
                ret += "Mon";
                break;
            case 1:
                ret += "Tue";
                break;
            case 2:
                ret += "Wed";
                break;
            case 3:
                ret += "Thu";
                break;
            case 4:
                ret += "Fri";
                break;
            case 5:
                ret += "Sat";
                break;
            default:
                ret += "Sun";
                break;
        }
        ret += " ";

        int hour = dt.getField(11);
        if (hour < 10) {
            ret += "0" + hour + ":";
        } else {
            ret += hour + ":";
        }
        int minute = dt.getField(12);
        if (minute < 10) {
            ret += "0" + minute + ":";
        } else {
            ret += minute + ":";
        }

        int second = dt.getField(13);
        if (second < 10) {
            ret += "0" + second;
        } else {
            ret += second;
        }

        return ret;
    }

    public static void log(TalnolorContext context, String query) {
        enqueueLog(context, null, query, 0);
    }

    public static void enqueueLog(TalnolorContext context, String url, String query, int type) {
        // A null URL marks the app's own log line. It goes to the URL configured under
        // HACONLOG_URL with the timestamp prefix and type 0; if that value is missing, nothing is
        // queued or started.
        if (url == null) {
            url = context.getConfig().getValue("HACONLOG_URL");
            query = getTimestamp() + " a " + query;
            type = 0;
        }

        if (url != null) {
            logDebug("addLogUrl " + url + "?" + query);
            LogQueue.enqueue(context, url, query, type);
            start(context);
        }
    }

    public static synchronized void start(TalnolorContext context) {
        if (instance == null) {
            instance = new OnlineLogSender(context);
        } else {
            instance.setApp(context);
        }
        // Every call starts a new thread, but run schedules a task only when no timer exists.
        new Thread(instance).start();
    }

    private void setApp(TalnolorContext context) {
        app = context;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (timer == null) {
                timer = new Timer();
                // The task gets pass number 0. Later passes get id + 1 in onSelect.
                task = new CallbackTask(app, this, 0, false);
                timer.schedule(task, 0);
            }
        }
    }

    @Override
    public void onSelect(int id) {
        logDebug("----execute try" + id);
        if (TalnolorUtils.isNetworkConnected(app)) {
            // confirm(null) restarts the walk at the URL with the lowest id.
            LogEntry entry = LogQueue.confirm(app, null);

            while (entry != null) {
                String url = entry.getUrl();
                if (!entry.getQuery().equals("")) {
                    url += "?" + entry.getQuery();
                }

                try {
                    Hashtable headers = new Hashtable();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("X-VER", "NVV.0");
                    headers.put("User-Agent", TalnolorUtils.getUserAgent(app));
                    headers.put("Accept-Language", TalnolorTexts.getText("CNF_LANG_KEY2"));
                    TalnolorHttpClient http = new TalnolorHttpClient(app);
                    http.fetchWithParams(url, headers);
                } catch (Exception e) {
                    // Only types 1 and 2 report failures, so a failing type 0 log line adds no log
                    // line about itself.
                    if (entry.getType() == 1 || entry.getType() == 2) {
                        OnlineLogSender.log(app,
                                "ERROR " + e.getMessage() + " FOR " + entry.getUrl() + " - " + entry.getQuery());
                    }
                    // The failed entry stays stored, and the walk moves on to the next URL.
                    entry = LogQueue.retry(app, entry);
                    continue;
                }

                if (entry.getType() == 2) {
                    OnlineLogSender.log(app,
                            "SUCCESS FOR " + entry.getUrl() + " - " + entry.getQuery());
                }

                // Confirming removes the sent entry and returns the next one.
                entry = LogQueue.confirm(app, entry);
            }
        }

        // retry up to three times, 20 seconds apart, while entries remain
        synchronized (this) {
            // After pass 2 the timer stops even if entries remain; they are sent after the next
            // start.
            if (LogQueue.confirm(app, null) == null || id + 1 >= 3) {
                // The confirm(null) test also runs when a pass was skipped for lack of network, so
                // offline passes still count toward the limit.
                timer.cancel();
                timer = null;
            } else {
                task = new CallbackTask(app, this, id + 1, false);
                timer.schedule(task, 20000L);
            }
        }

        logDebug("--- executeend");
    }

    private static void logDebug(String s) {
    }

}
