/*
 * Callbacks of one tracker: TrackingManager calls onEvent or onScreen for each tracked type, and
 * onStart or onStop for each session switch.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;

public interface TrackingListener {
    boolean isTracking();

    void onScreen(String name, HashMap<String, Object> parameter);

    void onEvent(String category, HashMap<String, Object> parameter);

    void onSessionChanged(boolean sessionValue);

    void onStart();

    void onStop();
}
