/*
 * Builds a journey search URL, streams the server's JSON answer into Trip objects, and turns trips
 * back into JSON that can be read again. In fetch, a URL is either taken as given or built by
 * applyRequestParams, profile preferences and applyProductParams. parseResponse then reads it
 * through parseConnection and the per-key parsers. Each trip goes into either the standalone or
 * the dependent list. Return options gathered in returnConnectionsById are linked to their
 * outbound trips only after the whole answer is read. The static helpers write and read the stored
 * JSON (connectionToJson, parseFirstConnection) and restore or fetch map polylines
 * (applyGisRoutes).
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;

import com.google.gson.stream.JsonReader;

import de.talnolor.android.qixxit.R;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An instance fills its own lists and never clears them, so each request or parse needs a new
 * instance; parseFirstConnection creates one per call for this reason.
 */
public class ConnectionParser {

    /**
     * Trips whose "standalone" flag was true or absent, in the order the response lists them;
     * getConnections hands out this vector itself.
     */
    private Vector<Trip> connections = new Vector<Trip>();
    /**
     * Stays null until the first trip with "standalone": false is parsed; these trips are reached
     * through the trips they are attached to at the end of parseResponse.
     */
    private Vector<Trip> dependentConnections;

    /**
     * Polled for cancellation before and during parsing, and told about errors and completion by
     * fetch.
     */
    private ChannelResponseListener callback;
    private TalnolorContext context;
    private JourneyRequest request;
    /**
     * Only its request time and departure flag are used, and only when the config has a
     * return-time key for the current product prefix.
     */
    private JourneyRequest returnRequest;
    /**
     * When set, fetch sends this URL unchanged and skips the URL building and the distance check.
     */
    private String requestUrl;
    /**
     * -1 makes cacheConnection let the cache pick a slot and store the returned index; any other
     * value is the slot written and kept as the trip's result index.
     */
    private int connectionId = -1;
    /**
     * Adds "_RET" to the config prefix in applyRequestParams, is passed to RequestParameterCache,
     * and makes isWithinRange also require the product match against previousConnection.
     */
    private boolean returnTrip;

    /**
     * The trip chosen for the outbound journey; when searching the way back, its product decides
     * which product requests may run.
     */
    private Trip previousConnection;

    /**
     * Maps a trip's getNameText to a list of two-element arrays {connectionId string,
     * TripDetails}; filled while parsing and read once at the end of parseResponse.
     */
    private Hashtable<String, List<Object[]>> returnConnectionsById;

    /**
     * Shared by both public constructors, which fix the fields that do not apply to their mode.
     */
    private ConnectionParser(TalnolorContext context, ChannelResponseListener callback, JourneyRequest request,
                             JourneyRequest returnRequest, String requestUrl, int connectionId, boolean returnTrip, Trip previousConnection) {
        this.callback = callback;
        this.context = context;
        this.request = request;
        this.returnRequest = returnRequest;
        this.requestUrl = requestUrl;
        this.connectionId = connectionId;
        this.returnTrip = returnTrip;
        this.previousConnection = previousConnection;
    }

    /**
     * Search mode: the URL is built from the requests, and product filters and the distance limit
     * decide whether a request is sent at all.
     */
    public ConnectionParser(TalnolorContext context, ChannelResponseListener callback, JourneyRequest request,
                            JourneyRequest returnRequest, boolean returnTrip, Trip previousConnection) {
        this(context, callback, request, returnRequest, null, -1, returnTrip, previousConnection);
    }

    /**
     * Fixed-URL mode: with request null, matchesProductFilter returns true and the non-null URL
     * short-circuits isWithinRange, so none of the request-based methods that read request run.
     */
    public ConnectionParser(TalnolorContext context, ChannelResponseListener callback, String requestUrl,
                            int connectionId) {
        this(context, callback, null, null, requestUrl, connectionId, false, null);
    }

    /**
     * Sends one request and parses the answer into the lists. Unless cancelled, it ends with
     * onData(null), also after onError and also when the filter or the distance check blocked the
     * request.
     */
    public void fetch() {
        String url = null;

        if (requestUrl != null) {
            url = requestUrl;
        }
        // The url null test must come before isWithinRange, because isWithinRange reads request,
        // which is null in fixed-URL mode.
        if (matchesProductFilter() && (url != null || isWithinRange())) {
            if (url == null) {
                // The order is request parameters, then the profile's preferences for this
                // product, then product switches, then the language. A product switch added later
                // in the URL follows the earlier parameters.
                UrlBuilder urlBuilder = new UrlBuilder(context.getConfig().getValue("URL_QIXXIT_SERVER"), context.getConfig()
                        .getValue("URL_QIXXIT_DOCUMENT"));
                applyRequestParams(urlBuilder);
                CloudAccount.getCurrentProfile().getPreferences().addRequestParams(urlBuilder,
                        request.getNotes());
                applyProductParams(urlBuilder);
                url = UrlBuilder.applyLanguage(context, urlBuilder.toUrl());
            }
            try {
                // Cancellation is checked right after the reader is made, so a cancelled search
                // returns without parsing or reporting anything.
                JsonPipeReader reader = new JsonPipeReader(url, callback);
                if (callback.isCancelled()) {
                    return;
                }
                // Connection-list mode: the answer is an object with an "error" state and a
                // "connections" array.
                parseResponse(reader, true, false);
            } catch (Exception je) {
                if (callback.isCancelled()) {
                    return;
                }
                callback.onError(0, context.getContext().getString(R.string.haf_conn_json_error));
            }
        }
        callback.onData((byte[]) null);
    }

    /**
     * Returns true in fixed-URL mode. Otherwise it returns true only if some product whose filter
     * is on lists this request's notes value among its request names. Example: if the notes value
     * is "TAXI" and it appears in the list of a product that is switched on, the request is
     * allowed.
     */
    private boolean matchesProductFilter() {
        if (request == null) {
            return true;
        }
        boolean ok = false;
        String query = request.getNotes();

        Resources res = context.getApp().getResources();

        String[] toggleKeys = res.getStringArray(R.array.haf_prodfilter_toggle_key);
        // The toggle keys and this typed array are parallel resources: entry j of the typed array
        // is the list of request names that toggle key j enables.
        TypedArray lineLists = res.obtainTypedArray(R.array.haf_prodfilter_multirequests);

        // The outer loop stops at the first match; the inner break only leaves the current name
        // list.
        for (int j = 0; j < toggleKeys.length && !ok; j++) {
            if (hasProduct(toggleKeys[j])) {
                CharSequence[] lines = lineLists.getTextArray(j);
                for (int k = 0; k < lines.length; k++) {
                    if (lines[k].toString().equals(query)) {
                        ok = true;
                        break;
                    }
                }
            }
        }
        // The TypedArray comes from the shared resource pool and must be recycled after use; the
        // string array needs no release.
        lineLists.recycle();
        return ok;
    }

    /**
     * Adds parameters that switch off kinds of travel the user's filters exclude. The extra
     * switches for a taxi request are added first, and the public transport sections follow.
     */
    private void applyProductParams(UrlBuilder urlBuilder) {
        String query = request.getNotes();
        // These switches are only added to the taxi request. Each pair of product keys keeps its
        // option open if either key is on, e.g. the bike option stays open when either bike key is
        // set.
        if ("TAXI".equals(query)) {
            if (!hasProduct("TAXI")) {
                urlBuilder.addParam("REQ0JourneyDep_Taxi_enable", "0");
                urlBuilder.addParam("REQ0JourneyDest_Taxi_enable", "0");
                urlBuilder.addParam("REQ0Total_Taxi_enable", "0");
            }
            if (!hasProduct("CAR") && !hasProduct("CARPOOLING")) {
                urlBuilder.addParam("REQ0Total_KissRide_enable", "0");
            }
            if (!hasProduct("BIKE") && !hasProduct("CALLABIKE")) {
                urlBuilder.addParam("REQ0Total_Bike_enable", "0");
            }
            if (!hasProduct("FOOT")) {
                urlBuilder.addParam("REQ0Total_Foot_enable", "0");
            }
        }
        // Product section parameters are only sent when at least one of the four public transport
        // products is off; with all four on, none of these parameters are added.
        if (!hasProduct("TRAIN") || !hasProduct("BUS") || !hasProduct("TRAM") || !hasProduct("REGIONALTRAIN")) {

            // Every section starts at "1". The blocks below add "0" after it for each product that
            // is off. Sections 0_6 and 0_9 are never set to "0".
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_0", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_1", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_2", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_3", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_4", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_5", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_6", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_7", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_8", "1");
            urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_9", "1");

            // Mapping used here: TRAIN covers sections 0 to 2, REGIONALTRAIN 3 and 4, TRAM 7 and
            // 8, BUS 5.
            if (!hasProduct("TRAIN")) {
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_0", "0");
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_1", "0");
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_2", "0");
            }
            if (hasProduct("REGIONALTRAIN") == false) {
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_3", "0");
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_4", "0");
            }
            if (hasProduct("TRAM") == false) {
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_7", "0");
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_8", "0");
            }
            if (hasProduct("BUS") == false) {
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_5", "0");
            }
            // For the "FBUS" request, section 0_2 is set to "1" again even if TRAIN turned it off.
            // The "journeyProducts" parameter, which may come from the profile preferences added
            // before, is removed.
            if ("FBUS".equals(query)) {
                urlBuilder.addParam("REQ0JourneyProduct_prod_section_0_2", "1");
                urlBuilder.removeParam("journeyProducts");
            }
        }
    }

