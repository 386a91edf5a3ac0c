package de.rendavia.mticket.response;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the install broadcast: sends the installation hit.
 */
public final class ReferrerHandler {
    private ReferrerHandler() {
    }

    public static void handleReferrer(Context context, Intent intent) {
        WebBugTask.sendWebBug(new AppContextProvider(context), 0);
    }
}
