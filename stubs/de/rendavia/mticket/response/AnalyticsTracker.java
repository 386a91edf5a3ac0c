package de.rendavia.mticket.response;

import java.util.HashMap;

/**
 * Stand-in for the analytics library's tracking calls. Nothing is sent: while collecting is on,
 * each hit is handed to the local tracker, which matches it against the in-app messages.
 */
final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    static void trackEvent(String event, HashMap<String, Object> params) {
        track(event, params);
    }

    static void trackScreen(String screen, HashMap<String, Object> params) {
        track(screen, params);
    }

    private static void track(String name, HashMap<String, Object> params) {
        if (!Config.isDisabled()) {
            Config.log("Analytics - %s %s", name, params);
            Tracker.submitEvent(params, null);
        }
    }
}
