package de.rendavia.mticket.response;

/**
 * Opens the guidance view (mode 4) of the trip whose guidance is still running.
 */
class ResumeGuidanceTask implements Runnable {
    private final TalnolorContext app;
    private final JourneyRequest request;
    private final Trip connection;

    ResumeGuidanceTask(TalnolorContext app, JourneyRequest request, Trip connection) {
        this.app = app;
        this.request = request;
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection != null && request != null) {
            app.getApp().pushPageOnCurrentStack(new ConnectionDetailsFragment(app, connection, null, request, 4), null, 7);
        }
    }
}
