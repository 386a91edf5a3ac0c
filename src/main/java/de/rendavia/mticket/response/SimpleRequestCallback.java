package de.rendavia.mticket.response;

/**
 * A request callback that ignores all events and holds its own HTTP client.
 */
final class SimpleRequestCallback implements ChannelResponseListener {
    final TalnolorContext activity;

    /**
     * Constructor.
     */
    SimpleRequestCallback(TalnolorContext activity) {
        this.activity = activity;
        // Holds its own HTTP client; status, data and error callbacks are all dropped.
        requestStore = new TalnolorHttpClient(activity);
    }

    @Override
    public void setMessage(String message) {
        // ignored
    }

    @Override
    public boolean isCancelled() {
        // Never reports cancellation.
        return false;
    }

    @Override
    public void onData(byte[] data) {
        // ignored

    }

    /**
     * Failures are reported nowhere; callers get no signal.
     */
    @Override
    public void onException(RequestException exception) {
        // ignored
    }

    @Override
    public void onError(int code, String message) {
        // ignored
    }

    /**
     * Reference to HTTP client requests.
     */
    private TalnolorHttpClient requestStore;

    @Override
    public TalnolorHttpClient getRequest() {
        return requestStore;
    }
}
