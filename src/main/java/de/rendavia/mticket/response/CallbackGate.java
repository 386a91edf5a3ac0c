package de.rendavia.mticket.response;

import android.os.Build;

/**
 * Tells whether a drawable forwards its children's invalidation and scheduling to its own
 * callback, which the platform supports from API level 11.
 */
final class CallbackGate {
    private CallbackGate() {
    }

    static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
