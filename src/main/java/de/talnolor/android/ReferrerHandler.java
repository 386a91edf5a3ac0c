package de.talnolor.android;

import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.AppContextProvider2;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.WebBugTask;

/**
 * Handles the install broadcast: keeps the referrer it carries and sends the installation hit.
 */
final class ReferrerHandler {
    private ReferrerHandler() {
    }

    static void handleReferrer(Context context, Intent intent) {
        AppContextProvider2 app = new AppContextProvider(context);
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            RecordStoreCache.open(app, "qixxittracking").putString("referrer", referrer);
        }
        WebBugTask.sendWebBug(app, 0);
    }
}
