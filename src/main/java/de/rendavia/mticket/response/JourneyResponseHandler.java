/*
 * Fetches departure or arrival boards over HTTP and turns each journey in the answer into a
 * TripSummary. loadJourneys first runs an optional train-name lookup against the TID server, whose
 * XML answer may set the request's train numbers through a JHandle element. It then queries the EZ
 * server and feeds its JSON answer through the same onOpen/onJson callbacks used for XML answers.
 * parseJourney fills the shared journeys vector and attaches HIM messages to the most recent
 * journey. The result is built from journeyTable and journeys, so journeyTable must exist before
 * any parsing, and onOpen must run before the first Journey element.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyResponseHandler extends JourneyRequestHolder implements JsonStreamListener {
    /**
     * Created fresh per load before any parsing; parseJourney sets its start time and searches it
     * for line names, and it is the value finally returned.
     */
    private ConnectionList journeyTable;
    /**
     * Global HIM messages keyed by header, so a repeated header overwrites the earlier text; stays
     * null until the first global message.
     */
    private Hashtable messages;
    /**
     * Connections parsed from the current answer; set to null by an Err element or a failed parse,
     * and replaced with an empty vector by onOpen.
     */
    private Vector journeys;
    /**
     * Code of the last Err element; compared with UpdateAskListener.updateAskId to decide whether
     * the server asks for an update.
     */
    private String errorCode = null;
    /**
     * Distinct departure stations seen in answers that differ from the request's start location,
     * in first-seen order.
     */
    private Vector visitedStations = new Vector();
    private TalnolorContext settings;

    public JourneyResponseHandler(TalnolorContext context, JourneyRequest journeyRequest) {
        super(journeyRequest);
        settings = context;
    }

    /**
     * Returns null whenever a query step returns true, which means the request was cancelled or
     * the listener has already been told of the failure.
     */
    public ConnectionList loadJourneys(ChannelResponseListener listener) {
        DateTimeUtil requestTime = request.getRequestTime();
        if (requestTime == null) {
            requestTime = new DateTimeUtil();
        }
        // The table must exist before either query, because parsing a Journey reads and updates
        // it.
        this.journeyTable = new ConnectionList(this.request, null, null, null);
        if (queryTidServer(listener)) {
            return null;
        }
        if (queryEzServer(requestTime, listener)) {
            return null;
        }
        // Only reached after both queries succeed; the schedule is built from the journeys
        // collected during parsing.
        this.journeyTable.prepare(new ServiceDaysSchedule(this.request, this.journeys));
        return this.journeyTable;
    }

    private boolean queryTidServer(ChannelResponseListener listener) {
        int i;
        // The TID lookup runs only when a train name is given and its number is still unknown
        // (-1); otherwise control goes straight on to the EZ query.
        if (request.getTrainName() == null || request.getTrainNumber() != -1) {
            return false;
        }
        UrlBuilder url = new UrlBuilder(settings.getConfig().getValue("URL_TID_SERVER"), settings.getConfig().getValue("URL_TID_DOCUMENT"));
        url.addVersion(settings);
        i = 0;
        // Adds configured fixed parameters URL_TID_KEY_0/VAL_0, _1, and so on, stopping at the
        // first index with no VAL entry.
        while (settings.getConfig().hasKey(new StringBuilder().append("URL_TID_VAL_").append(i).toString())) {
            url.addParam(settings.getConfig().getValue("URL_TID_KEY_" + i), settings.getConfig().getValue("URL_TID_VAL_" + i));
            i++;
        }
        url.addParam(settings.getConfig().getValue("URL_TID_KEY_STID"), "" + request.getStartStationIndex());
        url.addParam(settings.getConfig().getValue("URL_TID_KEY_LOCF_STID"), "" + request.getTargetStationIndex());
        // An empty product filter is replaced by a fixed string of fourteen 1s.
        if (!request.getProducts().equals("")) {
            url.addParam(settings.getConfig().getValue("URL_TID_KEY_PRODF"), request.getProducts());
        } else {
            url.addParam(settings.getConfig().getValue("URL_TID_KEY_PRODF"), "11111111111111");
        }
        url.addParam(settings.getConfig().getValue("URL_TID_KEY_TEXTF"), request.getTrainName());
        DateTimeUtil requestTime = request.getTrainTime();
        // The hour-minute value is written as zero-padded hh:mm with the hour wrapped modulo 24,
        // e.g. 905 gives "09:05" and 2530 gives "01:30".
        i = requestTime.getHourMinuteValue();
        StringBuffer buffer = new StringBuffer();
        if (((i / 100) % 24) < 10) {
            buffer.append("0");
        }
        buffer.append((i / 100) % 24);
        buffer.append(":");
        if ((i % 100) < 10) {
            buffer.append("0");
        }
        buffer.append(i % 100);
        url.addParam(settings.getConfig().getValue("URL_TID_KEY_TIME"), buffer.toString());
        url.addParam(settings.getConfig().getValue("URL_TID_KEY_DATE"), requestTime.formatDate(settings));
        byte[] content;
        try {
            content = listener.getRequest().fetch(UrlBuilder.applyLanguage(settings, url.toUrl()));
        } catch (RequestException ex) {
            // A failure after cancellation is not reported; either way true stops loadJourneys.
            if (listener.isCancelled()) {
                return true;
            }
            listener.onException(ex);
            return true;
        }
        // The parser calls back into onOpen/onJson/onClose on this object, so a JHandle element in
        // the answer sets the request's train numbers.
        XmlStreamParser parser = new XmlStreamParser(this);
        try {
            parser.parse(content);
        } catch (Exception ex) {
            if (listener.isCancelled()) {
                return true;
            }
            listener.onError(-1, ex.getMessage());
            return true;
        }
        if (listener.isCancelled()) {
            return true;
        } else if (request.getTrainNumber() == -1) {
            listener.onError(-1, request.getTrainName() + " notfound");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds and sends the board query, then replays the JSON answer through onJson; returns true
     * when loadJourneys must stop and false when journeys holds the result.
     */
    private boolean queryEzServer(DateTimeUtil requestTime, ChannelResponseListener listener) {
        UrlBuilder url = new UrlBuilder(settings.getConfig().getValue("URL_EZ_SERVER"), settings.getConfig().getValue("URL_EZ_DOCUMENT"));
        url.addVersion(settings);
        int i = 0;
        // Unlike the TID loop, this one continues while the KEY entry for the index exists.
        while (settings.getConfig().hasKey(new StringBuilder().append("URL_EZ_KEY_").append(i).toString())) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_" + i), settings.getConfig().getValue("URL_EZ_VAL_" + i));
            i++;
        }
        i = requestTime.getHourMinuteValue();
        StringBuffer buffer = new StringBuffer();
        if (((i / 100) % 24) < 10) {
            buffer.append("0");
        }
        buffer.append((i / 100) % 24);
        buffer.append(":");
        if ((i % 100) < 10) {
            buffer.append("0");
        }
        buffer.append(i % 100);
        url.addParam(settings.getConfig().getValue("URL_EZ_KEY_TIME"), buffer.toString());
        // Journey-specific parameters are added only when the train number is known (for example
        // set by the TID lookup) and the config defines a journey-id key; the same hh:mm string
        // doubles as the journey time and maxJourneys is removed.
        if (!(this.request.getTrainNumber() == -1 || settings.getConfig().getValue("URL_EZ_KEY_JOURNEY_ID") == null)) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_JOURNEY_TIME"), buffer.toString());
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_JOURNEY_ID"), Integer.toString(this.request.getTrainNumber()));
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_JOURNEY_CYCLE"), Integer.toString(this.request.getCycleNumber()));
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_JOURNEY_PUIC"), Integer.toString(this.request.getPoolUic()));
            url.removeParam("maxJourneys");
        }
        url.addParam(settings.getConfig().getValue("URL_EZ_KEY_DATE"), requestTime.formatDate(settings));
        // The board type chooses departures (AB value) or arrivals (AN value) from config.
        if (this.request.isDeparture()) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_BOARDTYPE"), settings.getConfig().getValue("URL_EZ_VAL_AB"));
        } else {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_BOARDTYPE"), settings.getConfig().getValue("URL_EZ_VAL_AN"));
        }
        if (!(this.request.getStartLocation() == null || this.request.getStartLocation().getName() == null)) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_STATION"), this.request.getStartLocation().getName());
        }
        if (!this.request.getProducts().equals("")) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_PRODF"), this.request.getProducts());
        } else {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_PRODF"), "11111111111111");
        }
        if (!(this.request.getTextFilter() == null)) {
            url.addParam(settings.getConfig().getValue("URL_EZ_KEY_TEXTF"), this.request.getTextFilter());
        }
        // Only the first possible destination is used: a name that parses as an integer is sent as
        // a station id, normalised by the parse (e.g. "0042" becomes "42"), and any other name is
        // sent unchanged as a triple id.
        if (!(this.request.getPossibleDestinations() == null)) {
            try {
                url.addParam(settings.getConfig().getValue("URL_EZ_KEY_LOCF_STID"), "" + Integer.parseInt(this.request.getPossibleDestinations()[0].getName()));
            } catch (Exception ex) {
                url.addParam(settings.getConfig().getValue("URL_EZ_KEY_LOCF_TRIPLEID"), this.request.getPossibleDestinations()[0].getName());
            }
        }
        // Expert mode adds two fixed flags to the query.
        if (this.request.isExpertMode()) {
            url.addParam("disableEquivs", "1");
            url.addParam("ignoreMasts", "1");
        }
        byte[] content;
        try {
            content = listener.getRequest().fetch(UrlBuilder.applyLanguage(settings, url.toUrl()));
            // The listener receives the raw answer bytes before they are parsed.
            listener.onData(content);
        } catch (RequestException ex) {
            if (listener.isCancelled()) {
                return true;
            }
            listener.onException(ex);
            return true;
        }
        new XmlStreamParser(this);
        try {
            // Content that is not JSON, or has no "journeys" array and asks for no update, clears
            // the journeys and reports -2.
            JSONObject answer = new JSONObject(StringUtils.fromBytes(content));
            // The answer's "error" reaches onJson as the code of an Err element, as in XML answers.
            if (answer.has("error")) {
                Hashtable err = new Hashtable();
                err.put("code", answer.get("error").toString());
                onJson("Err", err, true, null);
            }
            // When the Err code is the update-ask code the journeys array is not read at all, so
            // an answer without one does not throw in that case.
            JSONArray jsonJourneys = UpdateAskListener.updateAskId.equals(this.errorCode) ? new JSONArray() : answer.getJSONArray("journeys");
            // onOpen runs after any Err handling, so the journeys list is fresh even when an error
            // was reported; the update-ask case is detected later through errorCode.
            onOpen();
            int index = 0;
            while (index < jsonJourneys.length()) {
                // Each journey's fields reach onJson as a Journey element's attributes.
                JSONObject journey = jsonJourneys.getJSONObject(index);
                Hashtable fields = new Hashtable();
                for (Iterator keys = journey.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    fields.put(key, journey.get(key).toString());
                }
                onJson("Journey", fields, true, null);
                index++;
            }
        } catch (Exception ex) {
            if (listener.isCancelled()) {
                return true;
            }
            ex.printStackTrace();
            // A parse failure leaves journeys null and reports code -2 with a generic info text.
            this.journeys = null;
            listener.onError(-2, TalnolorTexts.getText("LINFO_INFO_MSG"));
            return true;
        }
        if (listener.isCancelled()) {
            return true;
        }
        // An update-ask answer stops the load with code -3 even though parsing succeeded.
        if (UpdateAskListener.updateAskId.equals(this.errorCode)) {
            listener.onError(-3, TalnolorTexts.getText("UPD_ASK_UPDATE"));
            return true;
        }
        return false;
    }

    @Override
    public void onOpen() {
        // Must run before the first Journey element, since onJson and parseJourney add to and size
        // this vector.
        this.journeys = new Vector();
    }

    @Override
    public boolean onJson(String type, Hashtable json, boolean available, String errorMessage) {
        if (type.equals("Journey")) {
            Connection j = parseJourney(json);
            if (j != null) {
                this.journeys.addElement(j);
            }
        } else if (type.equals("HIMMessage")) {
            parseHimMessage(json);
        } else if (type.equals("Err")) {
            // Records the code and discards journeys, then prints every attribute value of the
            // error.
            this.errorCode = (String) json.get("code");
            this.journeys = null;
            Enumeration e = json.elements();
            while (e.hasMoreElements()) {
                System.out.println((String) e.nextElement());
            }
        } else if (type.equals("JHandle") && json.get("cycle") != null && json.get("puic") != null && json.get("tNr") != null) {
            try {
                this.request.setTrainNumbers(Integer.parseInt((String) json.get("tNr")), Integer.parseInt((String) json.get("cycle")), Integer.parseInt((String) json.get("puic")));
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void onClose() {
    }

    /**
     * Builds a TripSummary from one journey's string attributes, using defaults for absent ones;
     * returns null when fpTime or fpDate cannot be parsed, and onJson then skips the journey.
     */
    public Connection parseJourney(Hashtable json) {
        DateTimeUtil time = new DateTimeUtil();
        String newPlatform = "---";
        String platform = "---";
        String lineName = TalnolorTexts.getText("NO_VT_INFO");
        String depStation = this.request.getStartLocation().getName();
        String trainClass = null;
        String talnolorName = null;
        // Integer.MIN_VALUE stands for "no delay known" when neither delay attribute is present or
        // the text is empty or "cancel".
        int delay = Integer.MIN_VALUE;
        int journeyTime = 0;
        // Without fpDate the journey date defaults to today's date.
        int journeyDate = time.getDosDate();
        String administration = null;
        String operator = null;
        boolean cancelled = false;
        boolean trainInfoEnabled = true;
        // fpTime "08:15" gives journeyTime 815 and sets the time's hour to 8 and minute to 15; a
        // missing colon throws and rejects the journey.
        if (json.get("fpTime") != null) {
            try {
                String[] parts = StringUtils.split((String) json.get("fpTime"), ":");
                journeyTime = Integer.parseInt(parts[0] + parts[1]);
                // 11 = hour of day, 12 = minute
                time.setField(11, Integer.parseInt(parts[0]));
                time.setField(12, Integer.parseInt(parts[1]));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (json.get("fpDate") != null) {
            try {
                journeyDate = DateTimeUtil.parseDate(settings, (String) json.get("fpDate")).getDosDate();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String delayText;
        // e_delay takes precedence over delay when both are present.
        if (json.get("e_delay") != null) {
            delayText = (String) json.get("e_delay");
        } else if (json.get("delay") != null) {
            delayText = (String) json.get("delay");
        } else {
            delayText = null;
        }
        if (json.get("class") != null) {
            trainClass = (String) json.get("class");
        }
        // Flags count as set only for the exact string "1".
        boolean highPriority = json.get("highPriorityAttr") != null ? "1".equals(json.get("highPriorityAttr")) : false;
        boolean approxDelay = json.get("approxDelay") != null ? "1".equals(json.get("approxDelay")) : false;
        if (json.get("hafasname") != null) {
            talnolorName = (String) json.get("hafasname");
        }
        if (json.get("administration") != null) {
            administration = (String) json.get("administration");
        }
        if (json.get("operator") != null) {
            operator = (String) json.get("operator");
        }
        // The text "cancel" marks the trip cancelled instead of giving a delay value.
        if (delayText != null && delayText.length() != 0) {
            if (delayText.equals("cancel")) {
                cancelled = true;
            } else {
                delay = StringUtils.parseInt(delayText);
            }
        }
        if (json.get("newpl") != null) {
            newPlatform = (String) json.get("newpl");
        }
        if (json.get("platform") != null) {
            platform = (String) json.get("platform");
        }
        // dir is used only for departure boards; otherwise targetLoc, and "---" when that is
        // missing too.
        String direction = json.get("dir") != null && this.request.isDeparture() ? (String) json.get("dir")
                : json.get("targetLoc") != null ? (String) json.get("targetLoc") : "---";
        int departureDirNr;
        int arrivalDirNr;
        // dirnr goes to the departure or arrival slot depending on the board type, with the other
        // slot 0; a non-numeric value zeroes both.
        if (json.get("dirnr") != null) {
            try {
                if (this.request.isDeparture()) {
                    departureDirNr = Integer.parseInt((String) json.get("dirnr"));
                    arrivalDirNr = 0;
                } else {
                    arrivalDirNr = Integer.parseInt((String) json.get("dirnr"));
                    departureDirNr = 0;
                }
            } catch (Exception e) {
                departureDirNr = 0;
                arrivalDirNr = 0;
            }
        } else {
            departureDirNr = 0;
            arrivalDirNr = 0;
        }
        String delayReason = json.get("delayReason") != null ? (String) json.get("delayReason") : "---";
        if (json.get("depStation") != null) {
            depStation = (String) json.get("depStation");
        }
        // Only the value 1 disables train info; an unparseable value keeps it enabled.
        if (json.get("disableTrainInfo") != null) {
            try {
                trainInfoEnabled = Integer.parseInt((String) json.get("disableTrainInfo")) != 1;
            } catch (Exception e) {
            }
        }
        String icon = json.get("icon") != null ? (String) json.get("icon") : null;
        String connectingState = json.get("connectingState") != null ? (String) json.get("connectingState") : null;
        String product;
        if (json.get("prod") != null) {
            product = (String) json.get("prod");
        } else {
            product = "";
        }
        // The first journey of an answer sets the table's start time, which the search below
        // starts from.
        if (this.journeys.size() == 0) {
            this.journeyTable.setStartTime(time);
        }
        // Take line name and intermediate stops from the first matching connection in the table
        String[] stops = null;
        // Scans from the start index for the first connection whose first station name, trimmed,
        // equals the normalized product and whose first time equals journeyTime; without a match
        // the line name stays the NO_VT_INFO text and stops stay null.
        int index = this.journeyTable.findStartIndex(time);
        boolean found = false;
        for (; !found && index < this.journeyTable.getCount(); index++) {
            Connection connection = this.journeyTable.get(index);
            if (connection.getStationName(0).trim().equals(Connection.normalize(product)) && connection.getTime(0) == journeyTime) {
                lineName = connection.getLineName();
                stops = new String[connection.getIntermediateCount(0)];
                for (int k = 0; k < connection.getIntermediateCount(0); k++) {
                    stops[k] = connection.getIntermediateStop(0, k);
                }
                found = true;
            }
        }
        // Records each new departure station other than the start location, at most once.
        if (depStation != null && depStation.length() != 0 && !depStation.equals(this.request.getStartLocation().getName()) && !this.visitedStations.contains(depStation)) {
            this.visitedStations.addElement(depStation);
        }
        // Line and colours are optional and set only when the keys are present.
        TripSummary trip = new TripSummary(depStation, direction, product, platform, journeyDate, journeyTime, newPlatform, delay, delayReason, lineName, stops, trainClass, talnolorName, icon, arrivalDirNr, departureDirNr, administration, operator, connectingState, cancelled);
        trip.setHighlighted(highPriority);
        trip.setEnabled(trainInfoEnabled);
        trip.setDelayApproximate(approxDelay);
        if (json.containsKey("line")) {
            trip.setLine(json.get("line").toString());
        }
        if (json.containsKey("lineFG")) {
            trip.setFgCol(json.get("lineFG").toString());
        }
        if (json.containsKey("lineBG")) {
            trip.setBgCol(json.get("lineBG").toString());
        }
        return trip;
    }

    /**
     * Turns one HIM message into an HTML snippet; global messages go to the messages table, others
     * become an info row of the last parsed journey and are dropped if there is none.
     */
    public void parseHimMessage(Hashtable json) {
        String header = "";
        String lead = "";
        String display = "";
        boolean global = false;
        Enumeration e = json.keys();
        Hashtable labels = new Hashtable();
        Hashtable urls = new Hashtable();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) json.get(key);
            if (key.equals("header")) {
                header = value;
            } else if (key.equals("lead")) {
                lead = value;
            } else if (key.equals("display")) {
                display = value;
            } else if (key.equals("global")) {
                // The mere presence of the global key marks the message global, whatever its
                // value.
                global = true;
            } else if (key.startsWith("label")) {
                labels.put(key.substring("label".length()), value);
            } else if (key.startsWith("url")) {
                urls.put(key.substring("url".length()), value);
            }
        }
        StringBuffer msg = new StringBuffer();
        // Link order follows Hashtable key enumeration, not the suffixes.
        msg.append("<b>").append(header).append("</b><br>").append(lead);
        if (urls.size() > 0) {
            msg.append("<br><br>");
            Enumeration ue = urls.keys();
            while (ue.hasMoreElements()) {
                String id = (String) ue.nextElement();
                msg.append("<a href=\"").append(urls.get(id)).append("\">").append(labels.get(id) != null ? labels.get(id) : urls.get(id)).append("</a>");
            }
        }
        String msgText = msg.toString();
        if (global) {
            if (this.messages == null) {
                this.messages = new Hashtable();
            }
            this.messages.put(header, msgText);
        } else if (this.journeys != null && this.journeys.size() >= 1) {
            // Journeys added by parseJourney are TripSummary instances, so the cast holds for
            // them.
            TripSummary c = (TripSummary) this.journeys.lastElement();
            c.addInfoRow(new String[]{header, lead, display});
            Enumeration ids = urls.keys();
            while (ids.hasMoreElements()) {
                String id = (String) ids.nextElement();
                c.addAttribute((String) (labels.get(id) != null ? labels.get(id) : urls.get(id)), (String) urls.get(id));
            }
        }
    }

    public Hashtable getMessages() {
        return this.messages;
    }

    /**
     * Parses an already loaded XML answer for the given request without network access; on a parse
     * error the table is still prepared, with null journeys.
     */
    public ConnectionList loadJourneysFromBytes(JourneyRequest r, byte[] content) {
        this.journeyTable = new ConnectionList(r, null, null, null);
        XmlStreamParser parser = new XmlStreamParser(this);
        try {
            parser.parse(content);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.journeys = null;
        }
        this.journeyTable.prepare(new ServiceDaysSchedule(r, this.journeys));
        return this.journeyTable;
    }
}
