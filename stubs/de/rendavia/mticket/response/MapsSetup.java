package de.rendavia.mticket.response;

import android.content.Context;

/**
 * Stand-in for the map engine's initializer. The stand-in map runs in memory and needs no
 * services, so only a missing context fails.
 */
public class MapsSetup {

    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
    }
}
