/*
 * Looks up connections from the device's current position to an ad's destination on a worker
 * thread, stores them on the ad and asks the owning view to redraw. run builds a route from the
 * ad, replaces its start with a current-location item, fetches connection data and wraps it in a
 * schedule and a connection list. Most listener callbacks have empty bodies. isCancelled always
 * reports false, and getRequest returns the HTTP client made in the constructor.
 */
package de.rendavia.mticket.response;

class AdConnectionLoader implements ChannelResponseListener, Runnable {
    final ConnectionAdView owner;

    private TalnolorContext context;
    private AdItem adItem;
    private TalnolorHttpClient locationProvider;

    public AdConnectionLoader(ConnectionAdView owner, TalnolorContext context, AdItem item) {
        this.owner = owner;
        this.context = context;
        this.adItem = item;
        this.locationProvider = new TalnolorHttpClient(this.context);
    }

    @Override
    public void run() {
        JourneyRequest route = adItem.toRoute();

        DateTimeUtil date = new DateTimeUtil();

        LocationTracker tracker = LocationTracker.getInstance(this.context);
        // A reading of 0/0 is treated as no fix yet, so the last known location is requested
        // before the coordinates are read below.
        if (tracker.getLatitude() == 0 && tracker.getLongitude() == 0) {
            tracker.requestLastKnownLocation();
        }

        LocationItem current = new LocationItem(TalnolorTexts.getText("LOC_CURRENT"), tracker.getLongitude(), tracker.getLatitude());
        current.setFavorite(true);
        route.setStartLocation(current);

        // This loader is passed as the listener. On a null result nothing is stored and the view
        // is not refreshed, so the next refreshAds call starts another loader for the same ad.
        ResourceFile rmc = ConnectionSearchTask.fetchConnections(this.context, this, route, date);
        if (rmc != null) {
            ServiceDaysSchedule schedule = new ServiceDaysSchedule(route, rmc, date);
            schedule.supportsDate(date);

            ConnectionList list = new ConnectionList(route, schedule, null, null);
            adItem.setConnections(list);
            owner.refreshAds();
        }
    }

    @Override
    public void onError(int errorCode, String errorText) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public TalnolorHttpClient getRequest() {
        return locationProvider;
    }

    @Override
    public void onData(byte[] data) {
    }

    @Override
    public void setMessage(String message) {
    }

    @Override
    public void onException(RequestException e) {
    }
}
