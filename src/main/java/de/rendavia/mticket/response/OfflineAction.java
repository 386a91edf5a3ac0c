package de.rendavia.mticket.response;

/**
 * Opens the request's stored offline results in place of the online search.
 */
class OfflineAction implements Runnable {
    final ConnectionOverview owner;
    final JourneyRequest request;

    OfflineAction(ConnectionOverview owner, JourneyRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        ConnectionSearchTask.openConnection(owner.talnolorContext, request, owner.parentScreen);
    }
}
