package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.ServerConfig;
import de.talnolor.main.TalnolorApp;

/**
 * Stand-in for the push library's base receiver: a service that gets the push broadcasts, which
 * C2DMBroadcastReceiver hands on, and passes each to the app's callbacks on a worker thread. It
 * keeps the registration id it is handed. No push server is reached from here.
 */
public abstract class C2DMBaseReceiver extends IntentService implements TalnolorContext {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private ServerConfig config;

    public C2DMBaseReceiver() {
        super("C2DMBaseReceiver");
    }

    /**
     * A registration result carries "error", "unregistered" or "registration_id".
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onError(this, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(this);
            } else if (intent.getStringExtra("registration_id") != null) {
                getSharedPreferences("c2dm", MODE_PRIVATE).edit()
                        .putString("registration_id", intent.getStringExtra("registration_id")).commit();
                onRegistered(this, intent.getStringExtra("registration_id"));
            }
        }
    }

    /**
     * The id of the last registration, "" before the first.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("c2dm", MODE_PRIVATE).getString("registration_id", "");
    }

    /**
     * A push message came in.
     */
    protected abstract void onMessage(Context context, Intent intent);

    /**
     * The registration failed with the given error id.
     */
    protected abstract void onError(Context context, String errorId);

    /**
     * Registered with a new token.
     */
    protected abstract void onRegistered(Context context, String registrationId);

    /**
     * Unregistered.
     */
    protected abstract void onUnregistered(Context context);

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ServerConfig getConfig() {
        if (config == null) {
            config = ServerConfig.load(this);
        }
        return config;
    }

    @Override
    public TalnolorApp getApp() {
        // A service has no TalnolorApp, so callers that need one fail here.
        throw new UnsupportedOperationException("No UI Context");
    }
}
