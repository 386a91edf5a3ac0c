package de.rendavia.mticket.response;

/**
 * Puts any errors that come our way to the given result sink.
 */
final class RequestCallbackWithHelper implements ChannelResponseListener {
    final TalnolorContext activity;
    final ErrorItemsListener resultCallback;

    /**
     * Constructor.
     */
    RequestCallbackWithHelper(TalnolorContext activity, ErrorItemsListener resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        // Each callback owns one HTTP client, returned by getRequest.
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

    @Override
    public void onException(RequestException exception) {
        // Exceptions reach the result sink unchanged.
        resultCallback.onError(exception);
    }

    @Override
    public void onError(int code, String message) {
        // Error messages are wrapped in a RuntimeException; the numeric code is dropped.
        resultCallback.onError(new RuntimeException(message));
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