    /**
     * @param testType Produkt-Schlüssel, z.B. "TAXI"
     * @return true, wenn der Produkt-Filter gesetzt und aktiv ist
     */
    private boolean hasProduct(String testType) {
        // A product absent from the filter map counts as off, the same as an explicit false.
        return (request.getQixxitFilters().get(testType) != null
                && request.getQixxitFilters().get(testType).booleanValue());
    }

    /**
     * Decides whether the product request should be sent, based on the configured distance limit
     * for this product and, for a return trip, on the outbound trip's product. The result is true
     * only when ok stays false and the return-trip match holds.
     */
    private boolean isWithinRange() {
        boolean ok = false;

        // The limit is looked up per product, e.g. a key ending in "_TAXI" for the notes value
        // "TAXI". Without such a key, ok stays false.
        String limit = context.getConfig().getValue("REQUEST_DISTANCE_" + request.getNotes());
        if (limit != null) {
            int li = Integer.parseInt(limit.toString());
            float[] result = new float[3];
            // Positions are stored as integers in millionths of a degree, with Y passed as
            // latitude and X as longitude; e.g. 52520000 becomes 52.52.
            Location.distanceBetween((double) request.getStartLocation().getPosY() / 1E6,
                    (double) request.getStartLocation().getPosX() / 1E6, (double) request.getTargetLocation()
                            .getPosY() / 1E6, (double) request.getTargetLocation().getPosX() / 1E6,
                    result);

            // distanceBetween puts the distance in metres into result[0], which is compared in
            // kilometres and strictly below the limit. Example: 12,000 m with limit "50" gives
            // 12.0 < 50, so ok becomes true.
            if (result.length >= 1 && result[0]  / 1000.0 < li) {
                ok = true;
            }

        }

        // Bei Rückfahrt nur passend zum Produkt der vorherigen Verbindung
        boolean match = true;
        // Only the first matching branch runs. Without a previous connection, match stays true. In
        // each other branch, match is true only if this request's product equals the previous
        // trip's base name.
        if (previousConnection == null) {
        } else if ("TAXI".equals(previousConnection.getBaseName()) && previousConnection.getSegmentCount() == 1 && previousConnection.getSecondCount(0) == 3) {
            match = request.getNotes().equals(previousConnection.getBaseName());
        } else if ("TAXI".equals(previousConnection.getBaseName()) && previousConnection.getSegmentCount() == 1 && previousConnection.getSecondCount(0) == 1) {
            match = request.getNotes().equals(previousConnection.getBaseName());
        } else if ("PR".equals(previousConnection.getBaseName())  && previousConnection.getSecondCount(0) == 2) {
            match = request.getNotes().equals(previousConnection.getBaseName());
        } else if ("RF".equals(previousConnection.getBaseName()) && previousConnection.getEighthText(previousConnection.getSegmentCount() - 1).equals("carsharing")) {
            match = request.getNotes().equals(previousConnection.getBaseName());
        } else if ("MW".equals(previousConnection.getBaseName()) && previousConnection.getEighthText(previousConnection.getSegmentCount() - 1).equals("carrental")) {
            match = request.getNotes().equals(previousConnection.getBaseName());
        }

        // Example: a return search (returnTrip true) with no limit configured for the product and
        // a previous "PR" trip. The result is true only if this request's notes value is "PR". For
        // an outbound search, only ok decides.
        return ok == false && (returnTrip == false || (returnTrip == true && match == true));
    }

    /**
     * Writes the stations, times, fixed config parameters, traveller data and cached parameters
     * into the URL, in that order. The config supplies every parameter name, so the method does
     * not know the server's key names itself.
     */
    private void applyRequestParams(UrlBuilder urlBuilder) {
        // The prefix selects the return-time config keys for this product; e.g. notes "TAXI" on a
        // return trip reads keys built from "TAXI_RET".
        String prefix = request.getNotes();
        if (returnTrip)
            prefix += "_RET";

        LocationItem loc = request.getStartLocation();
        // Start and target of these four location types are stored in the station registry before
        // their queries are added.
        if (loc.getType() == 2 || loc.getType() == 101 || loc.getType() == 3 || loc.getType() == 1) {
            StationRegistry.saveStation(context, loc);
        }
        loc = request.getTargetLocation();
        if (loc.getType() == 2 || loc.getType() == 101 || loc.getType() == 3 || loc.getType() == 1) {
            StationRegistry.saveStation(context, loc);
        }
        loc = request.getStartLocation();
        urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_BHF_START"), loc.getQuery());
        loc = request.getTargetLocation();
        urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_BHF_ZIEL"), loc.getQuery());
        // Only the first via location is sent; if there is none, the via parameter is left out.
        loc = request.getViaLocation(0);
        if (loc != null) {
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_BHF_VIA"), loc.getQuery());
        }

        // The time comes back as an hhmm integer, e.g. 905 for 9:05.
        int i = request.getRequestTime().getHourMinuteValue();

        StringBuffer buf = new StringBuffer();

        // Hours are taken mod 24 and both parts padded to two digits: 905 gives "09:05", and 2415
        // gives "00:15".
        if ((i / 100 % 24) < 10)
            buf.append("0");
        buf.append(i / 100 % 24);

        buf.append(":");
        if ((i % 100) < 10)
            buf.append("0");
        buf.append(i % 100);
        urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_TIME"), buf.toString());
        urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_DATE"), request.getRequestTime().formatDate(context));
        urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_TIMESEL"), request.isDeparture() ? context.getConfig().getValue("URL_QIXXIT_VAL_DEPART") : context.getConfig().getValue("URL_QIXXIT_VAL_ARRIVE"));

        // The return time is only sent when the config defines a return-time key for this prefix.
        // Products without one get no return-time parameters even if a return request exists.
        if (returnRequest != null && context.getConfig().getValue("URL_QIXXIT_" + prefix + "_KEY_RET_TIME") != null) {
            i = returnRequest.getRequestTime().getHourMinuteValue();

            buf = new StringBuffer();

            if ((i / 100 % 24) < 10)
                buf.append("0");
            buf.append(i / 100 % 24);

            buf.append(":");
            if ((i % 100) < 10)
                buf.append("0");
            buf.append(i % 100);
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_" + prefix + "_KEY_RET_TIME"), buf.toString());
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_" + prefix + "_KEY_RET_DATE"), returnRequest.getRequestTime().formatDate(context));
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_" + prefix + "_KEY_RET_TIMESEL"), returnRequest.isDeparture() ? context.getConfig().getValue("URL_QIXXIT_VAL_DEPART") : context.getConfig().getValue("URL_QIXXIT_VAL_ARRIVE"));
        }

        // Sent only when the request is flagged as an SOT request; name and value both come from
        // the config.
        if (request.isSotRequest())
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_SOT"), context.getConfig().getValue("URL_QIXXIT_VAL_SOT"));

        // Adds fixed pairs KEY_0/VAL_0, KEY_1/VAL_1 and so on until the first missing index. A gap
        // stops the loop, so a KEY_2 after a missing KEY_1 is never sent.
        int i_ = 0;
        while (context.getConfig().hasKey("URL_QIXXIT_KEY_" + (i_))) {
            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_" + (i_)), context.getConfig().getValue("URL_QIXXIT_VAL_" + (i_)));
            i_++;
        }

        // Traveller:

        TicketProfileStore store = new TicketProfileStore(context);
        // Loads the ticket profile whose travellers are described below.
        store.loadProfile(false);

        // Traveller parameters use a 1-based suffix on the configured key name, e.g. the first
        // traveller's age goes under the age key plus "1", while the store is read at index 0.
        for (i = 1; i <= store.countTravellers(); i++) {

            String typ = store.getTravellerAge(i - 1);
            if (typ != null) {
                urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_TRAVELLER_AGE") + i, typ);
            }
            typ = store.getReduction(i - 1);
            if (typ != null) {
                // The stored reduction code is translated before sending: 0 stays 0, 1 and 2 swap,
                // 3 and 4 swap. Any other value is sent as "0".
                String typ_int = "0";
                if (typ.equals("0"))
                    typ_int = "0";
                else if (typ.equals("1"))
                    typ_int = "2";
                else if (typ.equals("2"))
                    typ_int = "1";
                else if (typ.equals("3"))
                    typ_int = "4";
                else if (typ.equals("4"))
                    typ_int = "3";
                urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_TRAVELLER_REDUCTION") + i, typ_int);
            }

            typ = "E";
            // An age that is missing or not a number makes parseInt throw, and the catch keeps the
            // default 18, so the type is "E".
            int fdi = 18;
            try {
                fdi = Integer.parseInt(store.getTravellerAge(i - 1));
            } catch (Exception e) {
            }

            // Ages below 6 give "B" and ages 6 to 14 give "K"; e.g. age "4" gives "B", "10" gives
            // "K" and "30" gives "E".
            if (fdi < 6)
                typ = "B";
            else if (fdi < 15)
                typ = "K";

            urlBuilder.addParam(context.getConfig().getValue("URL_QIXXIT_KEY_TRAVELLER_TYPE") + i, typ);
        }
        // Cached parameters for this product and direction are applied last, after all other
        // parameters.
        RequestParameterCache.getInstance(context).applyParameters(urlBuilder, request.getNotes(), returnTrip);
    }

