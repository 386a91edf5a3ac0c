/*
 * Collects journey matches from a streamed server response and lists them, each with its previous
 * and next stop and the times there. onOpen starts an empty list, onJson is then called for every
 * node and assembles one entry per MatchResEntry in the shared fields and the matchData table, and
 * onClose styles and shows what was gathered. The table stored as each list item's value is what
 * onAction reads back when an entry is picked. Depending on a config key, a pick either opens the
 * train stops of that journey or prepares a connection request from its journey handle.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen listing matched journeys together with their previous and next stops.
 *
 */

public class DepartureOverviewScreen extends ResponsePage implements ActionListener, JsonStreamListener {
    /**
     * Items built in onJson; null until onOpen runs, so onOpen must come before the first
     * completed entry.
     */
    private Vector entries = null;
    /**
     * Position of the parser inside the current entry: 0 outside the stops, 1 in PrevStop, 2 in
     * NextStop, 3 in the Dep of PrevStop, 4 in the Arr of NextStop; Station and Time nodes are
     * read according to this state.
     */
    private int stopState = 0;
    String matchName = null;
    /**
     * Per-entry table, replaced at each MatchResEntry; JHandle, Station and Time nodes add to it,
     * and it ends up as the list item's value.
     */
    Hashtable matchData = null;
    String previousStopName = null;
    String nextStopName = null;
    DateTimeUtil departureTime = null;
    DateTimeUtil arrivalTime = null;
    String direction = null;
    private BaseScreenFragment parentScreen;

