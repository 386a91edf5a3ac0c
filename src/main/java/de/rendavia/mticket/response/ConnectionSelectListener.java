package de.rendavia.mticket.response;

/**
 * Work of the wait screen when the search runs offline: opens the stored results of the request.
 */
class ConnectionSelectListener implements Runnable {
    private final TalnolorContext context;
    private final JourneyRequest request;
    private final BaseScreenFragment viewContext;

    ConnectionSelectListener(TalnolorContext context, JourneyRequest request, BaseScreenFragment viewContext) {
        this.context = context;
        this.request = request;
        this.viewContext = viewContext;
    }

    @Override
    public void run() {
        ConnectionSearchTask.openConnection(context, request, viewContext);
    }
}
