/*
 * Sends usage pings for app events, either through an Analytics tracker or as a plain HTTP GET,
 * depending on server configuration. startTracking and stopTracking share a count and the static
 * tracker: the tracker is created on the first enabled start, then dispatched and closed when the
 * count falls back to zero. sendWebBug maps an event type to a configured token. It then either
 * tracks the token as a page or builds a URL and fetches it on a new thread, where run reads and
 * discards the response.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebBugTask implements Runnable {

    private String url;
    private TalnolorContext config;
    /**
     * Counts enabled startTracking calls not yet matched by stopTracking; both methods guard it
     * with the class lock.
     */
    private static int trackingCount = 0;
    private static Analytics analytics;

    private WebBugTask(TalnolorContext config, String url) {
        this.url = url;
        this.config = config;
    }


    synchronized public static void startTracking(TalnolorContext config) {
        String accountName;
        boolean useGA;

        // Tracking is off when ENABLE_WEBBUG is missing or "0"; the early return also skips the
        // count increment.
        if (!config.getConfig().hasKey("ENABLE_WEBBUG")
            || config.getConfig().getValue("ENABLE_WEBBUG").equals("0"))
            return;

        useGA = config.getConfig().hasKey("WEBBUG_USE_GA")
                && config.getConfig().getValue("WEBBUG_USE_GA").equals("1");

        if (useGA) {
            // The tracker is created once and reused while the count is above zero; each later
            // start calls start again on the same instance.
            if (analytics == null)
                analytics = Analytics.create();

            accountName = config.getConfig().getValue("WEBBUG_GA_USER");
            analytics.start(accountName, config.getContext());
            analytics.setEnabled(true);
        }

        // Counted even when the GA path is not used, so every enabled start needs a matching
        // stopTracking.
        trackingCount++;
    }

    synchronized public static void stopTracking() {
        // Extra stops at zero are ignored, so the count never goes negative.
        if (trackingCount > 0) {
            trackingCount--;

            // Only the last stop flushes and closes the tracker. After two starts, for example,
            // the first stop leaves it open and the second closes it.
            if (analytics != null && trackingCount < 1) {
                analytics.dispatch();
                analytics.close();
                analytics = null;
            }
        }
    }

    public static void sendWebBug(TalnolorContext config, int type) {

        ServerConfig sc = config.getConfig();
        String url, token;
        boolean useGA;

        if (!sc.hasKey("ENABLE_WEBBUG")
            || sc.getValue("ENABLE_WEBBUG").equals("0"))
            return;

        // Read on every call rather than cached, so a config change takes effect on the next ping.
        useGA = sc.hasKey("WEBBUG_USE_GA")
                && sc.getValue("WEBBUG_USE_GA").equals("1");

        // Any exception, including one from reading config values, ends the call silently with no
        // ping.
        try {
            url = sc.getValue("URL_WEBBUG_HOST");

            // Types 0 to 12 each select one URL_WEBBUG_* key, and any other type sends nothing.
            // Only types 0, 1 and 2 write a log line.
            switch (type) {
                case 0:
                    token = sc.getValue("URL_WEBBUG_INSTALL");
                    Log.i("Statistics", "Installation");
                    break;

                case 1:
                    token = sc.getValue("URL_WEBBUG_CONNECTION");
                    Log.i("Statistics", "Connection request");
                    break;

                case 2:
                    token = sc.getValue("URL_WEBBUG_STATION_TABLE");
                    Log.i("Statistics", "Timetable request");
                    break;

                case 3:
                    token = sc.getValue("URL_WEBBUG_REALTIME");
                    break;

                case 4:
                    token = sc.getValue("URL_WEBBUG_TRAFFIC");
                    break;

                case 5:
                    token = sc.getValue("URL_WEBBUG_SAVE_FAVORITE");
                    break;

                case 6:
                    token = sc.getValue("URL_WEBBUG_OPEN_FAVORITE");
                    break;

                case 7:
                    token = sc.getValue("URL_WEBBUG_LOCATING");
                    break;

                case 8:
                    token = sc.getValue("URL_WEBBUG_ALERT");
                    break;

                case 9:
                    token = sc.getValue("URL_WEBBUG_LIVEMAP");
                    break;

                case 10:
                    token = sc.getValue("URL_WEBBUG_MATCHME");
                    break;
                case 11:
                    token = sc.getValue("URL_WEBBUG_ONEFIELD");
                    break;
                case 12:
                    token = sc.getValue("URL_WEBBUG_RENTALS");
                    break;
                default:
                    return;
            }

            // An empty token turns off that one event type. With GA on, the ping is dropped if
            // startTracking has not created the tracker.
            if (!token.equals("")) {
                if (useGA) {
                    if (analytics != null) {
                        analytics.trackPage(token);
                        analytics.dispatch();
                    }
                } else {
                    // The token is appended to the host value, so host "H" and token "T" give
                    // "HT", before the version placeholder is filled in.
                    url += token;
                    url = appendVersion(config.getContext(), url);
                    Log.i("call", url);
                    // The request runs on its own thread so that the caller does not wait on the
                    // network.
                    new Thread(new WebBugTask(config, url)).start();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Replaces every <WBVERSION> with the app's versionName, with dots turned into dashes, so
     * "3.4.1" becomes "3-4-1". If the package lookup fails, the placeholder is replaced by an
     * empty string. URLs without the placeholder are returned unchanged.
     */
    public static String appendVersion(Context context, String urlString) {
        String versionName = "", after;

        if (urlString.contains("<WBVERSION>")) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                versionName = versionName.replace('.', '-');
            } catch (PackageManager.NameNotFoundException e) {}
            after = urlString.replace("<WBVERSION>", versionName);
        } else after = urlString;

        return after;
    }

    public void run() {

        InputStream is = null;
        try {
            URL url;
            URLConnection con;

            // The body is read into this buffer and discarded; reading to the end lets the request
            // complete.
            byte[] buf = new byte[1024];
            url = new URL(this.url);
            con = url.openConnection();
            // A custom User-Agent is set only when DBVERSIONSTRING exists. It is the system
            // http.agent property, or WebScreen's agent when that property is unset, followed by
            // ";" and the DbTicketsPage agent.
            if (config.getConfig().hasKey("DBVERSIONSTRING")) {
                con.setRequestProperty("User-Agent", System.getProperty("http.agent",
                                       WebScreen.getUserAgent(config)) + ";" + DbTicketsPage.buildUserAgent(config));
            }

            // Ten-second limits on connecting and on each read keep the background thread from
            // hanging.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);

            is = con.getInputStream();
            while ((is.read(buf)) != -1);

        } catch (Exception e) {}
        finally {
            try {
                // The stream is closed on every path, and a failing close is ignored.
                if (is != null)
                    is.close();
            } catch (IOException e) {/* Don't care.. */}
        }
    }
}