    /**
     * Public DepartureOverviewScreen constructor
     *
     * @param context
     *            the TalnolorContext instance
     * @param parent
     *            the parent screen
     */
    public DepartureOverviewScreen(TalnolorContext context, BaseScreenFragment parent) {
        super(context);
        this.parentScreen = parent;
        addMenuItem(backCommand);
        setMenuListener((ActionListener) this);

        // Current item set before any results arrive, carrying the "nothing found" text.
        PageItem item = new PageItem(context, TalnolorTexts.getText("OV_NOFOUND"));
        setCurrentItem(item);

        item = new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("MATCH_VIEW"));
        setItem(item);
    }

    /**
     * Resets the collected entries.
     */
    @Override
    public void onOpen() {
        // Fresh list for each response, so entries from an earlier stream are dropped.
        entries = new Vector();
    }

    /**
     * Callback invoked by the parser for each node.
     *
     * @param node
     *            the node name
     * @param attrs
     *            the parsed attributes
     * @param endNode
     *            end-node flag of the parser
     * @param value
     *            the node value
     */
    @Override
    public boolean onJson(String node, Hashtable attrs, boolean endNode, String value) {
        // Start of a match: reads its attributes and opens a new matchData table, and every later
        // node up to /MatchResEntry writes into this match.
        if (node.equals("MatchResEntry")) {
            direction = (String) attrs.get("direction");
            matchName = (String) attrs.get("name");
            // Both times start from the same date attribute but are separate objects, so applyTime
            // on one leaves the other untouched.
            departureTime = parseDate((String) attrs.get("date"));
            arrivalTime = parseDate((String) attrs.get("date"));

            matchData = new Hashtable();
            matchData.put("name", matchName);
            if (direction != null) {
                matchData.put("direction", direction);
            }
        } else if (node.equals("JHandle")) {
            // Journey handle numbers are stored as Integer; onAction passes them to setTrainInfo.
            matchData.put("tNr", new Integer(Integer.parseInt((String) attrs.get("tNr"))));
            matchData.put("puic", new Integer(Integer.parseInt((String) attrs.get("puic"))));
            matchData.put("cycle", new Integer(Integer.parseInt((String) attrs.get("cycle"))));
            matchData.put("ptimestamp", new Integer(Integer.parseInt((String) attrs.get("ptimestamp"))));
        } else if (node.equals("PrevStop")) {
            stopState = 1;
        } else if (node.equals("NextStop")) {
            stopState = 2;
        } else if ((node.equals("/PrevStop")) || (node.equals("/NextStop"))) {
            // Leaving either stop resets the state, so a later Station or Time node is not taken
            // as part of that stop.
            stopState = 0;
        } else if (node.equals("Station")) { // now, we are in PrevStop or
            // NextStop
            if (stopState == 1) {
                previousStopName = (String) attrs.get("name");
                // Only the previous stop's name goes into the table, because onAction builds its
                // LocationItem from the previous stop.
                matchData.put("externalStationName", previousStopName);
                matchData.put("PrevStop", new Integer(Integer.parseInt((String) attrs.get("externalStationNr"))));
            } else if (stopState == 2) {
                nextStopName = (String) attrs.get("name");
                matchData.put("NextStop", new Integer(Integer.parseInt((String) attrs.get("externalStationNr"))));
            }
        } else if ((stopState == 1) && (node.equals("Dep"))) {
            // Dep is tracked only inside PrevStop and Arr only inside NextStop; closing them
            // returns to the enclosing stop state.
            stopState = 3;
        } else if ((stopState == 3) && (node.equals("/Dep"))) {
            stopState = 1;
        } else if ((stopState == 2) && (node.equals("Arr"))) {
            stopState = 4;
        } else if ((stopState == 4) && (node.equals("/Arr"))) {
            stopState = 2;
        } else if (node.equals("Time")) {
            // Only the departure time is stored under "date"; the arrival time is used just for
            // the subtitle.
            if (stopState == 3) {
                applyTime(departureTime, value);
                matchData.put("date", departureTime);
            } else if (stopState == 4) {
                applyTime(arrivalTime, value);
            }
        } else if ((node.equals("/MatchResEntry")) && (matchName != null)) {
            // Builds the label: each pass deletes one character of the first double space until
            // none remain, so "IC   5" becomes "IC 5", and the ends are then trimmed.
            StringBuffer tmp = new StringBuffer(matchName);

            while (true) {
                int pos = tmp.toString().indexOf("  ");
                if (pos == -1) {
                    break;
                }
                tmp.deleteCharAt(pos);
            }
            String label = tmp.toString().trim();

            if (direction != null) {
                label = label + " " + TalnolorTexts.getText("TO") + " " + direction;
            }

            PageItem item = new PageItem(talnolorContext, label);

            // JourneyInfo rebuilt from the table feeds formatJourney for the item's extra lines;
            // if formatting throws, the item is kept without them.
            final JourneyInfo ji = new JourneyInfo((String) matchData.get("name"),
                    (Integer) matchData.get("PrevStop"), (Integer) matchData.get("NextStop"),
                    ((DateTimeUtil) matchData.get("date")).getDosDate(),
                    ((DateTimeUtil) matchData.get("date")).getHourMinuteValue(), (String) matchData.get("direction"));
            try {
                Vector adds = StringUtils.formatJourney(talnolorContext, ji, 0);
                item.setExtra(adds);
            } catch (Exception ignore) {

            }

            // Two subtitle lines: departure clock and previous stop, then arrival clock and next
            // stop.
            item.setSubtitle(TalnolorTexts.getText("OV_HEAD_AB") + " " + TalnolorTexts.formatClock(departureTime) + " "
                    + previousStopName + "\n" + TalnolorTexts.getText("OV_HEAD_AN") + " "
                    + TalnolorTexts.formatClock(arrivalTime) + " " + nextStopName);
            item.setValue(matchData);
            item.setText(label);
            entries.addElement(item);
        }
        // Returns false for every node.
        return false;
    }

    /**
     * Parses date in format yyyyMMdd into an DateTimeUtil object.
     *
     * @param date
     *            the string representation of the desired date
     * @return the {@link DateTimeUtil} object coding the date
     */
    DateTimeUtil parseDate(String date) {
        // Only the date fields are set, from the first eight characters: 0–3 year, 4–5 month minus
        // one because Calendar months count from zero, 6–7 day; a null string returns the new
        // object unchanged.
        DateTimeUtil dt = new DateTimeUtil();
        if (date != null) {
            dt.setField(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            dt.setField(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
            dt.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
        }
        return dt;
    }

    /**
     * Applies a time in a string representation as parsed from the server response to an DateTimeUtil object.
     *
     * @param basedate
     *            the DateTimeUtil object that will be edited
     * @param time
     *            the string representation of the desired time
     */
    void applyTime(DateTimeUtil basedate, String time) {
        // The first two characters are a day offset added as whole days in milliseconds (offset 1
        // adds 86,400,000), then characters 3–4 set the hour and 6–7 the minute; characters "01",
        // "14", "05" give the next day at 14:05.
        basedate.setMillis(basedate.getUtcMillis() + (Integer.parseInt(time.substring(0, 2))) * 24L * 60L * 60L * 1000L);
        basedate.setField(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(3, 5)));
        basedate.setField(Calendar.MINUTE, Integer.parseInt(time.substring(6, 8)));
    }

    /**
     * Styles the collected entries and shows them.
     */
    @Override
    public void onClose() {
        // With no collected entries nothing is shown, so showItems only ever gets at least one
        // item.
        if (this.entries.size() != 0) {
            int lastLine = 0;
            boolean hadTop = false;
            for (int i = 0; i < this.entries.size(); i++) {
                PageItem item = (PageItem) this.entries.elementAt(i);
                // Only items still in "default" style are restyled: the first becomes TA_LIST_TOP,
                // later ones TA_LIST_MEMBER, and lastLine remembers the last member; three items
                // give TOP, MEMBER, MEMBER, and the third then becomes TA_LIST_LAST below.
                if (item.getStyle().equals("default") && !hadTop) {
                    item.setStyle("TA_LIST_TOP");
                    hadTop = true;
                } else if (item.getStyle().equals("default")) {
                    item.setStyle("TA_LIST_MEMBER");
                    lastLine = i;
                }
            }
            // A single item gets the button style instead, at index 0.
            if (this.entries.size() == 1) {
                ((PageItem) this.entries.elementAt(lastLine)).setStyle("TA_LIST_BUTTON");
            } else {
                ((PageItem) this.entries.elementAt(lastLine)).setStyle("TA_LIST_LAST");
            }
            PageItem[] res = new PageItem[this.entries.size()];
            this.entries.copyInto(res);
            showItems(res);
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();
    }

    /**
     * Called when an action is selected from the screen menu or the softkeys
     *
     * @param action
     *            the selected action
     * @param source
     *            the screen the action came from
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        if (action == backCommand) {
            // Back returns to the parent screen given to the constructor.
            talnolorContext.getApp().pushPageOnCurrentStack(this.parentScreen, this.parentScreen, 9);
        } else if (action == okCommand) {
            PageItem selected = getSelectedItem();
            if (selected != null) {

                // Without URL_TALNOLOR_KEY_SOT the train stops are shown. Otherwise a connection
                // request is prepared from the journey handle.
                if (!talnolorContext.getConfig().hasKey("URL_TALNOLOR_KEY_SOT")) {
                    // show train stops screen
                    Hashtable data = (Hashtable) (selected.getValue());
                    // The item's value is the matchData table from onJson; its name, stops, date
                    // and direction rebuild the journey.
                    final JourneyInfo ji = new JourneyInfo((String) data.get("name"),
                            (Integer) data.get("PrevStop"), (Integer) data.get("NextStop"),
                            ((DateTimeUtil) data.get("date")).getDosDate(),
                            ((DateTimeUtil) data.get("date")).getHourMinuteValue(), (String) data.get("direction"));
                    final TrainStopsScreen trainStops = new TrainStopsScreen(talnolorContext, ji, null, this);
                    // Selects the first row and fires its arrivalButton action directly, so the
                    // stops screen runs without further user input.
                    trainStops.setSelectedIndex(0);
                    trainStops.onAction(trainStops.arrivalButton, trainStops);
                } else {
                    Hashtable data = (Hashtable) (selected.getValue());

                    // The previous stop becomes the request's location, named from
                    // externalStationName.
                    int extId = ((Integer) data.get("PrevStop")).intValue();
                    LocationItem loc = new LocationItem((String) data.get("externalStationName"), extId, 0, 0);
                    ConnectionRequestForm r = new ConnectionRequestForm(talnolorContext);
                    DateTimeUtil arrTime = new DateTimeUtil((DateTimeUtil) data.get("date"));
                    // The end of the time window is the departure date plus one day (86,400,000
                    // ms).
                    arrTime.setMillis(arrTime.getUtcMillis() + 24L * 60L * 60L * 1000L);
                    r.setTrainInfo(((Integer) data.get("tNr")).intValue(), ((Integer) data.get("cycle")).intValue(),
                            ((Integer) data.get("puic")).intValue(), (String) data.get("name"), loc,
                            (DateTimeUtil) data.get("date"), arrTime);
                    // The prepared request is pushed on the "connection" stack.
                    talnolorContext.getApp().pushPage(r, null, "connection", 12);
                }
            }
        }
    }

}
