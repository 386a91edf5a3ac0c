/*
 * Runs as a started, unbound service that reloads the trip currently under guidance. Each start
 * initialises the cloud account if needed and reads the guidance cache. It then hands the trip to
 * its load method with a callback that carries the start id. The service also acts as a
 * TalnolorContext, supplying itself as context and the server config loaded in onCreate.
 */
package de.talnolor.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.GuidanceServiceCallback;
import de.rendavia.mticket.response.GuidanceState;
import de.rendavia.mticket.response.CloudException;
import de.rendavia.mticket.response.ServerConfig;
import de.rendavia.mticket.response.Trip;
import de.talnolor.main.TalnolorApp;

/**
 * Reloads the guided connection in the background and serves as its own TalnolorContext,
 * without a UI.
 */
public class TalnolorGuidanceService extends Service implements TalnolorContext {

    private ServerConfig guidanceManager;

    @Override
    public void onCreate() {
        // getConfig returns this value, so it is null if asked for before onCreate.
        guidanceManager = ServerConfig.load(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        processGuidance(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processGuidance(intent, startId);
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent. processGuidance tolerates that because it never reads the intent.
        return START_STICKY;
    }

    /**
     * Reloads the connection of the current guidance, if there is one.
     */
    protected void processGuidance(Intent intent, int startId) {
        try {
            if (!CloudAccount.isInitialized()) {
                CloudAccount.initialize(this, new CachedJsonData(this));
            }

            GuidanceState guidance = CloudAccount.getCache();
            // The guidance flag alone is not enough; a null connection skips the reload.
            if (guidance.hasGuidance()
                    && guidance.getConnection(this) != null) {
                Trip trip = guidance.getConnection(this);

                // Passes startId into the callback so the reload result is tied to this start
                // request.
                trip.load(new GuidanceServiceCallback(this, startId), this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (CloudException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public TalnolorApp getApp() {
        // A service has no TalnolorApp, so callers that need one fail here.
        throw new UnsupportedOperationException("No UI Context");
    }

    @Override
    public ServerConfig getConfig() {
        return guidanceManager;
    }

}
