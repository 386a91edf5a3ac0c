/*
 * Fans tracking calls out to a process-wide static list of TrackingListener instances registered
 * through addTracker. dispatchSession maps a session switch to onStart or onStop, track routes
 * calls by TrackingType, and getTracker looks up a registered tracker by its runtime class.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TrackingManager {

    private static List<TrackingListener> trackers = new LinkedList<TrackingListener>();

    public static void addTracker(TrackingListener tracker) {
        // Null is ignored; a tracker added twice is called twice.
        if (tracker != null) {
            trackers.add(tracker);
        }
    }

    public static void dispatchSession(boolean on) {
        Iterator<TrackingListener> it = trackers.iterator();
        while (it.hasNext()) {
            TrackingListener tracker = it.next();
            if (on) {
                tracker.onStart();
            } else {
                tracker.onStop();
            }
        }
    }

    /**
     * Returns false when no tracker is registered; otherwise it returns true unless the default
     * branch is reached for a type other than EVENT or SCREEN.
     */
    public static boolean track(TrackingType type, String category, HashMap<String, Object> parameter) {

        boolean trackingSuccess = false;

        if (!trackers.isEmpty()) {// trace without any tracker -> skip all
            trackingSuccess = true;
            Iterator<TrackingListener> it = trackers.iterator();
            while (it.hasNext()) {
                TrackingListener tracker = it.next();
                switch (type) {
                    case EVENT:
                        tracker.onEvent(category, parameter);
                        break;

                    case SCREEN:
                        tracker.onScreen(category, parameter);
                        break;
                    default:
                        trackingSuccess = false;
                        break;
                }
            }
        }

        return trackingSuccess;
    }

    public static TrackingListener getTracker(Class<?> cls) {
        Iterator<TrackingListener> it = trackers.iterator();
        while (it.hasNext()) {
            TrackingListener l = it.next();
            // Classes must match exactly, so a subclass instance is not returned for its
            // superclass; the first registered match wins.
            if (l.getClass().equals(cls)) {
                return l;
            }
        }

        return null;
    }
}
