package de.rendavia.mticket.response;

import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of a bound service. {@link ConnectionHandler} updates its state and delivers its pending
 * requests on the client's looper.
 */
public class ConnectionClient {

    static final int DISCONNECTED = 1;
    static final int CONNECTING = 2;
    static final int CONNECTED = 3;

    /**
     * Told when the connection fails or is suspended.
     */
    public interface Listener {
        void onConnectionFailed(ConnectionResult result);

        void onConnectionSuspended(int cause);
    }

    final Listener listener;

    /**
     * The bound service, null while not connected.
     */
    IInterface service;

    final List<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

    private int state = DISCONNECTED;

    public ConnectionClient(Listener listener) {
        this.listener = listener;
    }

    synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    synchronized void setConnectionState(int state) {
        this.state = state;
    }
}
