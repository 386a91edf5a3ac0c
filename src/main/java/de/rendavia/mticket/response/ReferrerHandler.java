package de.rendavia.mticket.response;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the install broadcast: keeps the referrer it carries and sends the installation hit.
 */
public final class ReferrerHandler {
    private ReferrerHandler() {
    }

    public static void handleReferrer(Context context, Intent intent) {
        AppContextProvider2 app = new AppContextProvider(context);
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            RecordStoreCache.open(app, "qixxittracking").putString("referrer", referrer);
        }
        WebBugTask.sendWebBug(app, 0);
    }
}
