package de.rendavia.mticket.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the page-view tracker and media controller of an analytics library. Page views
 * are queued while tracking is started and enabled, and a dispatch empties the queue without
 * sending it anywhere. No media engine is there, so playing completes at once.
 */
final class Analytics {
    final Handler handler = new Handler(Looper.getMainLooper());
    StreamProgressListener progressListener;
    private final List<String> pendingPages = new ArrayList<String>();
    private String account;
    private boolean enabled;

    static Analytics create() {
        return new Analytics();
    }

    void start(String accountName, Context context) {
        account = accountName;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    synchronized void trackPage(String page) {
        if (account != null && enabled) {
            pendingPages.add(page);
        }
    }

    synchronized void dispatch() {
        pendingPages.clear();
    }

    synchronized void close() {
        pendingPages.clear();
        account = null;
    }

    void play() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleComplete();
            }
        });
    }

    void handleComplete() {
        if (progressListener != null) {
            progressListener.onComplete();
        }
    }
}
