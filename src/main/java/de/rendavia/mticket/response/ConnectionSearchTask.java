/*
 * Runs connection, departure and train searches for one or more JourneyRequest objects and opens
 * the matching result screens, dialogs or retries. Each constructor stores the request state and
 * calls startRequest, which finds or builds a wait holder and passes this instance to it as
 * listener. run resolves stations, optionally prefetches p2w data for each journey, and then
 * either shows results from the server configured under URL_TALNOLOR_SERVER or falls back to sync
 * and validity messages. Retries and station choices never resume an instance; they build a new
 * ConnectionSearchTask over the same journeys Vector, whose JourneyRequest objects are changed in
 * place. The static methods build request URLs, fetch and screen ResourceFile results, choose
 * online or offline search in searchConnections, show cached data in openConnection and turn a
 * spec string into a JourneyRequest.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements StationListener so station pickers opened during resolution can hand the chosen
 * station back through onStationChosen, and Runnable, whose run performs the search; startRequest
 * passes the instance itself to startWait or to the progress dialog.
 */
public final class ConnectionSearchTask
implements StationListener, Runnable {
    /**
     * Set only through the retry constructors and carried over by onStationChosen; when true,
     * server error 5 in the prefetch and error class 100 code 8 in the online search show an error
     * instead of starting another by-name retry.
     */
    private boolean skipRetry = false;
    private TalnolorContext context;
    /**
     * Screen stack name used as screen id for station pickers, sync pages and retry callbacks. The
     * single-journey constructor takes it from the current stack; startRequest overwrites it with
     * "departure", "connection" or "trainsearch" when it builds a holder, and the Vector
     * constructors otherwise leave it null.
     */
    private String type;
    private BaseScreenFragment viewContext;
    private String products;
    /**
     * 20 when searchConnections starts the search, -10 or -20 when startSearch does. Only 20
     * enables the online connection search and departure list in run, and any non-zero value is
     * sent as the URL_P2W_KEY_OTH parameter when that key is configured.
     */
    private int requestType;
    /**
     * Sent as the URL_P2W_KEY_SPMO parameter: 1 from the single-journey constructor, 2 when
     * searchConnections searches via today's plan, and 2 or 1 from startSearch. Retries and
     * station choices pass it on unchanged.
     */
    private int sequenceNo;
    /**
     * Wait holder for the whole search: run and resolveStation poll its isCancelled between steps
     * and fetch through its getRequest client. startRequest assigns it in both of its branches,
     * replacing whatever a constructor stored.
     */
    private RequestHolder request;
    /**
     * JourneyRequest elements; run changes them in place with resolved or by-name stations and
     * hands the same Vector to any follow-up instance.
     */
    private Vector journeys;

    /**
     * Single-journey constructor: wraps the journey in a new Vector and starts with sequence
     * number 1 and skipRetry false.
     */
    private ConnectionSearchTask(TalnolorContext app_, SearchScreen request_, JourneyRequest journey_, BaseScreenFragment viewContext_, int requestType_) {
        this.context = app_;
        // Read before startRequest, which may overwrite it with a fixed screen id.
        this.type = this.context.getApp().getCurrentStackName();
        this.viewContext = viewContext_;
        this.products = journey_.getProducts();
        this.requestType = requestType_;
        this.sequenceNo = 1;
        this.request = request_;
        this.journeys = new Vector();
        this.journeys.addElement(journey_);
        // Called last because startRequest reads journeys, viewContext and context, all set above.
        this.startRequest(request_);
    }

    /**
     * Full Vector constructor used by retries, station choices and the plan-for-today path; type
     * is not set here, so it stays null unless startRequest builds a holder.
     */
    private ConnectionSearchTask(TalnolorContext app_, SearchScreen request_, Vector journeys_, BaseScreenFragment viewContext_, int requestType_, int sequenceNo_, boolean skipRetry_) {
        this.context = app_;
        this.viewContext = viewContext_;
        this.journeys = journeys_;
        this.requestType = requestType_;
        this.sequenceNo = sequenceNo_;
        this.skipRetry = skipRetry_;
        this.startRequest(request_);
    }

    private ConnectionSearchTask(TalnolorContext app_, SearchScreen request_, Vector journeys_, BaseScreenFragment viewContext_, int requestType_, int sequenceNo_) {
        this(app_, request_, journeys_, viewContext_, requestType_, sequenceNo_, false);
    }

    /**
     * Passes a null holder, so startRequest builds a hidden result screen for a single journey or
     * pushes a progress dialog; used by retries that need a fresh holder.
     */
    private ConnectionSearchTask(TalnolorContext app_, Vector journeys_, BaseScreenFragment viewContext_, int requestType_, int sequenceNo_, boolean skipRetry_) {
        this(app_, null, journeys_, viewContext_, requestType_, sequenceNo_, skipRetry_);
    }

    /**
     * Used by startSearch and by the dummy-start follow-up in run; skipRetry starts false.
     */
    private ConnectionSearchTask(TalnolorContext app_, Vector journeys_, BaseScreenFragment viewContext_, int requestType_, int sequenceNo_) {
        this(app_, null, journeys_, viewContext_, requestType_, sequenceNo_, false);
    }

    /**
     * Decides where progress is shown. A single journey whose server type is not 1 and that has no
     * holder gets a result screen built only to obtain its SearchScreen input holder; for example
     * request type 1 builds a ConnectionListScreen, takes its departure input and sets type to
     * "departure". Several journeys, server type 1, or a request type other than 0, 1 or 2 leave
     * the holder null, so an AbortableProgressDialog is pushed instead.
     */
    private void startRequest(SearchScreen existingRequest) {
        if (this.journeys.size() == 1 && ((JourneyRequest) this.journeys.elementAt(0)).getServerType() != 1 && existingRequest == null) {
            ConnectionList cl;
            JourneyRequest jr_ = (JourneyRequest) this.journeys.firstElement();
            if (jr_.getRequestType() == 1) {
                cl = new ConnectionList(jr_, null, null, null);
                ConnectionListScreen cls_ = new ConnectionListScreen(this.context, cl, this.viewContext);
                this.type = "departure";
                cls_.onTimeSelected(new DateTime());
                existingRequest = cls_.getDepartureInput();
            } else if (jr_.getRequestType() == 0) {
                cl = new ConnectionList(jr_, null, null, null);
                ConnectionOverview co = new ConnectionOverview(this.context, cl, this.viewContext);
                this.type = "connection";
                co.selectTime(new DateTime());
                existingRequest = co.getConnectionAlert();
            } else if (jr_.getRequestType() == 2) {
                cl = new ConnectionList(jr_, null, null, null);
                TrainSearchResults tsr = new TrainSearchResults(this.context, cl, this.viewContext);
                this.type = "trainsearch";
                existingRequest = tsr.getInputItem();
            }
        }
        // An existing or newly obtained holder gets the wait text key and this instance as
        // listener; the request field now refers to it for cancellation checks.
        if (existingRequest != null) {
            this.request = existingRequest;
            existingRequest.startWait(TalnolorTexts.getText("CP2W_ASK_INET"), this, this.viewContext, true);
        } else {
            // The dialog itself becomes the request holder, and its retry callback returns to
            // viewContext.
            this.request = new AbortableProgressDialog(this.context, TalnolorTexts.getText("CP2W_ASK_INET"), this, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0);
            this.context.getApp().pushDialog((AbstractDialogHolder) (AbortableProgressDialog) this.request);
        }
    }

    /**
     * Does the search work after startRequest: station resolution for a single journey, an
     * optional p2w prefetch over all journeys, then one result path picked by the journey's
     * request type, the requestType field and the configuration.
     */
    @Override
    public void run() {
        JourneyRequest jr_ = null;
        if (this.journeys.size() == 1) {
            jr_ = (JourneyRequest) this.journeys.firstElement();
            // True means some station is still unresolved; when a picker screen was opened, the
            // user's choice comes back through onStationChosen, which starts a new instance.
            if (this.resolveStations(jr_)) {
                return;
            }
            // Journeys built by parseJourney start at "-DummyStart-" and are not stored as
            // favourites, nor are journeys that already carry a favourite key.
            if (jr_.getFavoriteKey() == null && !jr_.getStartLocation().getName().equals("-DummyStart-")) {
                FavoritesPage.storeFavoriteConnection(this.context, jr_);
            }
        }
        // A cancelled holder ends the search here without any dialog.
        if (!this.request.isCancelled()) {
            boolean skipP2w = false;
            DateTime validityDate = null;
            int queryCounter = Integer.MAX_VALUE;

            // jr_ is non-null only when there is exactly one journey, so the prefetch loop runs
            // for several journeys or for a single journey whose p2w mode is not 0 that allows
            // prefetch, and only when connection p2w is configured.
            if (this.context.getConfig().hasP2wServer() && (jr_ == null || jr_.getServerType() != 0 && jr_.isSimpleRoute())) {
                // The loop reuses jr_, so once it completes jr_ refers to the last journey in the
                // Vector, and the code below works on that one.
                for (Enumeration e = this.journeys.elements(); e.hasMoreElements(); ) {
                    jr_ = (JourneyRequest) e.nextElement();
                    // && binds tighter than ||, so a journey is skipped when it is a connection
                    // request with an offline plan, a connection request with no p2w server, or a
                    // departure request with no departure p2w configured.
                    if (OfflinePlanManager.isOfflineAvailable(this.context, jr_) && jr_.getRequestType() == 0 || jr_.getRequestType() == 0 && !this.context.getConfig().hasP2wServer() || jr_.getRequestType() == 1 && !this.context.getConfig().hasDepartureP2w())
                        continue;
                    // Already-synced data is not fetched again. skipP2w sends it through
                    // TalnolorSyncScreen.runSync further down instead.
                    if (TalnolorSyncScreen.isSynced(this.context, jr_)) {
                        skipP2w = true;
                        continue;
                    }
                    // search-on-trip requests are not prefetched
                    if (jr_.isSotRequest()) {
                        continue;
                    }

                    // The URL is built before the cancellation check; buildRequestUrl covers
                    // request types 0 and 1.
                    UrlBuilder ub = this.buildRequestUrl(jr_);
                    if (this.request.isCancelled()) {
                        return;
                    }
                    byte[] response;
                    try {
                        // Fetched through the holder's client with the language applied by
                        // UrlBuilder.applyLanguage.
                        response = this.request.getRequest().fetch(UrlBuilder.applyLanguage(this.context, ub.toUrl()));
                    } catch (RequestException e_) {
                        if (this.request.isCancelled()) {
                            return;
                        }
                        // A failed fetch after cancellation returns silently; otherwise the
                        // exception builds its own error dialog with a retry back to viewContext,
                        // and the remaining journeys are not fetched.
                        this.context.getApp().pushDialog(e_.createErrorDialog(this.context, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0));
                        return;
                    }
                    if (this.request.isCancelled()) {
                        return;
                    }
                    DateTime newValidityDate = null;
                    // The body is parsed as key/value fields, and only a body with both "time" and
                    // "url" counts as valid; a body with "error" but no "url" goes to the error
                    // path below.
                    Hashtable responseFields = StringUtils.parseConfig(response);
                    String newRequestUrl = null;
                    boolean responseOK = false;
                    if (responseFields != null) {
                        if (responseFields.containsKey("time") && responseFields.containsKey("url")) {
                            String timeString = (String) responseFields.get("time");
                            newRequestUrl = (String) responseFields.get("url");
                            newValidityDate = DateTime.parse(timeString);
                            responseOK = true;
                            if (responseFields.containsKey("q")) {
                                try {
                                    queryCounter = Math.min(queryCounter, Integer.parseInt((String) responseFields.get("q")));
                                }
                                catch (Exception dE) {
                                }
                            }
                        }
                    }
                    if (this.request.isCancelled()) {
                        return;
                    }
                    // Error path: the title and message start as the generic HTTP caption and
                    // server message keys and are refined below from an "error" code, an HTML
                    // title or DOCTYPE, and errortext.
                    if (!responseOK) {
                        String dialogTitle = TalnolorTexts.getText("CP2W_CAP_ERR_HTTP");
                        String msg = TalnolorTexts.getText("CP2W_ERR_SRV");
                        if (responseFields != null && responseFields.containsKey("error")) {
                            // The error field must be numeric; code 10 asks for an update, and
                            // code 5 triggers the by-name retry while skipRetry is false.
                            int errorCode = Integer.parseInt((String) responseFields.get("error"));
                            if (errorCode == 10) {
                                UpdateAskListener.showUpdateAsk(this.context, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0);
                                return;
                            }
                            if (errorCode == 5 && !this.skipRetry) {
                                // retry once with the stations searched by name
                                if (this.journeys.size() != 1) {
                                    // With several journeys this journey is skipped without a
                                    // dialog, and the loop goes on to the next one.
                                    continue;
                                }
                                // Each location is replaced by a new item holding only its name
                                // with search-by-name set, and the old item is saved to
                                // StationRegistry first. Connection requests also rename the
                                // target and every filled via slot; other requests rename only the
                                // start and the first possible destination, both given type 1.
                                LocationItem newFrom = new LocationItem(jr_.getStartLocation().getName());
                                newFrom.setSearchByName(true);
                                StationRegistry.saveStation(this.context, jr_.getStartLocation());
                                if (jr_.getRequestType() == 0) {
                                    LocationItem newTo = new LocationItem(jr_.getTargetLocation().getName());
                                    newTo.setSearchByName(true);
                                    StationRegistry.saveStation(this.context, jr_.getTargetLocation());
                                    jr_.setTargetLocation(newTo);
                                    int i = 0;
                                    while (i < ConnectionRequestForm.viaCount) {
                                        if (jr_.getViaLocation(i) != null) {
                                            LocationItem newVia = new LocationItem(jr_.getViaLocation(i).getName());
                                            newVia.setSearchByName(true);
                                            newVia.setType(1);
                                            StationRegistry.saveStation(this.context, jr_.getViaLocation(i));
                                            jr_.setViaLocation(i, newVia);
                                        }
                                        ++i;
                                    }
                                } else {
                                    LocationItem newTo;
                                    newFrom.setType(1);
                                    // Only the first possible destination is renamed, and the
                                    // array is replaced by a one-element array, dropping any
                                    // others.
                                    if (jr_.getPossibleDestinations() != null && jr_.getPossibleDestinations()[0] != null) {
                                        newTo = new LocationItem(jr_.getPossibleDestinations()[0].getName());
                                        newTo.setType(1);
                                        newTo.setSearchByName(true);
                                        StationRegistry.saveStation(this.context, jr_.getPossibleDestinations()[0]);
                                        jr_.setPossibleDestinations(new LocationItem[]{newTo});
                                    }
                                }
                                // The start is replaced last, after its old item was saved above.
                                jr_.setStartLocation(newFrom);
                                // A SearchScreen holder is handed to the retry so its wait display
                                // is reused; other holders are dropped and the new instance builds
                                // its own in startRequest.
                                if (this.request instanceof SearchScreen) {
                                    new ConnectionSearchTask(this.context, (SearchScreen) this.request, this.journeys, this.viewContext, this.requestType, this.sequenceNo, true);
                                    return;
                                }
                                new ConnectionSearchTask(this.context, this.journeys, this.viewContext, this.requestType, this.sequenceNo, true);
                                return;
                            }
                            // Non-zero codes pick a message key by number; for example, 3 becomes
                            // "TALNOLOR_SERVER_ERROR_3". Code 0 keeps the generic server message.
                            if (errorCode != 0) {
                                msg = TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_" + errorCode);
                            }
                        } else {
                            String s_;
                            // With no error code, the raw body is searched for an HTML title. The
                            // search uses an upper-case copy but the substring comes from the
                            // original text, so for "<html><title>Bad Gateway</title>" start
                            // points at "<title>", start + 7 skips its seven characters, and "Bad
                            // Gateway" is appended to the HTTP error key text.
                            if (response != null) {
                                s_ = StringUtils.bytesToString(response);
                                String s2_ = s_.toUpperCase();
                                int start = s2_.indexOf("<TITLE>");
                                int end = s2_.indexOf("</TITLE>");
                                if (start >= 0 && end >= start) {
                                    msg = TalnolorTexts.getText("CP2W_ERR_HTTP") + " " + s_.substring(start + 7, end);
                                } else {
                                    // Without a usable title, the text between "<!DOCTYPE " and
                                    // "PUBLIC" is used; with neither, the message stays the
                                    // generic server text.
                                    start = s2_.indexOf("<!DOCTYPE ");
                                    // When start is -1 the search starts from 0. The start >= 0 test
                                    // below rejects that case. 10 is the length of "<!DOCTYPE ".
                                    end = s2_.indexOf("PUBLIC", start);
                                    if (start >= 0 && end >= start) {
                                        msg = TalnolorTexts.getText("CP2W_ERR_HTTP") + " " + s_.substring(start + 10, end);
                                    }
                                }
                            }
                        }
                        // Any errortext field is appended on its own line after whichever message
                        // was chosen.
                        if (responseFields != null && responseFields.containsKey("errortext")) {
                            msg = msg + "\n" + (String) responseFields.get("errortext");
                        }
                        // The error dialog ends the whole search, so later journeys are not
                        // prefetched.
                        this.context.getApp().pushDialog(new MessageDialog(this.context, dialogTitle, msg, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0));
                        return;
                    }
                    // Records the returned URL and validity for this journey, then keeps the
                    // latest validity across journeys; for journeys valid up to timestamps 100 and
                    // 250, validityDate ends as the one with 250.
                    TalnolorSyncScreen.recordConnection(this.context, jr_, newRequestUrl, newValidityDate);
                    if (validityDate == null || newValidityDate.getTimestamp() > validityDate.getTimestamp()) {
                        validityDate = newValidityDate;
                    }
                }
            }
            // Train searches (request type 2) skip all remaining steps and load results into a new
            // TrainSearchResults through the holder.
            if (jr_.getRequestType() == 2) {
                ConnectionList cl = new ConnectionList(jr_, null, null, null);
                TrainSearchResults tsr = new TrainSearchResults(this.context, cl, this.viewContext);
                tsr.applyConnection(this.request, jr_.getRequestTime(), this.viewContext);
            } else {
                // Clearing jr_ marks the cases the single-journey steps below must skip: several
                // journeys, or one journey without a request time. With jr_ null, no sync, plan
                // lookup or online search runs, and only the validity or sync message at the end
                // is shown.
                if (this.journeys.size() != 1 || jr_.getRequestTime() == null) {
                    jr_ = null;
                }
                // The validity hint on the holder is set only for a single journey of server type
                // 2 that received a validity date in the prefetch.
                if (this.journeys.size() == 1 && validityDate != null && jr_ != null && jr_.getServerType() == 2) {
                    String hint = TalnolorTexts.getText("CONN_REQ_HINT_P2W_1") + " " + TalnolorTexts.formatDate(this.context, validityDate) + " " + TalnolorTexts.getText("CONN_REQ_HINT_P2W_2");
                    this.request.setMessage(hint);
                }
                StringBuffer sb;
                // skipP2w was set when some journey was already synced; runSync then writes its
                // messages into sb, and a false result ends the search.
                if (skipP2w && this.context.getConfig().hasP2wServer() && jr_ != null && jr_.getServerType() != 0) {
                    sb = new StringBuffer();
                    if (!TalnolorSyncScreen.runSync(this.context, this.request.getRequest(), this.viewContext, jr_, sb)) {
                        return;
                    }
                    // After a sync of a server type 2 journey, the hint uses the last sync text
                    // instead of a validity date.
                    if (TalnolorSyncScreen.isSynced(this.context, jr_) && jr_.getServerType() == 2) {
                        String dateString = TalnolorSyncScreen.getLastSyncText(this.context, jr_);
                        String msg = TalnolorTexts.getText("CONN_REQ_HINT_P2W_1") + " " + dateString + " " + TalnolorTexts.getText("CONN_REQ_HINT_P2W_2");
                        this.request.setMessage(msg);
                    }
                } else {
                    sb = null;
                }
                // jrDate defaults to now and is replaced by the journey's request time when there
                // is one.
                DateTimeUtil jrDate = new DateTime();
                ChannelDataHolder cdh = null;
                if (jr_ != null) {
                    jrDate = jr_.getRequestTime();
                    if (jrDate == null) {
                        jrDate = new DateTime();
                    }
                    // Channel data is loaded only when RelationListPage has a plan for this
                    // journey on jrDate; any failure while loading leaves cdh null, and the lists
                    // below are built without it.
                    if (RelationListPage.hasPlanFor(this.context, jr_, jrDate)) {
                        try {
                            cdh = new ChannelDataHolder(this.context, jr_);
                        } catch (Throwable t) {
                            cdh = null;
                        }
                    }
                }

                // The online TALNOLOR search runs only for requestType 20, which searchConnections
                // sets, and only when p2w mode is not 1.
                if (jr_ != null && jr_.getServerType() != 1) {
                    if (this.context.getConfig().hasTalnolorServer() && this.requestType == 20 && jr_.getRequestType() == 0) {
                        // requestConnections shows its own dialogs and returns null for rejected
                        // results; any non-null result has error class 100 with code 8, class 30,
                        // or code 895, and those cases are handled below in that order.
                        ResourceFile resFile = ConnectionSearchTask.requestConnections(this.context, this.request.getRequest(), jr_, this.viewContext, "connection", jrDate);
                        // Class 100 code 8 gets one by-name retry: with skipRetry already true an
                        // error dialog ends the search, otherwise start, target and vias are
                        // rebuilt as name searches as in the prefetch retry and a new instance
                        // without the holder starts.
                        if (resFile != null && resFile.getErrorClass() == 100 && resFile.getErrorCode() == 8) {
                            if (this.skipRetry) {
                                this.context.getApp().pushDialog(new MessageDialog(this.context, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR") + " (" + resFile.getErrorClass() + " " + resFile.getErrorCode() + ")", new RetryCallback(this.context, this.viewContext, null, "connection", 9), 0));
                                return;
                            }
                            LocationItem newFrom = new LocationItem(jr_.getStartLocation().getName());
                            newFrom.setSearchByName(true);
                            StationRegistry.saveStation(this.context, jr_.getStartLocation());
                            LocationItem newTo = new LocationItem(jr_.getTargetLocation().getName());
                            newTo.setSearchByName(true);
                            StationRegistry.saveStation(this.context, jr_.getTargetLocation());
                            jr_.setTargetLocation(newTo);
                            int i = 0;
                            while (i < ConnectionRequestForm.viaCount) {
                                if (jr_.getViaLocation(i) != null) {
                                    LocationItem newVia = new LocationItem(jr_.getViaLocation(i).getName());
                                    newVia.setSearchByName(true);
                                    newVia.setType(1);
                                    StationRegistry.saveStation(this.context, jr_.getViaLocation(i));
                                    jr_.setViaLocation(i, newVia);
                                }
                                ++i;
                            }
                            jr_.setStartLocation(newFrom);
                            new ConnectionSearchTask(this.context, this.journeys, this.viewContext, this.requestType, this.sequenceNo, true);
                            return;
                        }
                        // Since class 100 code 8 always returned above, the result here is class
                        // 30 with a code other than 895, shown as a connection overview.
                        if (resFile != null && resFile.getErrorCode() != 895) {
                            // A journey from parseJourney carries dummy stations: the first
                            // connection's first station name and last stop name, each with "!"
                            // appended and search-by-name set, replace them, and a new instance
                            // with skipRetry false repeats the search. An empty list falls through
                            // and shows the overview as is.
                            if (jr_.getStartLocation().getName().equals("-DummyStart-")) {
                                ServiceDaysSchedule sds = new ServiceDaysSchedule(jr_, resFile, jrDate);
                                ConnectionList cl = new ConnectionList(jr_, sds, cdh, null);
                                cl.setDate(sds.getFirstDay());
                                if (cl.size() > 0) {
                                    Connection conn = cl.get(0);
                                    LocationItem newFrom = new LocationItem(conn.getStationName(0) + "!");
                                    newFrom.setSearchByName(true);
                                    LocationItem newTo = new LocationItem(conn.getStopName(conn.getStopCount() - 1) + "!");
                                    newTo.setSearchByName(true);
                                    jr_.setStartLocation(newFrom);
                                    jr_.setTargetLocation(newTo);
                                    new ConnectionSearchTask(this.context, this.journeys, this.viewContext, this.requestType, this.sequenceNo);
                                    return;
                                }
                            }
                            // The list and overview start at the schedule's first service day
                            // rather than at the requested date.
                            ServiceDaysSchedule sds = new ServiceDaysSchedule(jr_, resFile, jrDate);
                            ConnectionList cl = new ConnectionList(jr_, sds, cdh, null);
                            ConnectionOverview co = new ConnectionOverview(this.context, cl, this.viewContext);
                            cl.setDate(sds.getFirstDay());
                            co.selectTime(sds.getFirstDay());
                            Connection selectedConnection = null;
                            // A stored selected-connection id is compared with each connection's
                            // code 1; the first match wins, and no match shows the overview alone.
                            if (jr_.getSelectedConnectionId() != null) {
                                int count = cl.size();
                                for (int i = 0; i < count; ++i) {
                                    Connection conn = cl.get(i);
                                    if (!conn.getCode(1).equals(jr_.getSelectedConnectionId())) continue;
                                    selectedConnection = conn;
                                    break;
                                }
                            }
                            // If the search was cancelled by now nothing is shown; with a match
                            // the overview is pushed first so the detail screen opens above it.
                            if (!this.request.isCancelled()) {
                                if (selectedConnection != null) {
                                    ConnectionDetailScreen cds = new ConnectionDetailScreen(this.context, selectedConnection, cl, co);
                                    this.context.getApp().pushPage(co, this.viewContext, "connection", 7);
                                    this.context.getApp().showPages(cds, co, "connection", 7, false);
                                    return;
                                }
                                this.context.getApp().showPages(co, this.viewContext, "connection", 7, false);
                            }
                            return;
                        }
                        // Code 895 shows the locally stored plan at jrDate when
                        // RelationListPage.hasPlanFor with a null date is true; otherwise an error
                        // dialog with retry ends the search.
                        if (resFile != null && resFile.getErrorCode() == 895) {
                            if (RelationListPage.hasPlanFor(this.context, jr_, null)) {
                                ConnectionList cl = new ConnectionList(jr_, null, cdh, null);
                                ConnectionOverview co = new ConnectionOverview(this.context, cl, this.viewContext);
                                cl.setDate(jrDate);
                                co.selectTime(jrDate);
                                this.context.getApp().showPages(co, null, "connection", 9, false);
                                return;
                            }
                            this.context.getApp().pushDialog(new MessageDialog(this.context, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_9") + " (" + resFile.getErrorClass() + " " + resFile.getErrorCode() + ")", new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0));
                            return;
                        }
                        // A null result means a dialog was shown or the fetch was cancelled, so
                        // nothing more happens.
                        if (resFile == null) {
                            return;
                        }
                    }
                    // Departure requests with the departures server configured load straight into
                    // a ConnectionListScreen through the holder, skipping the messages below.
                    if (this.context.getConfig().hasTalnolorDepartures() && this.requestType == 20 && jr_.getRequestType() == 1) {
                        ConnectionList cl = new ConnectionList(jr_, null, cdh, null);
                        ConnectionListScreen cls = new ConnectionListScreen(this.context, cl, this.viewContext);
                        cls.load(this.request, jr_.getRequestTime(), this.viewContext);
                        return;
                    }
                }
                // Reached when no online result path returned. Without a validity date, text
                // produced by runSync is shown when the journey is still not synced; otherwise the
                // sync screen is pushed.
                if (validityDate == null) {
                    if (sb != null && (jr_ == null || !TalnolorSyncScreen.isSynced(this.context, jr_))) {
                        MessageDialog dialog = new MessageDialog(this.context, TalnolorTexts.getText("CAP_INFO"), sb.toString(), new RetryCallback(this.context, this.viewContext, this.viewContext, this.type, 9), 0);
                        this.context.getApp().pushDialog(dialog);
                    } else {
                        TalnolorSyncScreen syncScreen = new TalnolorSyncScreen(this.context, this.viewContext);
                        this.context.getApp().pushPage(syncScreen, this.viewContext, this.type, 7);
                    }
                } else {
                    // With a validity date the latest one is reported; the plural text key is used
                    // for several journeys, and the dialog's retry callback opens a new
                    // TalnolorSyncScreen.
                    String dateString = " " + TalnolorTexts.formatDate(this.context, validityDate) + " " + TalnolorTexts.getText("CP2W_VALID_MSG_2");
                    String msg = this.journeys.size() > 1 ? TalnolorTexts.getText("CP2W_VALID_MSG_1P") + dateString : TalnolorTexts.getText("CP2W_VALID_MSG_1") + dateString;
                    MessageDialog dialog = new MessageDialog(this.context, TalnolorTexts.getText("CAP_INFO"), msg, new RetryCallback(this.context, new TalnolorSyncScreen(this.context, this.viewContext), this.viewContext, this.type, 7), 0);
                    this.context.getApp().pushDialog(dialog);
                }
            }
        }
    }

    /**
     * Receives the station the user picked for id 1 (start), 2 (target), 700 + via index, or 8
     * (first possible destination); for id 703, 703 / 100 is 7 and 703 % 100 selects via slot 3.
     * The station is saved, written into the first journey and forwarded to the form, and a new
     * instance restarts the search with the same journeys, sequence number and skipRetry.
     */
    @Override
    public void onStationChosen(LocationItem station, int id) {
        JourneyRequest jr_ = (JourneyRequest) this.journeys.firstElement();
        if (id == 1) {
            StationRegistry.saveStation(this.context, station);
            jr_.setStartLocation(station);
        } else if (id == 2) {
            StationRegistry.saveStation(this.context, station);
            jr_.setTargetLocation(station);
        } else if (id / 100 == 7) {
            StationRegistry.saveStation(this.context, station);
            jr_.setViaLocation(id % 100, station);
        } else if (id == 8) {
            StationRegistry.saveStation(this.context, station);
            jr_.setPossibleDestinations(new LocationItem[]{station});
            // For a departure form the target becomes the form's summary text built from the
            // chosen name, as resolveStations does.
            if (this.viewContext instanceof DepartureArrivalForm) {
                jr_.setTargetLocation(new LocationItem(((DepartureArrivalForm) this.viewContext).buildSummary(station.getName())));
            }
        }
        this.notifyListener(station, id);
        new ConnectionSearchTask(this.context, this.journeys, this.viewContext, this.requestType, this.sequenceNo, this.skipRetry);
    }

    /**
     * Returns the usable location for one slot, or null when the search must stop:
     * resolveNearbyConnection gave null, the search was cancelled, an error or update dialog was
     * shown, or a picker screen was opened whose choice returns through onStationChosen with the
     * same id.
     */
    private LocationItem resolveStation(LocationItem li, int id) {
        boolean resolved = false;
        // Items of type 98 count as resolved even without a lookup, so they are saved and
        // forwarded to the form below.
        if (li.getType() == 98) {
            resolved = true;
        }
        LocationItem li_ = TalnolorUtils.resolveNearbyConnection(this.context, li, this.viewContext, this.type, this, id);
        if (li_ == null) {
            return null;
        }
        // Only items that still need a lookup query MapResultScreen.search; a ServerException
        // other than the update request is treated like an empty result and so opens the picker.
        if (li_.needsLookup()) {
            resolved = true;
            if (this.request.isCancelled()) {
                return null;
            }
            Vector lv;
            try {
                lv = MapResultScreen.search(this.context, this.request.getRequest(), li_);
            } catch (RequestException e) {
                if (this.request.isCancelled()) {
                    return null;
                }
                this.context.getApp().pushDialog(e.createErrorDialog(this.context, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0));
                return null;
            } catch (ServerException e) {
                if (this.request.isCancelled()) {
                    return null;
                }
                if (UpdateAskListener.updateAskId.equals(e.getErrorCode())) {
                    UpdateAskListener.showUpdateAsk(this.context, new RetryCallback(this.context, this.viewContext, this.viewContext, 9), 0);
                    return null;
                }
                lv = new Vector();
            }
            if (this.request.isCancelled()) {
                return null;
            }
            // Exactly one match is taken directly; zero or several matches open a MapResultScreen
            // with this instance as listener, and the search waits for the user.
            if (lv.size() != 1) {
                MapResultScreen mrs_ = new MapResultScreen(this.context, li_, this, id, this.viewContext, this.type);
                mrs_.setResults(lv);
                this.context.getApp().showPages(mrs_, null, this.type, 9, false);
                return null;
            }
            li_ = (LocationItem) lv.firstElement();
        }
        // Resolved items are saved and reported to the form so its fields show the final station.
        if (resolved) {
            StationRegistry.saveStation(this.context, li_);
            this.notifyListener(li_, id);
        }
        return li_;
    }

    /**
     * Maps this task's ids to each form's own ids. ConnectionRequestForm keeps 1, 2 and
     * 700+index. DepartureArrivalForm uses 2 for the start and 4 for the direction.
     * TrainSearchForm uses 2 for the start.
     */
    private void notifyListener(LocationItem li, int id) {
        if (id == 1) {
            if (this.viewContext instanceof ConnectionRequestForm) {
                try {
                    ((ConnectionRequestForm) this.viewContext).onStationChosen(li, 1);
                } catch (ClassCastException crs_) {
                    // empty catch block
                }
            } else if (this.viewContext instanceof DepartureArrivalForm) {
                try {
                    ((DepartureArrivalForm) this.viewContext).onStationChosen(li, 2);
                } catch (ClassCastException daf_) {
                    // empty catch block
                }
            } else if (this.viewContext instanceof TrainSearchForm) {
                try {
                    ((TrainSearchForm) this.viewContext).onStationChosen(li, 2);
                } catch (ClassCastException tsf_) {
                    // empty catch block
                }
            }
        } else if (id == 2) {
            if (this.viewContext instanceof ConnectionRequestForm) {
                try {
                    ((ConnectionRequestForm) this.viewContext).onStationChosen(li, 2);
                } catch (ClassCastException crs_) {
                    // empty catch block
                }
            }
        } else if (id / 100 == 7) {
            // Via ids keep their number: 703 is sent as 703 % 100 + 700, which is 703 again.
            if (this.viewContext instanceof ConnectionRequestForm) {
                try {
                    ((ConnectionRequestForm) this.viewContext).onStationChosen(li, id % 100 + 700);
                } catch (ClassCastException crs_) {
                    // empty catch block
                }
            }
        } else if (id == 8 && this.viewContext instanceof DepartureArrivalForm) {
            try {
                ((DepartureArrivalForm) this.viewContext).onStationChosen(li, 4);
            } catch (ClassCastException crs_) {
                // empty catch block
            }
        }
    }

    /**
     * Builds the p2w URL for a connection (type 0) or departure (type 1) request and returns null
     * for any other type. Numbered config pairs are read from index 0 up to the first missing key;
     * with KEY_0 and KEY_1 set but not KEY_2, exactly two pairs are added and a KEY_3 would be
     * ignored.
     */
    private UrlBuilder buildRequestUrl(JourneyRequest jr_) {
        int j;
        UrlBuilder ub = null;
        if (jr_.getRequestType() == 0) {
            ub = new UrlBuilder(this.context.getConfig().getValue("URL_P2W_SERVER"), this.context.getConfig().getValue("URL_P2W_DOCUMENT"));
            ub.addVersion(this.context);
            j = 0;
            while (this.context.getConfig().hasKey("URL_P2W_KEY_" + j)) {
                ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_" + j), this.context.getConfig().getValue("URL_P2W_VAL_" + j));
                ++j;
            }
            if (!jr_.getProducts().equals("")) {
                ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_PROD"), jr_.getProducts());
            }
            // Sent only when configured and requestType is not 0; from startSearch, for example,
            // the value is "-20" or "-10".
            if (this.context.getConfig().hasKey("URL_P2W_KEY_OTH") && this.requestType != 0) {
                ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_OTH"), Integer.toString(this.requestType));
            }

            ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_SPMO"), Integer.toString(this.sequenceNo));
            ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_BHF_START"), jr_.getStartLocation().getQuery());
            ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_BHF_ZIEL"), jr_.getTargetLocation().getQuery());
            j = 0;
            // Via slots are numbered from 1 in the parameter name: slot 0 goes under the via key
            // with "1" appended, and empty slots are skipped without renumbering.
            while (j < ConnectionRequestForm.viaCount) {
                if (jr_.getViaLocation(j) != null) {
                    ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_BHF_VIA") + (j + 1), jr_.getViaLocation(j).getQuery());
                }
                ++j;
            }
            if (jr_.isBikeAllowed()) {
                ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_BICYCLE"), this.context.getConfig().getValue("URL_P2W_VAL_BICYCLE"));
            }
            // The direct-only and minimum change time options use fixed parameter names rather
            // than config keys.
            if (jr_.isDirectConnection()) {
                ub.addParam("REQ0HafasNoOfChanges", "0");
            }
            if (jr_.getMinChangeTime() > 0) {
                ub.addParam("REQ0HafasChangeTime", "" + jr_.getMinChangeTime());
            }
        } else if (jr_.getRequestType() == 1) {
            ub = new UrlBuilder(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_SERVER"), this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_DOCUMENT"));
            ub.addVersion(this.context);
            j = 0;
            while (this.context.getConfig().hasKey("URL_ABFAHRTSTAFEL_KEY_" + j)) {
                ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_KEY_" + j), this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_VAL_" + j));
                ++j;
            }

            ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_SPMO"), Integer.toString(this.sequenceNo));
            if (this.context.getConfig().hasKey("URL_P2W_KEY_OTH") && this.requestType != 0) {
                ub.addParam(this.context.getConfig().getValue("URL_P2W_KEY_OTH"), Integer.toString(this.requestType));
            }
            ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_STATION_KEY"), jr_.getStartLocation().getQuery());
            if (!jr_.getProducts().equals("")) {
                // The product filter is sent as "1:" followed by the product string, and only when
                // that string is not empty.
                ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_PRODUCTFILTER_KEY"), "1:" + jr_.getProducts());
            }
            // If the first destination's query parses as an integer it is wrapped, so "123"
            // becomes "A=1@L=123"; any other query fails the parse and is sent raw.
            if (jr_.getPossibleDestinations() != null) {
                try {
                    Integer.parseInt(jr_.getPossibleDestinations()[0].getQuery());
                    ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_DIRECTIONFILTER_KEY"), "A=1@L=" + jr_.getPossibleDestinations()[0].getQuery());
                }
                catch (Exception e) {
                    ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_DIRECTIONFILTER_KEY"), jr_.getPossibleDestinations()[0].getQuery());
                }
            }
            if (jr_.getTextFilter() != null) {
                ub.addParam(this.context.getConfig().getValue("URL_ABFAHRTSTAFEL_TEXTFILTER_KEY"), jr_.getTextFilter());
            }
        }
        return ub;
    }

    /**
     * Resolves the start, then either the target and vias (connection requests) or the first
     * possible destination, writing each result back; returns true once any slot yields null, so
     * run stops. The start is skipped when it has no name, and vias use ids 700 + index.
     */
    private boolean resolveStations(JourneyRequest jr_) {
        int i;
        LocationItem li;
        boolean abort = false;
        if (jr_.getStartLocation() != null && jr_.getStartLocation().getName() != null && jr_.getStartLocation().getName().length() > 0) {
            li = this.resolveStation(jr_.getStartLocation(), 1);
            if (li == null) {
                return true;
            }
            jr_.setStartLocation(li);
        }

        if (jr_.getRequestType() == 0) {
            li = this.resolveStation(jr_.getTargetLocation(), 2);
            if (li == null) {
                abort = true;
            } else {
                jr_.setTargetLocation(li);
                i = 0;
                while (i < ConnectionRequestForm.viaCount) {
                    if (jr_.getViaLocation(i) != null) {
                        LocationItem li_ = this.resolveStation(jr_.getViaLocation(i), 700 + i);
                        if (li_ == null) {
                            return true;
                        }
                        jr_.setViaLocation(i, li_);
                    }
                    ++i;
                }
            }
        } else if (jr_.getPossibleDestinations() != null && jr_.getPossibleDestinations().length > 0) {
            li = this.resolveStation(jr_.getPossibleDestinations()[0], 8);
            if (li == null) {
                abort = true;
            } else {
                if (this.viewContext instanceof DepartureArrivalForm) {
                    jr_.setTargetLocation(new LocationItem(((DepartureArrivalForm) this.viewContext).buildSummary(li.getName())));
                }
                // The destination array element is replaced in place, so the array object itself
                // is kept.
                jr_.getPossibleDestinations()[0] = li;
            }
        }
        return abort;
    }

    /**
     * Adds the URL_TALNOLOR_* query parameters in two modes set by the vn parameter: without it,
     * stations, vias, products, time selection, bike, fast, time and date are sent; with it, the
     * REK value and the REK_KEY_i pairs replace them. Both modes add SOT, UNSHARP, the generic and
     * profile pairs, prognosis and car-total flags, direct and change-time options, the train
     * context, and "start" = "1" last.
     */
    private static void appendQueryParams(TalnolorContext app_, UrlBuilder ub, JourneyRequest jr_, DateTimeUtil validityDate) {
        int i;
        String products;
        LocationItem start = jr_.getStartLocation();
        LocationItem end = jr_.getTargetLocation();
        LocationItem via = null;

        products = jr_.getProducts();
        String trainNameFilter = jr_.getVnParameter();
        if (trainNameFilter == null) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_BHF_START"), start.getQuery());
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_BHF_ZIEL"), end.getQuery());
            for (i = 0; i < ConnectionRequestForm.viaCount; ++i) {
                via = jr_.getViaLocation(i);
                if (via == null) continue;
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_BHF_VIA") + (i + 1), via.getQuery());
            }
            if (!(products == null || products.equals(""))) {
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_PROD"), products);
            }
            // Time selection uses the AB value when isDeparture is true and the AN value
            // otherwise.
            if (jr_.isDeparture()) {
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_TIMESEL"), app_.getConfig().getValue("URL_TALNOLOR_VAL_AB"));
            } else {
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_TIMESEL"), app_.getConfig().getValue("URL_TALNOLOR_VAL_AN"));
            }
            if (jr_.isBikeAllowed()) {
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_BICYCLE"), app_.getConfig().getValue("URL_TALNOLOR_VAL_BICYCLE"));
            }
            // When the FAST key exists it is always sent: "1" unless the cheap option is chosen,
            // then "0".
            if (app_.getConfig().hasKey("URL_TALNOLOR_KEY_FAST")) {
                if (!jr_.isCheapConnection()) {
                    ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_FAST"), "1");
                } else {
                    ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_FAST"), "0");
                }
            }
        }
        if (jr_.isSotRequest()) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_SOT"), app_.getConfig().getValue("URL_TALNOLOR_VAL_SOT"));
        }
        if (app_.getConfig().hasKey("URL_TALNOLOR_KEY_UNSHARP")) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_UNSHARP"), jr_.isFuzzySearch() ? "1" : "0");
        }
        if (trainNameFilter == null) {
            // getHourMinuteValue is read as HHMM; hours wrap modulo 24 and both parts are
            // zero-padded, so 905 becomes "09:05" and 2530 becomes "01:30".
            int time = validityDate.getHourMinuteValue();
            StringBuffer buf = new StringBuffer();
            if (time / 100 % 24 < 10) {
                buf.append("0");
            }
            buf.append(time / 100 % 24);
            buf.append(":");
            if (time % 100 < 10) {
                buf.append("0");
            }
            buf.append(time % 100);
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_TIME"), buf.toString());
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_DATE"), validityDate.formatDate(app_));
        }
        if (trainNameFilter != null) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_REK"), trainNameFilter);
            i = 0;
            while (app_.getConfig().hasKey("URL_TALNOLOR_REK_KEY_" + i)) {
                ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_REK_KEY_" + i), app_.getConfig().getValue("URL_TALNOLOR_REK_VAL_" + i));
                ++i;
            }
        }
        i = 0;
        while (app_.getConfig().hasKey("URL_TALNOLOR_KEY_" + i)) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_" + i), app_.getConfig().getValue("URL_TALNOLOR_VAL_" + i));
            ++i;
        }

        // Profile-specific pairs URL_TALNOLOR_<profile>_KEY_i are added only when a profile is set.
        for (i = 0; jr_.getProfile() != null && app_.getConfig().hasKey("URL_TALNOLOR_" + jr_.getProfile() + "_KEY_" + i); ++i) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_" + jr_.getProfile() + "_KEY_" + i), app_.getConfig().getValue("URL_TALNOLOR_" + jr_.getProfile() + "_VAL_" + i));
        }

        // Disabled prognosis sends both PRDEP and PRDEST as "0"; enabled prognosis sends neither.
        if (!jr_.isPrognosisEnabled()) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_PRDEP"), "0");
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_PRDEST"), "0");
        }
        if (!jr_.isCarTotalEnabled()) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_CARTOTAL"), "0");
        }
        if (jr_.isDirectConnection() && app_.getConfig().hasKey("URL_TALNOLOR_KEY_NRCH")) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_NRCH"), "0");
        }
        if (jr_.getMinChangeTime() > 0 && app_.getConfig().hasKey("URL_TALNOLOR_KEY_CHTIME")) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_CHTIME"), "" + jr_.getMinChangeTime());
        }
        // A train number other than -1 adds a context value built from fixed segments; the train
        // time is formatted as above, so time 745 gives the segment "F=00d07:45:00$" before the
        // date segment G.
        if (jr_.getTrainNumber() != -1) {
            String ctx = "O=5$A=12$B=" + jr_.getTrainNumber() + "$";
            ctx = ctx + "C=" + jr_.getCycleNumber() + "$";
            ctx = ctx + "D=" + jr_.getPoolUic() + "$";
            ctx = ctx + "E=" + jr_.getTrainStation().getQuery() + "$";
            int time = jr_.getTrainTime().getHourMinuteValue();
            StringBuffer buf = new StringBuffer();
            if (time / 100 % 24 < 10) {
                buf.append("0");
            }
            buf.append(time / 100 % 24);
            buf.append(":");
            if (time % 100 < 10) {
                buf.append("0");
            }
            buf.append(time % 100);
            ctx = ctx + "F=00d" + buf.toString() + ":00$";
            ctx = ctx + "G=" + jr_.getTrainTime().formatDate(app_) + "$";
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_CTX"), ctx);
        }

        // Always the last parameter, added in every mode.
        ub.addParam("start", "1");
    }

    /**
     * Fetches connections and screens the result, showing a dialog for each rejected case; a null
     * return means a dialog was shown or the fetch was cancelled. The checks run in order, so
     * class 40 code 895 passes both class 40 branches and is returned by the final test, while
     * class 100 code 8 with a vn parameter gets the generic error.
     */
    public static ResourceFile requestConnections(TalnolorContext app_, TalnolorHttpClient loader, JourneyRequest jr_, BaseScreenFragment viewContext_, String screenId_, DateTimeUtil validityDate) {
        ResourceFile res = null;
        RetryCallback nr_ = new RetryCallback(app_, viewContext_, null, screenId_, 9);
        UrlBuilder ub = new UrlBuilder(app_.getConfig().getValue("URL_TALNOLOR_SERVER"), app_.getConfig().getValue("URL_TALNOLOR_DOCUMENT"));
        ub.addVersion(app_);
        ConnectionSearchTask.appendQueryParams(app_, ub, jr_, validityDate);
        byte[] response;
        try {
            response = loader.fetch(UrlBuilder.applyLanguage(app_, ub.toUrl()));
        } catch (RequestException e) {
            // Cancellation is checked only here; a cancelled fetch returns null with no dialog.
            if (loader.isCancelled()) {
                return null;
            }
            app_.getApp().pushDialog(e.createErrorDialog(app_, nr_, 0));
            return null;
        }
        try {
            // Any Throwable while parsing shows the SYNC_INVALID text with a retry.
            res = new ResourceFile(response);
        } catch (Throwable t_) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("SYNC_INVALID"), nr_, 0));
            return null;
        }
        if (res.getErrorClass() == 109 && res.getErrorCode() == 10) {
            UpdateAskListener.showUpdateAsk(app_, nr_, 0);
            res = null;
        } else if (res.getErrorCode() == 9360) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_8") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (res.getErrorClass() == 119) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("SOT_ERROR_" + res.getErrorCode()) + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (res.getErrorClass() == 40 && res.getErrorCode() == 9380) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_9") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (res.getErrorClass() == 40 && res.getErrorCode() != 895) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_1") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (!(res.getErrorClass() == 100 && res.getErrorCode() == 8 && jr_.getVnParameter() == null || res.getErrorClass() == 30 || res.getErrorCode() == 895)) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        }
        return res;
    }

    /**
     * Builds the same URL as requestConnections but reports to a listener instead of showing
     * dialogs: the raw bytes go to loader.onData right after the fetch and before parsing, and a
     * RequestException goes to loader.onException.
     */
    public static ResourceFile fetchConnections(TalnolorContext app_, ChannelResponseListener loader, JourneyRequest jr_, DateTimeUtil validityDate) {
        ResourceFile res = null;
        UrlBuilder ub = new UrlBuilder(app_.getConfig().getValue("URL_TALNOLOR_SERVER"), app_.getConfig().getValue("URL_TALNOLOR_DOCUMENT"));
        ub.addVersion(app_);
        ConnectionSearchTask.appendQueryParams(app_, ub, jr_, validityDate);
        byte[] response;
        try {
            response = loader.getRequest().fetch(UrlBuilder.applyLanguage(app_, ub.toUrl()));
            loader.onData(response);
        } catch (RequestException e) {
            loader.onException(e);
            return null;
        }
        ResourceFile parsed;
        try {
            parsed = new ResourceFile(response);
        } catch (Throwable throwable) {
            // Parse failures are only printed, and null is returned with no listener call beyond
            // the onData above.
            throwable.printStackTrace();
            return null;
        }
        // Code 9360 and class 40 with a code other than 895 are rejected first; for example class
        // 40 code 895 passes and is returned by the second branch, while class 40 code 1 gives
        // null.
        if (parsed.getErrorCode() != 9360 && (parsed.getErrorClass() != 40 || parsed.getErrorCode() == 895)) {
            if (parsed.getErrorClass() == 100 && parsed.getErrorCode() == 8 && jr_.getVnParameter() == null) {
                res = parsed;
            } else if (parsed.getErrorClass() == 30 || parsed.getErrorCode() == 895) {
                res = parsed;
            }
        }
        return res;
    }

    /**
     * Adds the paging parameters for a stored result sequence: its name and number, the station id
     * only when given and the LOAD key is configured, scroll 1 for browsing up and 2 otherwise,
     * the generic numbered pairs, and SOT when allowed.
     */
    private static void appendSequenceParams(TalnolorContext app_, UrlBuilder ub, String sequenceName_, int sequenceNr_, String stationId_, boolean browse_up, boolean allowSOT) {
        int i;
        ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_SNAM"), sequenceName_);
        ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_SSEQ"), "" + sequenceNr_);
        if (stationId_ != null && app_.getConfig().hasKey("URL_TALNOLOR_KEY_LOAD")) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_LOAD"), stationId_);
        }
        ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_SCROLL"), "" + (browse_up ? 1 : 2));
        i = 0;
        while (app_.getConfig().hasKey("URL_TALNOLOR_KEY_" + i)) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_" + i), app_.getConfig().getValue("URL_TALNOLOR_VAL_" + i));
            ++i;
        }
        if (allowSOT) {
            ub.addParam(app_.getConfig().getValue("URL_TALNOLOR_KEY_SOT"), app_.getConfig().getValue("URL_TALNOLOR_VAL_SOT"));
        }
    }

    /**
     * Loads another page of a sequence through appendSequenceParams. Only error class 30 results
     * are returned, and not with code 9360; code 9360, class 40 and every other class each show an
     * error dialog and return null, while a cancelled fetch returns null without one.
     */
    public static ResourceFile requestNextPage(TalnolorContext app_, TalnolorHttpClient loader, String sequenceName_, int sequenceNr_, String stationId_, boolean browse_up, BaseScreenFragment viewContext_, boolean allowSOT) {
        ResourceFile res = null;
        RetryCallback nr_ = new RetryCallback(app_, viewContext_, null, 9);
        UrlBuilder ub = new UrlBuilder(app_.getConfig().getValue("URL_TALNOLOR_SERVER"), app_.getConfig().getValue("URL_TALNOLOR_DOCUMENT"));
        ub.addVersion(app_);
        ConnectionSearchTask.appendSequenceParams(app_, ub, sequenceName_, sequenceNr_, stationId_, browse_up, allowSOT);
        byte[] response;
        try {
            response = loader.fetch(UrlBuilder.applyLanguage(app_, ub.toUrl()));
        } catch (RequestException e) {
            if (loader.isCancelled()) {
                return null;
            }
            app_.getApp().pushDialog(e.createErrorDialog(app_, nr_, 0));
            return null;
        }
        try {
            res = new ResourceFile(response);
        } catch (Throwable t_) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("SYNC_INVALID"), nr_, 0));
            return null;
        }
        if (res.getErrorCode() == 9360) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_8") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (res.getErrorClass() == 40) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_1") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        } else if (res.getErrorClass() != 30) {
            app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR") + " (" + res.getErrorClass() + " " + res.getErrorCode() + ")", nr_, 0));
            res = null;
        }
        return res;
    }

    /**
     * Shows a journey without a new search. With offline data configured and an offline plan
     * available the list is built on a RouteDataProvider; otherwise on a ChannelDataHolder, whose
     * construction failure shows the exception message and stops. Either list is marked cached and
     * shown by request type at the journey's request time.
     */
    static void openConnection(TalnolorContext ctx, JourneyRequest journey, BaseScreenFragment viewContext) {
        ChannelDataHolder cdh;
        ConnectionList cl;
        if (ctx.getConfig().hasOfflineData() && OfflinePlanManager.isOfflineAvailable(ctx, journey)) {
            RouteDataProvider rdp = new RouteDataProvider(journey);
            // The offline path stores the favourite only when the journey has no favourite key;
            // the channel path below stores it every time.
            if (journey.getFavoriteKey() == null) {
                FavoritesPage.storeFavoriteConnection(ctx, journey);
            }
            cl = new ConnectionList(journey, null, null, rdp);
        } else {
            try {
                cdh = new ChannelDataHolder(ctx, journey);
            } catch (Throwable t) {
                MessageDialog adr_ = new MessageDialog(ctx, TalnolorTexts.getText("CAP_ERROR"), t.getMessage(), new RetryCallback(ctx, viewContext, null, 9), 0);
                ctx.getApp().pushDialog(adr_);
                return;
            }
            FavoritesPage.storeFavoriteConnection(ctx, journey);
            cl = new ConnectionList(journey, null, cdh, null);
        }
        cl.setCached(true);
        if (journey.getRequestType() == 0) {
            ConnectionOverview co = new ConnectionOverview(ctx, cl, viewContext);
            cl.setDate(journey.getRequestTime());
            co.selectTime(journey.getRequestTime());
            ctx.getApp().showPages(co, viewContext, "connection", 7, false);
        } else if (journey.getRequestType() == 1) {
            ConnectionListScreen cls_ = new ConnectionListScreen(ctx, cl, viewContext);
            cl.setDate(journey.getRequestTime());
            cls_.onTimeSelected(journey.getRequestTime());
            // When a departure list is already on top, the new one is shown with no back page and
            // mode 9 instead of viewContext and mode 7.
            if (ctx.getApp().peekPage(true) instanceof ConnectionListScreen) {
                ctx.getApp().showPages(cls_, null, "departure", 9, false);
            } else {
                ctx.getApp().showPages(cls_, viewContext, "departure", 7, false);
            }
        } else if (journey.getRequestType() == 2) {
            TrainSearchResults tsr = new TrainSearchResults(ctx, cl, viewContext);
            cl.setDate(journey.getRequestTime());
            tsr.buildItems();
            ctx.getApp().showPages(tsr, viewContext, "trainsearch", 7, false);
        }
    }

    /**
     * Entry point for a single search from a form; sw_ may be null, and then a holder is built
     * when needed. Outdated relations for the start and target are removed first.
     */
    public static void searchConnections(TalnolorContext app_, JourneyRequest jr_, BaseScreenFragment viewContext_, SearchScreen sw_) {
        ConnectionList cl;
        DateTimeUtil jrDate;
        jrDate = jr_.getRequestTime();
        if (jrDate == null) {
            jrDate = new DateTime();
        }
        if (jr_.isSotRequest()) {
            jr_.setSotRequest(true);
        }

        RelationListPage.deleteOutdatedRelations(app_, jr_.getStartLocation(), jr_.getTargetLocation());
        // The outer test passes when no offline data is configured, when offline mode is off and a
        // network is connected, or when BookingCheckHandler.resolveAndCheck returns false; the
        // check runs only when the first two fail, and when it returns true this method does
        // nothing more.
        if (!app_.getConfig().hasOfflineData() || !SettingsScreen.isOfflineModeOn(app_) && TalnolorUtils.isNetworkConnected(app_) || !new BookingCheckHandler(app_, jr_, viewContext_).resolveAndCheck()) {
            // The online branch is taken when any one holds: offline is not forced, the network
            // is up or offline is not preferred, and this journey did not ask for offline data; or no
            // offline plan exists and there is no cached relation data for jrDate, or offline is
            // forced; or p2w mode is 1. Everything else falls through to the offline branch below.
            if (!SettingsScreen.isOfflineModeOn(app_) && (!SettingsScreen.isOfflinePreferred(app_) || TalnolorUtils.isNetworkConnected(app_)) && !jr_.isOptionalFlag()
                    || (SettingsScreen.isOfflineModeOn(app_) || !RelationListPage.hasPlanFor(app_, jr_, jrDate)) && !OfflinePlanManager.isOfflineAvailable(app_, jr_) || jr_.getServerType() == 1) {
                // Forced offline mode with offline data configured but no offline plan for this
                // journey, and a server type other than 1, gets a no-connections hint instead of a
                // search.
                if (SettingsScreen.isOfflineModeOn(app_) && app_.getConfig().hasOfflineData() && !OfflinePlanManager.isOfflineAvailable(app_, jr_) && jr_.getServerType() != 1) {
                    app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_HINT"), TalnolorTexts.getText("CORE_NO_CONNECTIONS"), new RetryCallback(app_, viewContext_, null, 9), 0));
                } else {
                    // With no plan for the requested date, but one for today and today's day value
                    // below the request's DOS date, the search runs as a one-element Vector with
                    // sequence number 2; otherwise the single-journey constructor with sequence
                    // number 1 is used. Both pass request type 20.
                    if (!RelationListPage.hasPlanFor(app_, jr_, jrDate)) {
                        DateTime now = new DateTime();
                        if (now.getDayValue() < jrDate.getDosDate() && RelationListPage.hasPlanFor(app_, jr_, now) && app_.getConfig().hasP2wOrTalnolorServer()) {
                            Vector v_ = new Vector();
                            v_.addElement(jr_);
                            new ConnectionSearchTask(app_, sw_, v_, viewContext_, 20, 2);
                            return;
                        }
                    }
                    if (app_.getConfig().hasP2wOrTalnolorServer()) {
                        new ConnectionSearchTask(app_, sw_, jr_, viewContext_, 20);
                    } else {
                        app_.getApp().pushDialog(new MessageDialog(app_, TalnolorTexts.getText("CAP_HINT"), TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_1"), new RetryCallback(app_, viewContext_, null, 9), 0));
                    }
                }
            } else {
                // Offline branch: the journey is marked offline, a toast is shown when offline is
                // preferred and no network is connected, and a hidden result screen on a cached
                // list supplies the holder, as in startRequest.
                jr_.setOnline(false);
                if (!SettingsScreen.isOfflineModeOn(app_) && SettingsScreen.isOfflinePreferred(app_) && !TalnolorUtils.isNetworkConnected(app_) && !jr_.isOptionalFlag()) {
                    app_.getApp().showMessage(TalnolorTexts.getText("TOAST_FORCE_OFFLINE"), true);
                }
                if (sw_ == null) {
                    if (jr_.getRequestType() == 1) {
                        cl = new ConnectionList(jr_, null, null, null);
                        cl.setCached(true);
                        ConnectionListScreen cls_ = new ConnectionListScreen(app_, cl, viewContext_);
                        cls_.onTimeSelected(new DateTime());
                        sw_ = cls_.getDepartureInput();
                    } else if (jr_.getRequestType() == 0) {
                        cl = new ConnectionList(jr_, null, null, null);
                        cl.setCached(true);
                        ConnectionOverview co_ = new ConnectionOverview(app_, cl, viewContext_);
                        co_.selectTime(new DateTime());
                        sw_ = co_.getConnectionAlert();
                    } else if (jr_.getRequestType() == 2) {
                        cl = new ConnectionList(jr_, null, null, null);
                        cl.setCached(true);
                        sw_ = new TrainSearchResults(app_, cl, viewContext_).getInputItem();
                    }
                }
                // Here the holder drives a ConnectionSelectListener instead of a
                // ConnectionSearchTask.
                sw_.startWait(TalnolorTexts.getText("CP2W_ASK_INET"), new ConnectionSelectListener(app_, jr_, viewContext_), viewContext_, true);
            }
        }
    }

    /**
     * Starts a multi-journey search: useLatestValidity gives request type -10 with sequence number
     * 2, otherwise -20 with 1. Neither is 20, so run never reaches the online connection search or
     * departure list.
     */
    public static void startSearch(TalnolorContext context, Vector journeys, BaseScreenFragment viewContext, boolean useLatestValidity) {
        int requestType;
        int n;
        if (useLatestValidity) {
            requestType = -10;
            n = 2;
        } else {
            requestType = -20;
            n = 1;
        }
        new ConnectionSearchTask(context, journeys, viewContext, requestType, n);
    }

    /**
     * Same as searchConnections with no holder, so one is built when the search starts.
     */
    public static void searchJourney(TalnolorContext ctx, JourneyRequest jr_, BaseScreenFragment viewContext) {
        ConnectionSearchTask.searchConnections(ctx, jr_, viewContext, null);
    }

    /**
     * Builds a JourneyRequest with "-DummyStart-" and "-DummyEnd-" locations from a spec of parts
     * separated by "§". Only parts starting with "TF$", "T$" or "W$" are kept and rejoined with
     * "§"; for parts starting "A$", "T$" and "W$", only the last two remain, joined by one "§".
     * The result is marked online, and run later replaces the dummy stations with ones from the
     * first connection found.
     */
    public static JourneyRequest parseJourney(String journeySpec) {
        DateTime date = null;
        String sharpTrans = "";
        String[] specND = StringUtils.split(journeySpec, "§");
        LocationItem start = new LocationItem("-DummyStart-");
        LocationItem end = new LocationItem("-DummyEnd-");
        for (int i = 0; i < specND.length; ++i) {
            if (!(specND[i].startsWith("TF$") || specND[i].startsWith("T$") || specND[i].startsWith("W$"))) continue;
            if (date == null) {
                date = new DateTime();
                // The date comes from the first kept part only: its fourth "$" field holds 12
                // digits, read as groups of 4, 2, 2, 2 and 2 into fields 1, 2, 5, 11 and 12, with
                // the second group reduced by 1.
                String dateSpec = StringUtils.split(specND[i], "$")[3];
                date.set(1, Integer.parseInt(dateSpec.substring(0, 4)));
                date.set(2, Integer.parseInt(dateSpec.substring(4, 6)) - 1);
                date.set(5, Integer.parseInt(dateSpec.substring(6, 8)));
                date.set(11, Integer.parseInt(dateSpec.substring(8, 10)));
                date.set(12, Integer.parseInt(dateSpec.substring(10, 12)));
            }
            sharpTrans = sharpTrans + specND[i] + "§";
        }
        // Removes the trailing separator; with no kept parts the string stays empty and the date
        // stays null.
        if (sharpTrans.length() > 0) {
            sharpTrans = sharpTrans.substring(0, sharpTrans.length() - 1);
        }
        JourneyRequest jr_ = new JourneyRequest(start, end, date);
        jr_.setOnline(true);
        jr_.setVnParameter(sharpTrans, true);
        return jr_;
    }
}
