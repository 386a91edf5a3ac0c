package de.rendavia.mticket.response;

/**
 * Takes the station the user chose for a location of a deep-link journey request (type 1 start,
 * 2 target, 700 + index a via) and resumes resolving the request.
 */
class ResolveCallback implements StationListener {

    private final TalnolorContext app;
    private final BaseScreenFragment screen;
    private final JourneyRequest request;
    private final boolean requestNow;

    ResolveCallback(TalnolorContext app, BaseScreenFragment screen, JourneyRequest request, boolean requestNow) {
        this.app = app;
        this.screen = screen;
        this.request = request;
        this.requestNow = requestNow;
    }

    @Override
    public void onStationChosen(LocationItem item, int type) {
        if (type == 1) {
            request.setStartLocation(item);
        } else if (type == 2) {
            request.setTargetLocation(item);
        } else if (type >= 700) {
            request.setViaLocation(type - 700, item);
        }
        DeepLinkHandler.resolveAndShow(app, screen, request, requestNow);
    }
}
