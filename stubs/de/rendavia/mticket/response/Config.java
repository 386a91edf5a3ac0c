package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the analytics library's static configuration. No analytics server is reached:
 * collecting only switches a flag, and the library's work runs on two local single-thread
 * executors.
 */
final class Config {
    private static final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    private static final Map<String, Object> parameters = new HashMap<String, Object>();
    private static Context context;
    private static boolean debugLogging;
    private static boolean collecting;

    private Config() {
    }

    static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    static void resumeCollecting() {
        collecting = true;
    }

    static void pauseCollecting() {
        collecting = false;
    }

    /**
     * Disabled while collecting is paused or no context was set.
     */
    static synchronized boolean isDisabled() {
        return !collecting || context == null;
    }

    /**
     * The context set last, when it is an activity.
     */
    static synchronized Activity getActivity() throws NoActivityException {
        if (!(context instanceof Activity)) {
            throw new NoActivityException("No activity to show the message on");
        }
        return (Activity) context;
    }

    static Executor getEventExecutor() {
        return eventExecutor;
    }

    static Executor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * The global values every tracked page and event carries.
     */
    static Map<String, Object> getParameters() {
        return parameters;
    }

    static void log(String format, Object... args) {
        if (debugLogging) {
            Log.d("Analytics", String.format(format, args));
        }
    }

    static void logError(String format, Object... args) {
        Log.e("Analytics", String.format(format, args));
    }
}
