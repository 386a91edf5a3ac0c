package com.adjust.sdk;

import android.app.Activity;

/**
 * Stand-in for the install attribution library. No attribution server is reached, so sessions
 * are reported nowhere.
 */
public class Adjust {

    /**
     * A session starts with the resumed activity.
     */
    public static void onResume(Activity activity) {
    }

    /**
     * The session pauses.
     */
    public static void onPause() {
    }
}
