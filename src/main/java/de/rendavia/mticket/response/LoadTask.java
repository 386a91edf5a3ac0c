/*
 * Runs one location search for the adapter and reports its state through the adapter's selected
 * index: 2 while the request runs, 1 on success and 3 on error. Handled errors still populate an
 * empty result set and store a message text. cancel may come from another thread. It and finish
 * share the finished and cancelled flags under the task's lock, so for one cancel the DoneCallback
 * fires once, from whichever of the two runs second.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

class LoadTask
        implements Runnable {
    final LocationSearchAdapter controller;
    private String baseUrl;
    private TalnolorHttpClient client;
    private int savedState;
    private boolean finished;
    private volatile boolean cancelled;
    private DoneCallback doneListener;
    private boolean reportErrors;

    public LoadTask(LocationSearchAdapter adapter, String url, boolean reportErrorToEditfield) {
        this.controller = adapter;
        this.client = new TalnolorHttpClient(adapter.context);
        baseUrl = url;
        reportErrors = reportErrorToEditfield;
    }

    /**
     * If a cancel has arrived, this restores the index saved before the request and fires the
     * callback passed to cancel.
     */
    private void finish() {
        boolean wasCancelled;
        synchronized (this) {
            finished = true;
            wasCancelled = cancelled;
        }
        this.client.cancel();
        if (wasCancelled) {
            this.controller.setSelectedIndex(savedState);
            if (doneListener != null)
                this.doneListener.onDone();
        }
    }

    private void addParams(LocationItem requestItem) {
        if ((this.controller.allowedTypes != null) && (this.controller.allowedTypes.length == 1)) {
            requestItem.setType(this.controller.allowedTypes[0]);
        }
        // The source is set when filter text exists or when both range bounds differ from -1; a
        // single bound on its own is ignored.
        if ((this.controller.filterText != null) || ((this.controller.rangeStart != -1) && (this.controller.rangeEnd != -1))) {
            requestItem.setSource(this.controller.filterText, this.controller.rangeStart, this.controller.rangeEnd);
        }
    }

    @Override
    public void run() {
        this.controller.setSelectedIndex(0);
        this.controller.setLastText(null);
        this.controller.setSelectedValue(null);
        // Cancelled before the request: savedState still holds 0, matching the index just set.
        if (cancelled) {
            finish();
            return;
        }
        savedState = this.controller.getSelectedIndex();
        this.controller.setSelectedIndex(2);
        try {
            String url = getBaseUrl() + "?";
            LocationItem requestItem = new LocationItem(url);
            addParams(requestItem);
            requestItem.setStreet(this.controller.fixedPrefix);

            Vector matches = MapResultScreen.search(this.controller.context, this.client, requestItem);
            // Each cancel check exits through finish, which skips the result update and the final
            // filter call.
            if (cancelled) {
                finish();
                return;
            }

            this.controller.populateResults(matches, this.client, this.baseUrl);
            if (cancelled) {
                finish();
                return;
            }
            this.controller.setSelectedIndex(1);
            finish();
        } catch (RequestException requestException) {
            if (cancelled) {
                finish();
                return;
            }
            // The key is built from the error code, so code 5 gives INET_ERR_5.
            String infoKey = "INET_ERR_" + requestException.getErrorCode();
            String myInfo = TalnolorTexts.getText(infoKey);
            this.controller.setLastText(myInfo);
            this.controller.populateResults(new Vector(), this.client, this.baseUrl);

            this.controller.setSelectedIndex(3);
            finish();
        } catch (ServerException error) {
            if (cancelled) {
                finish();
                return;
            }
            if (reportErrors)
                this.controller.setSelectedValue(error.getErrorCode());

            String myInfo = "error" + error.getErrorCode();

            this.controller.setLastText(myInfo);
            this.controller.populateResults(new Vector(), this.client, this.baseUrl);
            this.controller.setSelectedIndex(3);
            finish();
        }
        // Reached after success or a handled error, and refilters the current search text against
        // the new results.
        this.controller.getFilter().filter(this.controller.searchText);
    }

    /**
     * May be called from another thread; if run has already finished, the callback fires here
     * instead of in finish.
     */
    public void cancel(DoneCallback doneListener) {
        boolean wasFinished;
        synchronized (this) {
            this.cancelled = true;
            this.doneListener = doneListener;
            wasFinished = this.finished;
        }
        this.client.cancel();
        if ((wasFinished) && (doneListener != null))
            doneListener.onDone();
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