    /**
     * Parst die JSON-Antwort.
     *
     * @param conns
     *            Antwort enthält ein Array "connections"
     * @param reParse
     *            Antwort enthält eine einzelne Verbindung unter "connection"
     */
    private void parseResponse(Reader reader, boolean conns, boolean reParse) throws IOException {
        // Lenient mode lets the reader accept input that is not strict JSON.
        JsonReader json = new JsonReader(reader);
        json.setLenient(true);
        if (conns){
            json.beginObject();
            while (json.hasNext()) {
                String name = json.nextName();
                // Error state 0 continues reading. State 2 stops parsing at once, with the
                // connections read so far kept. Any other state aborts with an IOException that
                // carries the number.
                if ("error".equals(name)) {
                    int errorState = json.nextInt();
                    if (errorState == 0) {
                    } else if (errorState == 2) {
                        // This early return also skips the timestamping and the linking of return
                        // connections below, and the object is left open.
                        return;
                    } else {
                        throw new IOException(context.getContext().getString(R.string.haf_conn_json_error)+": "+errorState);
                    }
                } else if ("connections".equals(name)){
                    json.beginArray();
                    while (json.hasNext()){
                        // Cancellation is checked before each connection, so a cancelled fetch
                        // keeps the trips parsed so far but skips timestamping and linking.
                        if (callback.isCancelled()) {
                            return;
                        }
                        parseConnection(json, reader);
                    }
                    json.endArray();
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        } else if (reParse){
            json.beginObject();
            while(json.hasNext()) {
                String name = json.nextName();
                if ("connection".equals(name)) {
                    parseConnection(json, reader);
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        } else {
            // Bare mode: the whole input is one connection object.
            parseConnection(json, reader);
        }
        // All trips from one response get the same timestamp, taken after parsing.
        final DateTimeUtil now = new DateTimeUtil();
        long nowMillis = now.getUtcMillis();
        for (Trip connection : connections){
            connection.setTimestamp(nowMillis);
        }

        // Rückverbindungen den passenden Verbindungen zuordnen
        if(dependentConnections != null && returnConnectionsById != null) {
            // For each standalone trip, every return option is matched by connection id against
            // the dependent trips. Each match is attached together with the ticket that option
            // carried.
            for (Trip connection : connections){
                List<Object[]> parts = returnConnectionsById.get(connection.getNameText());
                if (parts != null) {
                    for (Object[] part : parts) {
                        final String connId = part[0].toString();
                        final TripDetails ticket = (TripDetails)part[1];
                        // Dependent trips get their timestamp here, inside the matching loop; one
                        // that no return option refers to keeps none.
                        for (Trip rc : dependentConnections){
                            rc.setTimestamp(nowMillis);
                            if (rc.getNameText().equals(connId)){
                                connection.addConnection(rc, ticket);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the "co2" value of the ecology object into setMark; all other ecology keys are
     * skipped.
     */
    private void parseEcology(JsonReader json, Trip trip) throws IOException {
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if ("co2".equals(name)) {
                trip.setMark(json.nextInt());
            } else {
                json.skipValue();
            }
        }
        json.endObject();
    }

    /**
     * Reads each section into a segment of the trip. It collects the section's stops, texts and
     * route range, registers them with addSegment, then stores the section's duration and its gap
     * to the section before. After the last section it stores the trip's total span.
     */
    private void parseSections(JsonReader json, Trip trip) throws IOException {
        json.beginArray();
        // Index of the current section; notices are tagged with it, and the duration and gap
        // setters use it to find the segment.
        int refIdx = 0;
        int daysBase = -1;
        // Arrival of the section before, used to compute the waiting time before the current
        // section.
        DateTimeUtil prevLastArrival = null;
        while (json.hasNext()) {
            String name = "";
            String sectionName = "";
            // MIN_VALUE marks a section without "gisRouteType", since 0 can be a real value.
            int gisRouteType = Integer.MIN_VALUE;
            String productCategory = "";
            boolean isFlinkster = false;
            boolean isCallABike = false;
            int distance = 0;
            String direction = "";
            boolean reservationRequired = false;
            String type = "";
            String classification = "";
            String refConId = "";
            String productClass = "";
            RouteRange spool = null;
            String detailName = "";
            String bookingName = "";
            int carpoolingAltCount = 0;
            // These lists stay null when their key is absent, so addSegment can tell "no data"
            // from an empty array.
            List<String> carpoolingRequestInformation = null;
            List<String> carpoolingRequestTimeInformation = null;
            int carpoolingDriversCount = 0;
            String carpoolingDriverName = null;
            String carpoolingDriverAvatar = null;
            List<String> parkingInformation = null;
            DateTimeUtil firstDeparture = null;
            DateTimeUtil lastArrival = null;
            // The segment is opened before its fields are read, so stops, notices, disruptions and
            // delays can be attached to details while parsing. addSegment receives the collected
            // fields only after endObject.
            ConnectionDetailsBuilder details = trip.newSegment();
            json.beginObject();
            while (json.hasNext()) {
                name = json.nextName();
                if ("name".equals(name)) {
                    sectionName = json.nextString();
                } else if ("detailName".equals(name)) {
                    detailName = json.nextString();
                } else if ("bookingName".equals(name)) {
                    bookingName = json.nextString();
                } else if ("productClass".equals(name)) {
                    productClass = json.nextString();
                } else if ("productCategory".equals(name)) {
                    productCategory = json.nextString();
                } else if ("gisRouteType".equals(name)) {
                    gisRouteType = json.nextInt();
                } else if ("isFlinkster".equals(name)) {
                    isFlinkster = json.nextBoolean();
                } else if ("isCallABike".equals(name)) {
                    isCallABike = json.nextBoolean();
                } else if ("distance".equals(name)) {
                    distance = json.nextInt();
                } else if ("direction".equals(name)) {
                    direction = json.nextString();
                } else if ("reservationRequired".equals(name)) {
                    reservationRequired = json.nextBoolean();
                } else if ("type".equals(name)) {
                    type = json.nextString();
                } else if ("classification".equals(name)) {
                    classification = json.nextString();
                } else if ("refConId".equals(name)) {
                    refConId = json.nextString();
                } else if ("carpoolingInformation".equals(name)) {
                    // From the carpooling object only the alternative count and the drivers array
                    // are read; other keys are skipped.
                    json.beginObject();
                    while (json.hasNext()) {
                        name = json.nextName();
                        if ("altCount".equals(name)) {
                            carpoolingAltCount = json.nextInt();
                        } else if ("drivers".equals(name)) {
                            json.beginArray();
                            while (json.hasNext()) {
                                json.beginObject();
                                while (json.hasNext()) {
                                    name = json.nextName();
                                    if ("userName".equals(name)) {
                                        // Only the first driver's name is kept. Later names are
                                        // skipped, but every driver entry with a "userName" still
                                        // adds to the count; e.g. three drivers give count 3 and
                                        // the first name.
                                        if (carpoolingDriverName == null) {
                                            carpoolingDriverName = json.nextString();
                                        } else {
                                            json.skipValue();
                                        }
                                        carpoolingDriversCount++;
                                    } else if ("userAvatar".equals(name) && carpoolingDriverAvatar == null) {
                                        carpoolingDriverAvatar = json.nextString();
                                    } else {
                                        json.skipValue();
                                    }
                                }
                                json.endObject();
                            }
                            json.endArray();
                        } else {
                            json.skipValue();
                        }
                    }
                    json.endObject();
                } else if ("carpoolingRequestInformation".equals(name)) {
                    json.beginArray();
                    // If the key occurs twice, the second array is appended to the same list.
                    if (carpoolingRequestInformation == null)
                        carpoolingRequestInformation = new LinkedList<String>();
                    while (json.hasNext())
                        carpoolingRequestInformation.add(json.nextString());
                    json.endArray();
                } else if ("carpoolingRequestTimeInformation".equals(name)) {
                    json.beginArray();
                    if (carpoolingRequestTimeInformation == null)
                        carpoolingRequestTimeInformation = new LinkedList<String>();
                    while (json.hasNext())
                        carpoolingRequestTimeInformation.add(json.nextString());
                    json.endArray();
                } else if ("parkingInformation".equals(name)) {
                    json.beginArray();
                    if (parkingInformation == null)
                        parkingInformation = new LinkedList<String>();
                    while (json.hasNext())
                        parkingInformation.add(json.nextString());
                    json.endArray();
                } else if ("locations".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        // "---" stands for a platform the stop did not give, in both planned and
                        // forecast form.
                        String depPlatform = "---";
                        String progDepPlatform = "---";
                        String arrPlatform = "---";
                        String progArrPlatform = "---";
                        String externalId = "";
                        String tupelId = "";
                        int y = 0;
                        int x = 0;
                        DateTimeUtil prog_arr = null;
                        DateTimeUtil arr = null;
                        String id = "";
                        String locationKey = "";
                        DateTimeUtil prog_dep = null;
                        DateTimeUtil dep = null;
                        json.beginObject();
                        while (json.hasNext()) {
                            locationKey = json.nextName();
                            if ("dep".equals(locationKey)) {
                                dep = parseTime(json);
                            } else if ("prog_dep".equals(locationKey)) {
                                prog_dep = parseTime(json);
                            } else if ("arr".equals(locationKey)) {
                                arr = parseTime(json);
                            } else if ("prog_arr".equals(locationKey)) {
                                prog_arr = parseTime(json);
                            } else if ("dep_platform".equals(locationKey)) {
                                depPlatform = json.nextString();
                            } else if ("prog_dep_platform".equals(locationKey)) {
                                progDepPlatform = json.nextString();
                            } else if ("arr_platform".equals(locationKey)) {
                                arrPlatform = json.nextString();
                            } else if ("prog_arr_platform".equals(locationKey)) {
                                progArrPlatform = json.nextString();
                            } else if ("x".equals(locationKey)) {
                                x = json.nextInt();
                            } else if ("y".equals(locationKey)) {
                                y = json.nextInt();
                            } else if ("name".equals(locationKey)) {
                                id = json.nextString();
                            } else if ("externalId".equals(locationKey)) {
                                externalId = json.nextString();
                            } else if ("tupelId".equals(locationKey)) {
                                tupelId = json.nextString();
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                        // The section's first departure comes from the first stop that has one,
                        // with the forecast preferred over the planned time. Once set, it is not
                        // changed by later stops.
                        firstDeparture = firstDeparture == null ? (prog_dep != null ? prog_dep : dep) : firstDeparture;
                        // Ankunft des Abschnitts: Prognose, sonst Soll
                        lastArrival = arr != null ? (prog_arr != null ? prog_arr : arr) : lastArrival;
                        // daysBase is declared outside the section loop. The first stop in the
                        // whole trip that has a departure, or else an arrival, fixes it, and every
                        // later section shares it.
                        if (daysBase < 0 && dep != null)
                            daysBase = dep.getDosDate();
                        else if (daysBase < 0 && arr != null)
                            daysBase = arr.getDosDate();
                        // The raw day value of the planned departure, or 0 when the stop has none,
                        // is passed along unshifted.
                        int daysDeparture = dep != null ? dep.getDosDate() : 0;
                        // Zeiten als hhmm, je Folgetag um 2400 verschoben
                        int minutesDeparture = dep != null ? dep.getHourMinuteValue() : -1;
                        // Example: with daysBase on day D, a departure at 00:15 on D+1 becomes 15
                        // + 1 * 2400 = 2415, which stays above 2359. Missing times stay -1. While
                        // no stop has had a time, daysBase is -1 and values stay plain hhmm.
                        minutesDeparture = (daysBase <= 0 || dep == null) ? minutesDeparture : minutesDeparture + (dep.getDosDate() - daysBase) * 2400;
                        int minutesProgDeparture = prog_dep != null ? prog_dep.getHourMinuteValue() : -1;
                        minutesProgDeparture = (daysBase <= 0 || prog_dep == null) ? minutesProgDeparture : minutesProgDeparture + (prog_dep.getDosDate() - daysBase) * 2400;
                        int minutesArrival = arr != null ? arr.getHourMinuteValue() : -1;
                        minutesArrival = (daysBase <= 0 || arr == null) ? minutesArrival : minutesArrival + (arr.getDosDate() - daysBase) * 2400;
                        int minutesProgArrival = prog_arr != null ? prog_arr.getHourMinuteValue() : -1;
                        minutesProgArrival = (daysBase <= 0 || prog_arr == null) ? minutesProgArrival : minutesProgArrival + (prog_arr.getDosDate() - daysBase) * 2400;
                        // The stop's X and Y coordinates, passed as a pair in that order.
                        int[] mesoId = new int[]{x, y};
                        trip.addSection(details, externalId, id, daysDeparture, minutesDeparture, minutesProgDeparture, minutesArrival, minutesProgArrival, depPlatform, progDepPlatform, arrPlatform, progArrPlatform, mesoId, tupelId);
                    }
                    json.endArray();
                } else if ("HIMMessages".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        String lead = "";
                        String text = "";
                        String titel = "";
                        json.beginObject();
                        while (json.hasNext()) {
                            name = json.nextName();
                            if ("header".equals(name)) {
                                titel = json.nextString();
                            } else if ("lead".equals(name)) {
                                lead = json.nextString();
                            } else if ("text".equals(name)) {
                                text = json.nextString();
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                        // Notices carry the section index so they can be assigned to this section.
                        trip.addNotice(details, refIdx, titel, lead, text);
                    }
                    json.endArray();
                } else if ("streckenstoerung".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        json.beginObject();
                        while (json.hasNext()) {
                            if ("text".equals(json.nextName())) {
                                // Each object's "text" is added to the current segment; other keys
                                // in it are ignored.
                                trip.addSecondValue(details, json.nextString());
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                    }
                    json.endArray();
                } else if ("delayInfo".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        json.beginObject();
                        while (json.hasNext()) {
                            if ("text".equals(json.nextName())) {
                                trip.addThirdValue(details, json.nextString());
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                    }
                    json.endArray();
                } else if ("announcements".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        String text = "";
                        String announcementType = "";
                        json.beginObject();
                        while (json.hasNext()) {
                            name = json.nextName();
                            if ("text".equals(name)) {
                                text = json.nextString();
                            } else if ("type".equals(name)) {
                                announcementType = json.nextString();
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                        trip.addStop(details, announcementType, text);
                    }
                    json.endArray();
                } else if ("failure".equals(name)) {
                    String text = "";
                    String failureType = "";
                    json.beginObject();
                    while (json.hasNext()) {
                        name = json.nextName();
                        if ("text".equals(name)) {
                            text = json.nextString();
                        } else if ("type".equals(name)) {
                            failureType = json.nextString();
                        } else {
                            json.skipValue();
                        }
                    }
                    json.endObject();
                    trip.addPlatform(details, failureType, text);
                } else if ("attributes".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        String attrCode = "";
                        String attrText = "";
                        json.beginObject();
                        while (json.hasNext()) {
                            name = json.nextName();
                            if ("code".equals(name)) {
                                attrCode = json.nextString();
                            } else if ("text".equals(name)) {
                                attrText = json.nextString();
                            } else {
                                json.skipValue();
                            }
                        }
                        json.endObject();
                        // Code and text are joined with " - ", e.g. code "A1" and text "Seat" give
                        // "A1 - Seat"; if both are missing the entry is just " - ".
                        trip.addFourthValue(details, attrCode + " - " + attrText);
                    }
                    json.endArray();
                } else if ("usageInformation".equals(name)) {
                    json.beginArray();
                    Vector<String> applist = new Vector<String>();
                    while (json.hasNext()) {
                        applist.add(json.nextString());
                    }
                    json.endArray();
                    // The collected strings are copied into an array in their JSON order.
                    String[] appsuggest = new String[applist.size()];
                    applist.copyInto(appsuggest);
                    trip.setFirstArray(appsuggest, details);
                } else if ("vehicleInformation".equals(name)) {
                    json.beginObject();
                    String licensePlate = null;
                    String chargeLevel = null;
                    String stateOfExterior = null;
                    String stateOfInterior = null;
                    while (json.hasNext()) {
                        name = json.nextName();
                        if ("licensePlate".equals(name)) {
                            licensePlate = json.nextString();
                        } else if ("chargeLevel".equals(name)) {
                            chargeLevel = json.nextString();
                        } else if ("stateOfExterior".equals(name)) {
                            stateOfExterior = json.nextString();
                        } else if ("stateOfInterior".equals(name)) {
                            stateOfInterior = json.nextString();
                        } else {
                            json.skipValue();
                        }
                    }
                    // Keys missing from the vehicle object reach setExtraTexts as null.
                    trip.setExtraTexts(licensePlate, chargeLevel, stateOfExterior, stateOfInterior, details);
                    json.endObject();
                } else if ("spool".equals(name)) {
                    spool = parseSpool(json, trip);
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
            // The fields are collected during the object and handed over only now, so their order
            // in the JSON does not matter. The 0 is passed for every section.
            trip.addSegment(details, sectionName, 0, productClass, productCategory, gisRouteType, isFlinkster, isCallABike, distance, direction, reservationRequired, type, classification, refConId, spool, detailName, bookingName, carpoolingAltCount, carpoolingRequestInformation, carpoolingRequestTimeInformation, carpoolingDriversCount, carpoolingDriverName, carpoolingDriverAvatar, parkingInformation);
            // Section duration in minutes, from first departure to last arrival, e.g. 10:05 to
            // 10:50 gives 45. It is only written while getSectionCount returns 0 for this
            // segment.
            if (trip.getSectionCount(refIdx) == 0) {
                if (lastArrival != null && firstDeparture != null) {
                    trip.setSegmentStart(refIdx, (int) ((lastArrival.getUtcMillis() - firstDeparture.getUtcMillis()) / 60000));
                }
            }
            // The waiting time before this section, in minutes. Example: the section before
            // arrives 10:50 and this one departs 11:02, so the gap is 12. The first section, or
            // one with either time missing, gets 0.
            trip.setSegmentCenter(refIdx, prevLastArrival == null || firstDeparture == null ? 0 : (int) ((firstDeparture.getUtcMillis() - prevLastArrival.getUtcMillis()) / 60000));
            refIdx++;
            // If this section had no arrivals, lastArrival is null, so the next section's gap
            // becomes 0.
            prevLastArrival = lastArrival;
        }

        // The trip's span in minutes, from the first segment's start value to the last segment's
        // end value, both turned into epoch minutes with the trip date. Values shifted by 2400 per
        // day make spans past midnight come out positive.
        trip.setLimit(DateTimeUtil.fromDaysAndHhmm(trip.getDate(), trip.getEndIndexAt(trip.getSegmentCount() - 1)).getEpochMinutes() - DateTimeUtil.fromDaysAndHhmm(trip.getDate(), trip.getStartIndex(0)).getEpochMinutes());
        json.endArray();
    }

    private RouteRange parseSpool(JsonReader json, Trip trip) throws IOException {
        String mapConnectionId = null;
        String ident = null;
        int seqnr = 0;
        String ld = null;
        int mapConnectionSection = 0;
        int gType = 0;
        String reqmapConnectionSection = null;
        String specialRouteType = null;
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if ("MapConnectionId".equals(name)) {
                mapConnectionId = json.nextString();
            } else if ("ident".equals(name)) {
                ident = json.nextString();
            } else if ("seqnr".equals(name)) {
                seqnr = json.nextInt();
            } else if ("ld".equals(name)) {
                ld = json.nextString();
            } else if ("MapConnectionSection".equals(name)) {
                mapConnectionSection = json.nextInt();
            } else if ("gType".equals(name)) {
                gType = json.nextInt();
            } else if ("REQMapConnectionSection".equals(name)) {
                reqmapConnectionSection = json.nextString();
            } else if ("specialRouteType".equals(name)) {
                specialRouteType = json.nextString();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        // The returned range is handed to addSegment for the current section. Absent strings stay
        // null and absent numbers 0.
        return trip.addRouteRange(mapConnectionId, ident, seqnr, ld, mapConnectionSection, gType, reqmapConnectionSection, specialRouteType);
    }

    /**
     * Each price object may hold single prices, which become tickets through parseTripDetails; the
     * object's total and flags are stored afterwards with setChangeInfo.
     */
    private void parsePrices(JsonReader json, Trip trip) throws IOException {
        json.beginArray();
        while (json.hasNext()) {
            json.beginObject();
            int totalPrice = 0;
            boolean estimatedPrice = false;
            boolean fromPrice = false;
            while (json.hasNext()) {
                String name = json.nextName();
                if ("overallPrice".equals(name)) {
                    totalPrice = json.nextInt();
                } else if ("estimatedPrice".equals(name)) {
                    estimatedPrice = json.nextBoolean();
                } else if ("fromPrice".equals(name)) {
                    fromPrice = json.nextBoolean();
                } else if ("singlePrices".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        // Single prices are parsed with singlePrice true and no connection-id
                        // holder, so count and number keep the values from the JSON.
                        parseTripDetails(json, trip, true, null);
                    }
                    json.endArray();
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
            // Called once per price object, so with several objects the setter runs several times
            // in order.
            trip.setChangeInfo(totalPrice, estimatedPrice, fromPrice);
        }
        json.endArray();
    }

    /**
     * Collects the return options this trip permits into returnConnectionsById, keyed by the
     * trip's name text at this point. Each entry becomes a ticket tagged with the dependent trip's
     * connection id.
     */
    private void parseReturnConnections(JsonReader json, Trip trip) throws IOException {
        json.beginArray();
        while (json.hasNext()) {
            if (returnConnectionsById == null)
                returnConnectionsById = new Hashtable<String, List<Object[]>>();
            List<Object[]> routePart = returnConnectionsById.get(trip.getNameText());

            if (routePart == null) {
                routePart = new LinkedList<Object[]>();
            }

            // One-element holder that parseTripDetails fills from "connectionId"; it starts as ""
            // so an entry without that key is dropped below.
            String[] connectionId = new String[]{""};
            TripDetails ticket = parseTripDetails(json, trip, false, connectionId);
            // parseTripDetails returns null for an entry whose booking array is empty, and such
            // entries are skipped too. The list is stored only once it has an element, so no empty
            // lists enter the table.
            if (ticket != null && connectionId[0] != null && connectionId[0].length() > 0) {
                routePart.add(new Object[]{connectionId[0], ticket});
                returnConnectionsById.put(trip.getNameText(), routePart);
            }
        }
        json.endArray();
    }

    /**
     * Moves classification values into trip setters. Inside "changes", only "total" is read; a
     * missing "total" sets the transfer count to 0.
     */
    private void parseClassification(JsonReader json, Trip trip) throws IOException {
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if ("timeDifference".equals(name)) {
                trip.setFare(json.nextInt());
            } else if ("duration".equals(name)) {
                trip.setDuration(json.nextLong());
            } else if ("usableTime".equals(name)) {
                trip.setOffset(json.nextInt());
            } else if ("notUsableTime".equals(name)) {
                trip.setEndIndex(json.nextInt());
            } else if ("classificationGroup".equals(name)) {
                trip.setLabel(json.nextString());
            } else if ("changes".equals(name)) {
                json.beginObject();
                int transfers = 0;
                while (json.hasNext()) {
                    name = json.nextName();
                    if ("total".equals(name)) {
                        transfers = json.nextInt();
                    } else {
                        json.skipValue();
                    }
                }
                json.endObject();
                trip.setTransferCount(transfers);
            } else {
                json.skipValue();
            }
        }
        json.endObject();
    }

    /**
     * Adds each "reconstruction" string of the catenated connection list in order; entries without
     * one add nothing.
     */
    private void parseCatenated(JsonReader json, Trip trip) throws IOException {
        json.beginArray();
        while (json.hasNext()) {
            json.beginObject();
            while (json.hasNext()) {
                String s = json.nextName();
                if ("reconstruction".equals(s)) {
                    trip.addRouteName(json.nextString());
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        }
        json.endArray();
    }

    /**
     * Moves cluster values into trip setters; the two classification values are upper-cased before
     * they are stored.
     */
    private void parseCluster(JsonReader json, Trip trip) throws IOException {
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if ("checksum".equals(name)) {
                trip.setProvider(json.nextString());
            } else if ("from".equals(name)) {
                trip.setAdultCount(json.nextInt());
            } else if ("to".equals(name)) {
                trip.setChildCount(json.nextInt());
            } else if ("frontClassification".equals(name)) {
                trip.setUrl(json.nextString().toUpperCase());
            } else if ("frontChecksum".equals(name)) {
                trip.setRegion(json.nextString());
            } else if ("backClassification".equals(name)) {
                trip.setCurrency(json.nextString().toUpperCase());
            } else if ("backChecksum".equals(name)) {
                trip.setCurrencyText(json.nextString());
            } else {
                json.skipValue();
            }
        }
        json.endObject();
    }

    /**
     * Each cross-selling entry produces one label set; an entry with no known keys still adds one
     * with all four values null.
     */
    private void parseCrossSelling(JsonReader json, Trip trip) throws IOException {
        json.beginArray();
        while (json.hasNext()) {
            json.beginObject();
            String icon = null;
            String urlApp = null;
            String appName =null;
            String url = null;
            while (json.hasNext()) {
                String s = json.nextName();
                if ("icon".equals(s)) {
                    icon = json.nextString();
                } else if ("labelApp".equals(s)) {
                    appName = json.nextString();
                } else if ("urlApp".equals(s)) {
                    urlApp = json.nextString();
                } else if ("url".equals(s)) {
                    url = json.nextString();
                } else {
                    json.skipValue();
                }
            }
            // Absent keys reach addConnectionLabels as null.
            trip.addConnectionLabels(icon, appName, urlApp, url);
            json.endObject();
        }
        json.endArray();
    }

    /**
     * Parses one connection object into a new Trip, handing nested keys to their parsers, and
     * files the trip as standalone or dependent. Unknown keys are skipped, so their order and any
     * new keys do not affect parsing.
     */
    private void parseConnection(JsonReader json, Reader reader) throws IOException {
        Trip trip = new Trip();
        json.beginObject();
        // A new table for each trip, so transport flags from one connection never reach the next.
        Hashtable<String, Boolean> verkehrsmittel = new Hashtable<String, Boolean>();
        // A missing "standalone" key counts as true, so a trip goes to the main list unless the
        // JSON says otherwise.
        boolean standalone = true;
        while (json.hasNext()) {
            String name = json.nextName();
            if ("checksumStrict".equals(name)) {
                trip.setDescription(json.nextString());
            } else if ("identifier".equals((name))) {
                trip.setSource(json.nextString());
            } else if ("type".equals(name)) {
                trip.setTitle(json.nextString());
            } else if ("ld".equals(name)) {
                trip.setSubtitle(json.nextString());
            } else if ("seqNr".equals(name)) {
                trip.setRank(json.nextInt());
            } else if ("ident".equals(name)) {
                trip.setCode(json.nextString());
            } else if ("name".equals(name)) {
                trip.setOwner(json.nextString());
            } else if ("standalone".equals(name)) {
                standalone = json.nextBoolean();
            } else if ("ecology".equals(name)) {
                parseEcology(json, trip);
            } else if ("sections".equals(name)) {
                parseSections(json, trip);
            } else if ("prices".equals(name)) {
                parsePrices(json, trip);
            } else if ("allowedReturnConnections".equals(name)) {
                parseReturnConnections(json, trip);
            } else if ("classification".equals(name)) {
                parseClassification(json, trip);
            } else if ("mot".equals(name)) {
                json.beginObject();
                while (json.hasNext()) {
                    name = json.nextName();
                    if ("minutes_bike".equals(name)) {
                        trip.setWeight(json.nextInt());
                    } else if ("minutes_foot".equals(name)) {
                        trip.setCount(json.nextInt());
                    } else if ("contains_car".equals(name) || "contains_bike".equals(name)
                            || "contains_foot".equals(name) || "contains_regionaltrain".equals(name)
                            || "contains_tram".equals(name) || "contains_bus".equals(name)
                            || "contains_fernbus".equals(name) || "contains_carsharing".equals(name)
                            || "contains_carpooling".equals(name) || "contains_callabike".equals(name)
                            || "contains_train".equals(name) || "contains_plane".equals(name)
                            || "contains_carrental".equals(name) || "contains_taxi".equals(name)
                            || "contains_ship".equals(name)) {
                        verkehrsmittel.put(name, json.nextBoolean());
                    } else {
                        json.skipValue();
                    }
                }
                json.endObject();
                // Only the listed "contains_" keys enter the flags, with the JSON values as given;
                // missing ones are simply absent from the table.
                trip.setFlags(verkehrsmittel);
            } else if ("catenatedConnection".equals(name)) {
                parseCatenated(json, trip);
            } else if ("cluster".equals(name)) {
                parseCluster(json, trip);
            } else if ("crossSelling".equals(name)) {
                parseCrossSelling(json, trip);
            } else {
                json.skipValue();
            }
        }
        json.endObject();

        // Runs only after every key of the object has been read, as its last step before the trip
        // is filed.
        trip.clearMiddleTexts();
        // A trip is added only after its object has been read to the end, so a parse that fails
        // partway leaves out the trip being read.
        if (standalone) {
            connections.addElement(trip);
        } else {
            if (dependentConnections == null)
                dependentConnections = new Vector<Trip>();
            dependentConnections.addElement(trip);
        }
        // Only a streamed reader feeds the cache here. Trips read from a string by
        // parseFirstConnection are cached by that method with the whole input.
        if (reader instanceof JsonPipeReader) {
            cacheConnection(context, trip, connectionId, ((JsonPipeReader) reader).pollJson());
        }
        // Gives other threads a chance to run between connections while a long response is parsed.
        Thread.yield();
    }

    /**
     * Writes the JSON text into the connection cache and records on the trip the slot it went
     * into.
     */
    private static void cacheConnection(TalnolorContext context, Trip trip, int connectionId, String javascript) {
        if (connectionId == -1) {
            trip.setResultIndex(ConnectionCache.getInstance(context).writeEntry(javascript,
                    -1));
        } else {
            ConnectionCache.getInstance(context).writeEntry(javascript,
                    connectionId);
            trip.setResultIndex(connectionId);
        }
    }

    /**
     * Reads one price or return-option object into tickets. Each "booking" entry creates a ticket;
     * with no "booking" key a single ticket is created after the object. The return value is the
     * last ticket created, or null when "booking" is an empty array. Object-level values are
     * copied onto every booking ticket at the end.
     */
    private TripDetails parseTripDetails(JsonReader json, Trip trip, boolean singlePrice, String[] connectionId) throws IOException {
        TripDetails detail = null;
        int count = 0;
        int number = 0;
        int id = -1;
        boolean selected = false;
        boolean valid = false;
        String startName = null;

        String endName = null;
        String code = null;
        String subline = null;
        String additionalLabelText = null;
        String altText = null;
        String appName = null;
        String urlApp = null;
        String urlStore = null;
        String phone = null;

        int duration=0;
        String provider_mark=null;
        String reconstruction = null;
        int offsetTimeMax = -1;

        List<TripDetails> ticketVia = new LinkedList<TripDetails>();
        int anzahl_booking = 0;
        boolean internalBooking = false;
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            // Note the mapping: "price" goes to id, "estimatedPrice" to selected, "fromPrice" to
            // valid, "from" to count, "to" to number and "connId" to startName; connectionToJson
            // writes them back under the same keys.
            if ("price".equals(name)) {
                id = json.nextInt();
            } else if ("estimatedPrice".equals(name)) {
                selected = json.nextBoolean();
            } else if ("fromPrice".equals(name)) {
                valid = json.nextBoolean();
            } else if ("from".equals(name)) {
                count = json.nextInt();
            } else if ("to".equals(name)) {
                number = json.nextInt();
            } else if ("connectionId".equals(name)) {
                // The connection id is only written out when the caller passes a holder; price
                // tickets pass null and ignore it.
                String connId = json.nextString();
                if (connectionId != null && connectionId.length > 0) {
                    connectionId[0] = connId;
                }
            } else if ("connId".equals(name)) {
                startName = json.nextString();
            } else if ("details".equals(name)) {
                // The detail lists are new per "details" object and are handed to the trip when
                // that object ends.
                List<RouteSection> availability = new LinkedList<RouteSection>();
                List<InfoItem> hints = new LinkedList<InfoItem>();
                String classification = null;

                json.beginObject();
                while (json.hasNext()) {
                    name = json.nextName();
                    if ("type".equals(name)) {
                        classification = json.nextString();
                    } else if ("alt".equals(name)) {
                        json.beginArray();
                        while (json.hasNext()) {
                            String url = null;
                            String subtitle = null;
                            List<StopEntry> items = new LinkedList<StopEntry>();
                            List<String> info = new LinkedList<String>();

                            json.beginObject();
                            while (json.hasNext()) {
                                name = json.nextName();
                                if ("items".equals(name)) {
                                    json.beginArray();
                                    while (json.hasNext()) {
                                        name = null;
                                        String value = null;
                                        // additionalLabelText is shared with the booking block.
                                        // Resetting it per item keeps one item's label out of the
                                        // next. Its last value still reaches the fallback
                                        // createTicket when there is no booking array.
                                        additionalLabelText = null;
                                        json.beginObject();
                                        while (json.hasNext()) {
                                            String q = json.nextName();
                                            if ("key".equals(q)) {
                                                name = json.nextString();
                                            } else if ("value".equals(q)) {
                                                value = json.nextString();
                                            } else if ("additional".equals(q)) {
                                                additionalLabelText = json.nextString();
                                            } else {
                                                json.skipValue();
                                            }
                                        }
                                        // Each item object becomes an entry even when key or value
                                        // is missing; those then reach the constructor as null.
                                        items.add(new StopEntry(trip, name, value, additionalLabelText));
                                        json.endObject();
                                    }
                                    json.endArray();
                                } else if ("url".equals(name)) {
                                    url = json.nextString();
                                } else if ("subtitle".equals(name)) {
                                    subtitle = json.nextString();
                                } else if ("info".equals(name)) {
                                    json.beginArray();
                                    while (json.hasNext()) {
                                        info.add(json.nextString());
                                    }
                                    json.endArray();
                                } else {
                                    json.skipValue();
                                }
                            }
                            json.endObject();
                            // One entry per alternative, holding its items, link, info lines and
                            // subtitle.
                            availability.add(new RouteSection(trip, items, url, info, subtitle));
                        }
                        json.endArray();
                    } else if ("headers".equals(name)) {
                        json.beginArray();
                        while (json.hasNext()) {
                            String img = null;
                            String content = null;
                            json.beginObject();
                            while (json.hasNext()) {
                                name = json.nextName();
                                if ("icon".equals(name)) {
                                    img = json.nextString();
                                } else if ("text".equals(name)) {
                                    content = json.nextString();
                                } else {
                                    json.skipValue();
                                }
                            }
                            json.endObject();
                            hints.add(new InfoItem(trip, img, content));
                        }
                        json.endArray();
                    } else {
                        json.skipValue();
                    }
                }
                // The singlePrice flag tells the trip whether these details belong to a single
                // price or to a return option.
                trip.addSections(hints, availability, classification, singlePrice);
                json.endObject();
            } else if ("booking".equals(name)) {
                // Set even when the array is empty, so an empty "booking" array prevents the
                // fallback ticket and the method returns null.
                anzahl_booking = 1;
                json.beginArray();
                while (json.hasNext()) {
                    // Only these fields are reset per booking entry. The type code, header,
                    // provider and reconstruction carry over, so an entry without them reuses the
                    // previous entry's values.
                    code = null;
                    altText = null;
                    urlStore = null;
                    appName = null;
                    urlApp = null;
                    subline = null;
                    additionalLabelText = null;
                    internalBooking = false;
                    offsetTimeMax = -1;
                    phone = null;

                    json.beginObject();
                    while (json.hasNext()) {
                        String q = json.nextName();
                        if ("type".equals(q)) {
                            String art = json.nextString();
                            // Type names become codes 1 to 6 in this order: book, check, info,
                            // getPrice, offer, request. An unknown name keeps the code from
                            // before, and connectionToJson maps the codes back.
                            if ("book".equals(art))
                                duration = 1;
                            else if ("check".equals(art))
                                duration = 2;
                            else if ("info".equals(art))
                                duration = 3;
                            else if ("getPrice".equals(art))
                                duration = 4;
                            else if ("offer".equals(art))
                                duration = 5;
                            else if ("request".equals(art))
                                duration = 6;
                        } else if ("url".equals(q)) {
                            code = json.nextString();
                        } else if ("appName".equals(q)) {
                            appName = json.nextString();
                        } else if ("urlApp".equals(q)) {
                            urlApp = json.nextString();
                        } else if ("urlStore".equals(q)) {
                            urlStore = json.nextString();
                        } else if ("subline".equals(q)) {
                            subline = json.nextString();
                        } else if ("header".equals(q)) {
                            endName = json.nextString();
                        } else if ("additionalLabelText".equals(q)) {
                            additionalLabelText = json.nextString();
                        } else if ("t".equals(q)) {
                            altText = json.nextString();
                        } else if ("internalBooking".equals(q)) {
                            internalBooking = json.nextBoolean();
                        } else if ("offsetTimeMax".equals(q)) {
                            offsetTimeMax = json.nextInt();
                        } else if ("phone".equals(q)) {
                            phone = json.nextString();
                        } else if ("provider".equals(q)) {
                            provider_mark = json.nextString();
                        } else if ("reconstruction".equals(q)) {
                            reconstruction = json.nextString();
                        } else {
                            json.skipValue();
                        }
                    }
                    // For a return option, count and number point to the first "PLANE" segment
                    // among all but the last one, or to segment 0. Example: with three segments
                    // where segment 1 is a plane, both become 1.
                    if (!singlePrice) {
                        // Flugabschnitt suchen, sonst erster Abschnitt
                        count = 0;
                        number = 0;
                        for(int i = 0; i < trip.getSegmentCount()-1; i++){
                            if("PLANE".equals(trip.getProductType(i))){
                                count = i;
                                number = i;
                                break;
                            }
                        }
                    }
                    // Fields not yet read from the object are passed with their current values
                    // here; the loop after the object corrects the six object-level ones.
                    detail = trip.createTicket(provider_mark,id,selected, valid, count, number,
                            duration,code,urlApp,urlStore,appName,
                            singlePrice,subline,startName,endName,additionalLabelText,
                            altText,internalBooking,offsetTimeMax, phone,reconstruction);
                    ticketVia.add(detail);
                    json.endObject();
                }
                json.endArray();
            } else {
                json.skipValue();
            }
        }
        // Without a "booking" key the ticket is created after the whole object, so it already has
        // its final values and type code 0. It is not in ticketVia and is not touched by the loop
        // below.
        if(anzahl_booking == 0)
            detail = trip.createTicket(provider_mark,id,selected, valid, count, number,
                    0,code,urlApp,urlStore,appName,
                    singlePrice,subline,startName,endName,additionalLabelText,
                    altText,internalBooking,offsetTimeMax, phone, reconstruction);
        json.endObject();
        // Keys such as "price", "from", "to" and "connId" may come after "booking" in the stream.
        // Each booking entry is therefore created first, then given the object-level values here.
        // Whatever these fields held when createTicket ran inside the loop is replaced.
        Iterator<TripDetails> iter = ticketVia.iterator();
        TripDetails ticket;
        while(iter.hasNext())
        {
            ticket = iter.next();
            ticket.id = id;
            ticket.selected = selected;
            ticket.valid = valid;
            ticket.count = count;
            ticket.number = number;
            ticket.startName = startName;
        }
        // Callers get the last booking ticket; the earlier ones exist only as tickets the trip
        // created.
        return detail;
    }

    /**
     * Reads a time array of year, month, day, hour and minute, in that order. A shorter array
     * makes nextInt throw.
     */
    private DateTimeUtil parseTime(JsonReader json) throws IOException {
        json.beginArray();
        DateTimeUtil time = new DateTimeUtil();
        time.setField(Calendar.YEAR,json.nextInt());
        // The JSON month starts at 1 while Calendar months start at 0, e.g. 1 becomes Calendar
        // index 0.
        time.setField(Calendar.MONTH,json.nextInt()-1);
        time.setField(Calendar.DAY_OF_MONTH,json.nextInt());
        time.setField(Calendar.HOUR_OF_DAY,json.nextInt());
        time.setField(Calendar.MINUTE,json.nextInt());
        json.endArray();
        return time;
    }

    /**
     * Returns the live vector with the standalone trips only; dependent trips are reachable
     * through the trips they were attached to.
     */
    public Vector<Trip> getConnections() {
        return connections;
    }

    /** Verbindung samt GIS-Routen und gewähltem Ticket als JSON serialisieren */
    public static String connectionToJson(Trip verbindung, TalnolorContext context_) {
        // Builds {"connection": ..., "gisRoutes": [...]} from the trip's route text. One route is
        // added per segment with stored route points, and the default ticket goes into the
        // connection's prices. parseFirstConnection with reParse true reads this shape back, and
        // applyGisRoutes restores the routes.
        JSONObject obj = new JSONObject();
        JSONObject verb = null;
        String ret = "";
        try {
            // The cast requires the route text to be a JSON object; any other value makes this
            // throw and the method return "".
            JSONTokener tokener = new JSONTokener(verbindung.getRouteText(context_));
            verb = (JSONObject) tokener.nextValue();
            // A trip read back by parseFirstConnection(..., true) has this method's wrapper as its
            // route text; its connection is wrapped again, not the wrapper.
            if (verb.optJSONObject("connection") != null)
                verb = verb.getJSONObject("connection");

            obj.put("connection", verb);
            JSONArray routes = new JSONArray();
            // Only segments whose first route range has a non-empty label get a route entry.
            for (int k = 0; k < verbindung.getSegmentCount(); k++) {
                RouteRange mcs = verbindung.getFirstSection(k);
                if (mcs != null && mcs.label != null
                        && mcs.label.length() > 0) {
                    // The route range's endIndex, not the loop index, selects the stored point
                    // list, and a list without points or valid bounds is skipped.
                    int index = mcs.endIndex;
                    Vector<int[]> point_list = verbindung.getAltCoords(index);
                    if (point_list == null || point_list.isEmpty()
                            || verbindung.getAltStart(index) < 0
                            || verbindung.getAltEnd(index) < 0)
                        continue;
                    JSONObject route = new JSONObject();

                    // The suffix tells applyGisRoutes where to search: "S" for a label of "START",
                    // searched from the first segment, and "E" for any other label, searched from
                    // the last.
                    String aus_ende = "E";
                    if ("START".equals(mcs.label)) {
                        aus_ende = "S";
                    }
                    route.put("connId", mcs.startName + aus_ende);

                    JSONObject data = new JSONObject();

                    data.put("MapConnectionId", mcs.startName);

                    JSONArray sections = new JSONArray();
                    JSONObject mc_sektion = new JSONObject();
                    mc_sektion.put("type", "GIS_ROUTE");
                    // Each route holds exactly one section of type GIS_ROUTE, with the range's
                    // count as route type and its url, when non-empty, as special route type.
                    mc_sektion.put("gisRouteType", mcs.count);

                    if (mcs.url != null && mcs.url.length() > 0)
                        mc_sektion.put("specialRouteType", mcs.url);

                    JSONArray polylines = new JSONArray();

                    // erster Punkt absolut, weitere relativ zum vorherigen
                    boolean relativ = false;
                    // Points are written as deltas after the first, e.g. (100,200), (103,198),
                    // (103,201) become [100,200], [3,-2], [0,3]; parsePolyline reverses this.
                    int x = 0;
                    int y = 0;
                    int a_sk = verbindung.getAltStart(index);
                    for (int k_ = a_sk; k_ <= verbindung.getAltEnd(index); k_++) {
                        int[] p = point_list.get(k_);
                        // A null point is skipped without moving the base, so the next delta is
                        // taken from the last written point.
                        if (null != p) {
                            int dx = p[0];
                            int dy = p[1];
                            if (relativ) {
                                dx -= x;
                                dy -= y;
                            }
                            x = p[0];
                            y = p[1];
                            JSONArray ja = new JSONArray();
                            ja.put(dx);
                            ja.put(dy);
                            polylines.put(ja);
                            relativ = true;
                        }
                    }
                    mc_sektion.put("polylineD", polylines);
                    sections.put(mc_sektion);
                    data.put("sections", sections);

                    route.put("data", data);
                    routes.put(route);
                }
            }
            obj.put("gisRoutes", routes);
        } catch (JSONException e) {
            return ret;
        }

        // The ticket is written into the same object already placed under "connection", so its
        // changes appear in the output.
        final TripDetails ti = verbindung.getDefaultTicket();
        // Ticket eintragen
        if (ti != null && verb != null) {
            try {
                // Return options are dropped from the stored copy, so a trip read back from it
                // gets no return connections from here.
                verb.remove("allowedReturnConnections");
                JSONArray prices_ = verb.optJSONArray("prices");
                if (prices_ == null) {
                    prices_ = new JSONArray();
                    verb.put("prices", prices_);
                }
                // The ticket always goes into the first price object, which is created if the
                // array is empty.
                JSONObject Preis = prices_.optJSONObject(0);

                if (Preis == null) {
                    Preis = new JSONObject();
                    prices_.put(Preis);
                }
                // The ticket price is added to an existing total; e.g. 1200 plus a ticket of 300
                // gives 1500. A missing total (-1 from optInt) is replaced by the ticket price.
                int overallPrice = Preis.optInt("overallPrice", -1);
                if (overallPrice < 0)
                    Preis.put("overallPrice", ti.id);
                else
                    Preis.put("overallPrice", overallPrice + ti.id);

                if (!Preis.has("estimatedPrice"))
                    Preis.put("estimatedPrice", false);

                JSONArray singlePrices = Preis.optJSONArray("singlePrices");
                if (singlePrices == null) {
                    singlePrices = new JSONArray();
                    Preis.put("singlePrices", singlePrices);
                }
                // The entry uses the keys parseTripDetails reads, so the ticket comes back as a
                // single price with its id, flags, range and connection id.
                JSONObject preisEntry = new JSONObject();
                preisEntry.put("connId", ti.startName);
                preisEntry.put("price", ti.id);
                preisEntry.put("estimatedPrice", ti.selected);
                preisEntry.put("fromPrice", ti.valid);
                preisEntry.put("from", ti.count);
                preisEntry.put("to", ti.number);
                JSONObject booking = new JSONObject();
                JSONArray booking_ = new JSONArray();
                booking_.put(booking);
                preisEntry.put("booking", booking_);
                booking.put("header", ti.endName);
                booking.put("subline", ti.category);
                booking.put("url", ti.code);
                if (ti.startTime != null) {
                    booking.put("additionalLabelText", ti.startTime);
                }
                // Codes 1 to 6 map back to their type names; code 0, from a ticket without
                // booking, writes no "type".
                if (ti.duration == 1)
                    booking.put("type", "book");
                else if (ti.duration == 2)
                    booking.put("type", "check");
                else if (ti.duration == 3)
                    booking.put("type", "info");
                else if (ti.duration == 4)
                    booking.put("type", "getPrice");
                else if (ti.duration == 5)
                    booking.put("type", "offer");
                else if (ti.duration == 6)
                    booking.put("type", "request");
                singlePrices.put(preisEntry);
            } catch (Exception jse) {
            }
        }
        ret = obj.toString();
        return ret;
    }

    /**
     * Restores route points on the trip in three passes: polylines inside the connection's own
     * sections, then the "gisRoutes" that connectionToJson stored, then a server request for each
     * GIS_ROUTE segment still without points. Each of the first two passes ignores its own
     * failures, so the next pass still runs.
     */
    public static void applyGisRoutes(Trip verbindung, TalnolorHttpClient context,
                                      TalnolorContext context_) {
        try {
            JSONTokener tokener = new JSONTokener(verbindung.getRouteText(context_));
            Object tmp = tokener.nextValue();
            JSONObject verb = null;
            if (tmp instanceof JSONObject) {
                verb = (JSONObject) tmp;

                // If the parsed object has a "connection" wrapper, it is unwrapped; otherwise the
                // object itself is used.
                verb = verb.optJSONObject("connection");
            } else
                verb = (JSONObject) tmp;

            if (verb == null) {
                verb = (JSONObject) tmp;
            }

            // parse=true gives each section with a polyline its own point list, set at that
            // section's position in the JSON array.
            parsePolyline(verb.getJSONArray("sections"), true, verbindung);
        } catch (Exception e) {
        }
        try {
            JSONTokener tokener = new JSONTokener(verbindung.getRouteText(context_));
            Object o = tokener.nextValue();
            if (o instanceof JSONObject) {
                JSONObject obj = (JSONObject) o;
                // Only text written by connectionToJson has "gisRoutes"; for a plain connection
                // this pass does nothing.
                JSONArray routes = obj.optJSONArray("gisRoutes");
                if (routes != null) {

                    for (int nTemp = 0; nTemp < routes.length(); nTemp++) {
                        JSONObject route = routes.getJSONObject(nTemp);

                        String connId = route.getString("connId");
                        JSONObject data = route.getJSONObject("data");
                        JSONArray sections_ = data
                                .getJSONArray("sections");
                        Vector<int[]> point_list = parsePolyline(sections_,
                                false, verbindung);
                        int id = -1;
                        // The connId minus its last character is the map connection id. "S" takes
                        // the first segment whose first route range has that id, and "E" the last
                        // one.
                        if (connId.endsWith("S")) {
                            String connName = connId.substring(0, connId
                                    .length() - 1);
                            for (int k = 0; k < verbindung.getSegmentCount(); k++) {
                                String section_name = verbindung
                                        .getFirstSection(k) == null ? null : verbindung.getFirstSection(k).startName;
                                if (connName.equals(section_name)) {
                                    id = k;
                                    break;
                                }
                            }
                        } else if (connId.endsWith("E")) {
                            String connName = connId.substring(0, connId
                                    .length() - 1);
                            for (int k = verbindung.getSegmentCount() - 1; k >= 0; k--) {
                                String section_name = verbindung
                                        .getFirstSection(k) == null ? null : verbindung.getFirstSection(k).startName;
                                if (connName.equals(section_name)) {
                                    id = k;
                                    break;
                                }
                            }
                        }
                        // A route whose id matches no segment, or whose suffix is neither "S" nor
                        // "E", is dropped.
                        if (id >= 0)
                            verbindung.setRoutePoints(point_list, id);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Abschnitte vom Typ GIS_ROUTE ohne Polyline nachladen
        for (int k = 0; k < verbindung.getSegmentCount(); k++) {
            // The seventh text holds the section type; only GIS_ROUTE segments with a labelled
            // route range are loaded, and loadRealGraphRoute skips those that already have points.
            String classification = verbindung.getSeventhText(k);
            RouteRange mcs = verbindung.getFirstSection(k);

            if ("GIS_ROUTE".equals(classification)) {
                if (mcs != null && mcs.label != null
                        && mcs.label.length() > 0) {
                    loadRealGraphRoute(verbindung, context, context_, mcs);
                }
            }
        }
    }

    /**
     * Fetches the route shape of one segment from the configured route-graph server and stores the
     * points at the range's endIndex. It only does so when the segment has no usable points yet.
     */
    private static void loadRealGraphRoute(Trip verbindung,
                                           TalnolorHttpClient context, TalnolorContext context_,
                                           RouteRange mcs) {
        int index = mcs.endIndex;

        // An endIndex outside the trip's segments cannot receive points, so no request is made.
        if (index < 0 || index >= verbindung.getSegmentCount())
            return;

        Vector<int[]> point_list = verbindung.getAltCoords(index);
        if (point_list == null || point_list.isEmpty() || verbindung.getAltStart(index) < 0 || verbindung.getAltEnd(index) < 0) {
            UrlBuilder urlBuilder = new UrlBuilder(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_SERVER"), context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_DOCUMENT"));
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_SEQNO"), mcs.startIndex + "");
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_IDENT"), mcs.endName);
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_LD"), mcs.type);
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_SECTION_TYPE"), mcs.label);
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_SECTION"), mcs.endIndex + "");
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_GISTYPE"), mcs.count + "");
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_MAPCONID"), mcs.startName);
            // The map connection id is sent both as a normal parameter and as a flag parameter
            // whose name has the id appended.
            urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_REQMAPCONID"), mcs.startName);
            urlBuilder.addFlagParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_REQMAPCONID") + mcs.startName);
            if (mcs.url != null && mcs.url.length() > 0)
                urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_SPECIAL_ROUTE_TYPE"), mcs.url);
            int i_ = 0;
            while (context_.getConfig().hasKey("URL_QIXXIT_REALGRAPH_KEY_" + (i_))) {
                urlBuilder.addParam(context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_KEY_" + (i_)), context_.getConfig().getValue("URL_QIXXIT_REALGRAPH_VAL_" + (i_)));
                i_++;
            }
            try {
                // The request blocks the calling thread; cancellation is checked after it returns,
                // and a null body leaves the segment unchanged.
                byte[] data = context.fetch(UrlBuilder.applyLanguage(context_, urlBuilder.toUrl()));
                if (context.isCancelled())
                    return;
                if (data != null) {
                    JSONObject result = (JSONObject) new JSONTokener(StringUtils.bytesToString(data)).nextValue();

                    point_list = parsePolyline(
                            result
                                    .getJSONArray("sections"), false,
                            verbindung);
                    verbindung.setRoutePoints(point_list, index);
                }
            } catch (RequestException requestException) {
                // A failed request only ends early when cancelled; otherwise, as with any other
                // failure, the segment keeps no points and the method returns.
                if (context.isCancelled())
                    return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Liest die polylineD-Punkte der Abschnitte; der erste Punkt ist absolut,
     * die weiteren relativ zum vorherigen.
     *
     * @param sections
     *            JSON-Abschnitte
     * @param parse
     *            true: je Abschnitt ein neuer Vektor, der direkt an der
     *            Verbindung gesetzt wird
     * @param verbindung
     *            Die Verbindung
     * @return Punktvektor, abgeschlossen mit {0, Index des letzten Punkts}
     */
    private static Vector<int[]> parsePolyline(JSONArray sections, boolean parse, Trip verbindung)
            throws JSONException {
        // Decodes "polylineD" arrays from sections into absolute points. In non-parse mode all
        // sections are collected into one vector, and the delta decoding carries over from one
        // section into the next.
        Vector<int[]> ret_val = new Vector<int[]>();
        boolean relativ = false;
        int ox = 0;
        int oy = 0;
        int x = 0;
        int y = 0;
        for (int k = 0; k < sections.length(); k++) {

            JSONObject section = sections.getJSONObject(k);

            JSONArray point_list = section.optJSONArray("polylineD");
            // Sections with fewer than three points are ignored entirely and add no terminator.
            if (point_list != null && point_list.length() > 2) {
                // In parse mode each further section starts a new vector and a new absolute base.
                // The vector already given to the trip is therefore never changed afterwards.
                if (parse && !ret_val.isEmpty()) {
                    ret_val = new Vector<int[]>();
                    relativ = false;
                    ox = 0;
                    oy = 0;
                    x = 0;
                    y = 0;
                }

                for (int k_ = 0; k_ < point_list.length(); k_++) {
                    JSONArray p = point_list.getJSONArray(k_);
                    // The first point is taken as absolute and the rest as deltas: [100,200],
                    // [3,-2] decode to (100,200), (103,198).
                    if (false == relativ) {
                        ox = p.getInt(0);
                    } else {
                        ox = ox + p.getInt(0);
                    }
                    x = ox;
                    if (false == relativ) {
                        oy = p.getInt(1);
                    } else {
                        oy = oy + p.getInt(1);
                    }
                    y = oy;

                    ret_val.addElement(new int[]{x, y});

                    relativ = true;
                }
                // Abschlusseintrag: {0, Index des letzten Punkts}
                ret_val.addElement(new int[]{0, ret_val.size() - 1});
                // Example: a section with three points is followed by the entry {0, 2}. In
                // non-parse mode a second three-point section follows with {0, 6}, the index of
                // its last point.
                if (parse) {
                    verbindung.setRoutePoints(ret_val, k);
                }
            }
        }
        return ret_val;
    }

    /**
     * Starts the searches on a new thread and returns at once; results reach the callback through
     * the helper and the runnable.
     */
    public static void startMultiSearch(String[] urls, TalnolorContext context, ErrorItemsListener callback) {
        RequestCallbackWithHelper resHelp = new RequestCallbackWithHelper(context, callback);
        new Thread(new MultiSearchRunnable(urls, context, resHelp, callback)).start();
    }

    // Liest die erste Verbindung aus einer JSON-Antwort aus
    public static Trip parseFirstConnection(String result, TalnolorContext context,
                                            int connectionIndex, boolean isValidAnswer) {
        // Reads a trip from stored JSON and caches the input text. A standalone trip is preferred
        // over a dependent one, and null comes back when nothing could be read.
        Trip verbindung = null;
        SimpleRequestCallback handler = new SimpleRequestCallback(context);
        // Fixed-URL mode with a null URL, so no request is made; the index decides the cache slot.
        ConnectionParser cp = new ConnectionParser(context, handler, null, connectionIndex);
        try {
            // isValidAnswer true expects the {"connection": ...} wrapper from connectionToJson,
            // and false a bare connection object. Failures are ignored, and only trips read to the
            // end of their object remain.
            cp.parseResponse(new StringReader(result), false,
                    isValidAnswer);
        } catch (Exception e) {
        }
        Vector<Trip> connections = cp.getConnections();

        if (connections != null && !connections.isEmpty()) {
            verbindung = connections.firstElement();
        } else if ((cp.dependentConnections != null)
                && !cp.dependentConnections.isEmpty()) {
            verbindung = cp.dependentConnections.firstElement();
        }
        if (verbindung != null) {
            // The whole input string is cached, wrapper included. A StringReader does not feed the
            // cache inside parseConnection.
            cacheConnection(context, verbindung, connectionIndex, result);
        }
        return verbindung;
    }
}
