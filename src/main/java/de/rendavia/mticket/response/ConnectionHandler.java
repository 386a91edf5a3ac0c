/*
 * Runs ConnectionClient callbacks on the given looper. Codes 1 and 2 carry a PendingRequest, which
 * is delivered if the client is in the matching state and dropped otherwise. Code 3 reports a
 * connection failure and code 4 a suspension, both with an int code from msg.obj.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionHandler extends Handler 
{
    final ConnectionClient client;

    /**
     * 
     * @param gmssClient the client
     * @param looper the looper
     */
    public ConnectionHandler(final ConnectionClient gmssClient, final Looper looper) 
    {
        super(looper);
        this.client = gmssClient;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) 
    {
        // A code 1 request is dropped unless the client is still connecting. Dropping clears its
        // listener and unregisters it, so it never delivers.
        if (msg.what == 1 && !this.client.isConnecting()) 
        {
            final PendingRequest pendingcallback = (PendingRequest) msg.obj;
            pendingcallback.clearListener();
            pendingcallback.unregister();
        } 
        else if (msg.what == 3) 
        {
            this.client.listener.onConnectionFailed(new ConnectionResult(((Integer) msg.obj).intValue(), null));
        } 
        else if (msg.what == 4) 
        {
            // State and service are reset before the listener is called, so the listener already
            // sees the suspended client.
            this.client.setConnectionState(1);
            this.client.service = null;
            this.client.listener.onConnectionSuspended(((Integer) msg.obj).intValue());
        } 
        else if (msg.what == 2 && !this.client.isConnected()) 
        {
            // A code 2 request is dropped unless the client is connected.
            final PendingRequest pendingRequest = (PendingRequest) msg.obj;
            pendingRequest.clearListener();
            pendingRequest.unregister();
        } 
        else if (msg.what == 2 || msg.what == 1) 
        {
            ((PendingRequest) msg.obj).deliver();
        } 
        else
        {
            // Reached only by codes other than 1 to 4.
            Log.wtf("GmsClient", "Don't know how to handle this message.");
        }
    }
}
