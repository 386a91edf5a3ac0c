package de.rendavia.mticket.response;

/**
 * Runs on the UI thread and opens the list of stations near a location. The chosen station goes
 * to the listener with the request code.
 */
class StationChoiceTask implements Runnable {
    private final TalnolorContext app;
    private final BaseScreenFragment returnScreen;
    private final StationListener listener;
    private final int requestCode;
    private final LocationItem location;

    StationChoiceTask(TalnolorContext app, BaseScreenFragment returnScreen, StationListener listener, int requestCode,
                      LocationItem location) {
        this.app = app;
        this.returnScreen = returnScreen;
        this.listener = listener;
        this.requestCode = requestCode;
        this.location = location;
    }

    @Override
    public void run() {
        app.getApp().pushPageOnCurrentStack(new MapResultScreen(app, location, listener, requestCode, returnScreen), returnScreen, 7);
    }
}
