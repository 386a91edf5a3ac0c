package de.rendavia.mticket.response;

/**
 * A request of a {@link ConnectionClient} that waits to be delivered to its listener once the
 * client is connected.
 */
public abstract class PendingRequest<L> {

    private final ConnectionClient client;
    private L listener;

    protected PendingRequest(ConnectionClient client, L listener) {
        this.client = client;
        this.listener = listener;
        synchronized (client.pendingRequests) {
            client.pendingRequests.add(this);
        }
    }

    /**
     * Hands the result to the listener.
     */
    protected abstract void deliver(L listener);

    /**
     * Delivers unless the listener was cleared, then unregisters.
     */
    void deliver() {
        L target;
        synchronized (this) {
            target = listener;
        }
        if (target != null) {
            deliver(target);
        }
        unregister();
    }

    synchronized void clearListener() {
        listener = null;
    }

    void unregister() {
        synchronized (client.pendingRequests) {
            client.pendingRequests.remove(this);
        }
    }
}
