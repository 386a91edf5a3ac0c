/*
 * Lets the user configure and save a push-notification subscription for one connection, and builds
 * and reads the subscription JSON that goes with it. The constructor parses a JSON string, seeds
 * two config-driven selectors and a day picker from it, and lays out the page. When the subscribe
 * button is chosen, a wait screen is started with this page as its Runnable. run() then writes the
 * user's choices into the parsed JSON, saves it to the server and locally, and navigates on. The
 * static helpers build the initial JSON from a Connection and find the stored departure nearest to
 * now.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PushSubscriptionPage extends ResponsePage implements ActionListener, IntCompleteListener, Runnable {
    /**
     * Wait screen created when subscribing; run() takes its request for the server call, so it
     * must be set before run() executes.
     */
    private RequestHolder         pendingRequest;
    private BaseScreenFragment    returnState;
    /**
     * Parsed subscription document, or null when the constructor hit a JSONException; run() edits
     * it in place, so a retry after an error starts from the already modified object.
     */
    JSONObject                    subscriptionJson;
    private String                subscriptionId;
    private JourneyRequest        journeySource;
    String                        ticketCode;

    /**
     * These three tags serve as config key prefixes for the selector options and as ids for the
     * selectors and the day picker.
     */
    private final String          vorTag       = "VOR";
    private final String          delayTag     = "DEL";
    private final String          repeatTag    = "REPEAT";

    private final PageItem       repeatButton;
    private final PageItem       aboButton;
    private ChoiceBoxArea         vorSelector;
    private ChoiceBoxArea         delaySelector;
    private ServiceDaysConnection repeatPicker;

    public PushSubscriptionPage(TalnolorContext app, String subscriptionJson, String subscriptionId, String ticketCode, JourneyRequest journey, BaseScreenFragment backLink) {
        super(app);
        // Selector defaults stay empty if parsing fails before they are read.
        JSONObject obj = null;
        String initialBegin = "";
        String initialDelay = "";
        try {
            JSONTokener tokener = new JSONTokener(subscriptionJson);
            obj = (JSONObject) tokener.nextValue();
            // Reads the start default from subscription.begin and the delay default from
            // subscription.connection.serviceDays.minDeviationInterval.
            JSONObject sub = (JSONObject) obj.get("subscription");
            initialBegin = (String) sub.get("begin");
            JSONObject service = (JSONObject) ((JSONObject) sub.get("connection")).get("serviceDays");
            initialDelay = (String) service.get("minDeviationInterval");
        } catch (JSONException ex) {
            ex.printStackTrace();
            obj = null;
        }
        this.subscriptionJson = obj;
        this.subscriptionId = subscriptionId;
        this.journeySource = journey;
        this.returnState = backLink;
        this.ticketCode = ticketCode;
        // This page handles its own menu commands in onAction.
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);

        BitmapLoader repeatIcon = new BitmapLoader(talnolorContext, "haf_buttons", "LISTE");
        this.repeatButton = new PageItem(talnolorContext, repeatIcon, TalnolorTexts.getText("PUSH_REPEAT"));
        this.aboButton = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_menu", "PUSH"), TalnolorTexts.getText("PUSH_ABO"));

        Vector itemVector = new Vector();
        PageItem vorInfo = new PageItem(talnolorContext, TalnolorTexts.getText("PUSH_VORLAUF_INFO"));
        vorInfo.setTag("no select");
        vorInfo.setStyle("TA_INFOBOX_TOP");
        itemVector.addElement(vorInfo);

        this.vorSelector = createSelector(TalnolorTexts.getText("PUSH_VORLAUF"), vorTag, initialBegin);
        vorSelector.setStyle("TA_INFOBOX_LAST");
        itemVector.addElement(vorSelector);

        PageItem delayInfo = new PageItem(talnolorContext, TalnolorTexts.getText("PUSH_DELAY_INFO"));
        delayInfo.setTag("no select");
        delayInfo.setStyle("TA_INFOBOX_TOP");
        itemVector.addElement(delayInfo);

        this.delaySelector = createSelector(TalnolorTexts.getText("PUSH_DELAY"), delayTag, initialDelay);
        delaySelector.setStyle("TA_INFOBOX_LAST");
        itemVector.addElement(delaySelector);

        // The picker gets this page twice, as owner and as listener; its selection feeds the
        // repeat button label and the selected-days mask in run().
        repeatPicker = new ServiceDaysConnection(this, talnolorContext, TalnolorTexts.getText("PUSH_REPEAT"), TalnolorTexts.getText("PUSH_REPEAT_INFO"), repeatTag, this);

        repeatButton.setStyle("TA_BUTTON_TYPE1");
        itemVector.addElement(repeatButton);

        String important = TalnolorTexts.getText("PUSH_IMPORTANT_INFO");
        // The item is added only when the text lookup returns something other than the key itself,
        // which this check treats as the text being present.
        if (!"PUSH_IMPORTANT_INFO".equals(important)) {
            PageItem importantItem = new PageItem(talnolorContext, TalnolorTexts.getText("PUSH_IMPORTANT_INFO"));
            importantItem.setTag("no select");
            importantItem.setStyle("TA_SEPARATOR");
            itemVector.addElement(importantItem);
        }

        PageItem separator = new PageItem(talnolorContext, "");
        separator.setTag("no select");
        separator.setStyle("TA_SEPARATOR");
        itemVector.addElement(separator);

        aboButton.setStyle("TA_SHOW");
        itemVector.addElement(aboButton);

        PageItem[] aItems = new PageItem[itemVector.size()];
        itemVector.copyInto(aItems);
        showItems(aItems);

        PageItem headline = new PageItem(talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("PUSHSUBS_CAP"));
        setItem(headline);
        // set PUSH_MAIL
        if (PushSettings.getUserId(talnolorContext.getContext()).equals("")) {
            if (TalnolorUtils.isPushEnabled(talnolorContext)) {
                PushSettings.setUserId(talnolorContext.getContext(), talnolorContext.getConfig().getValue("PUSH_MAIL"));
            }
        }

    }

    /**
     * Options come from config keys named prefix plus an index counting up from 0, stopping at the
     * first missing index. Each value is split on ':' into a stored value and a text key, so an
     * entry "a:B" gives the title for text key B and the value "a". Entries with fewer than two
     * parts are skipped but do not end the loop, so titles and values stay aligned.
     */
    private ChoiceBoxArea createSelector(final String caption, final String selectIdBase, final String defaultSelected) {
        Vector titlesVec = new Vector();
        Vector valuesVec = new Vector();
        for (int count = 0; talnolorContext.getConfig().hasKey(selectIdBase + count); count++) {
            String current = talnolorContext.getConfig().getValue(selectIdBase + count);
            String[] parts = StringUtils.split(current, ":");
            if (parts != null && parts.length >= 2) {
                titlesVec.addElement(TalnolorTexts.getText(parts[1]));
                valuesVec.addElement(parts[0]);
            }
        }
        String[] titles = new String[titlesVec.size()];
        String[] values = new String[valuesVec.size()];
        titlesVec.copyInto(titles);
        valuesVec.copyInto(values);
        return new ChoiceBoxArea(talnolorContext,
                caption,
                selectIdBase,
                titles,
                values,
                defaultSelected,
                this);
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment rp) {
        // Back returns to the page given at construction. OK opens the day picker or starts the
        // subscription, depending on the selected row; other rows do nothing.
        if (item == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnState, this, 9);
        } else if (item == okCommand) {
            PageItem lselected = getSelectedItem();
            if (lselected == repeatButton) {
                talnolorContext.getApp().pushPageOnCurrentStack(repeatPicker, this, 7);
            } else if (lselected == aboButton) {
                // A null document means the constructor could not parse it, so an error dialog is
                // shown instead of contacting the server.
                if (subscriptionJson != null) {
                    pendingRequest = new SearchScreen(talnolorContext, null, null, "", true, talnolorContext.getApp().getCurrentStackName());
                    ((SearchScreen) pendingRequest).setHost(this);
                    ((SearchScreen) pendingRequest).startWait("", this, this, true);
                    WebBugTask.sendWebBug(talnolorContext, 8);
                } else {
                    talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("PUSH_ERROR"), this, 0));
                }
            }
        }
    }

    /**
     * Maps a weekday choice onto the serviceDays mask. Each index of selectable is shifted by the
     * validity start's day number modulo 7 and wrapped into 0 to 6. A day is kept only where both
     * the mask and that choice position are '1'. Example: a shift of 3 sends index 5 to 5+3=8,
     * wrapped to 1, so choice.charAt(1) decides. The result has selectable's length, and choice
     * needs at least seven characters.
     */
    private String intersectDays(String choice, String selectable, String validityBegin) {
        int rightBound = 0;
        rightBound = DateTimeUtil.parseIso8601(validityBegin).getDosDate() % 7;
        String result = "";
        for (int count = 0; count < selectable.length(); count++) {
            int counter = count % 7;
            counter += rightBound;
            if (counter >= 7) {
                counter -= 7;
            }
            if (selectable.charAt(count) == '1' && choice.charAt(counter) == '1') {
                result += "1";
            } else {
                result += "0";
            }
        }
        return result;
    }

    /**
     * The date part is the picker's text when a repetition is chosen, otherwise the formatted date
     * of the first consection's "st". The clock part always comes from that departure time. If
     * reading it fails, the default-constructed value is used.
     */
    private String buildTitle() {
        String title = repeatPicker.getSelectionText(true);
        DateTimeUtil firstDepartureDate = new DateTimeUtil();
        try {
            JSONObject con = (JSONObject) ((JSONObject) ((JSONObject) subscriptionJson.get("subscription")).get("connection")).getJSONArray("consections").get(0);
            firstDepartureDate = DateTimeUtil.parseIso8601(con.getString("st"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = title.length() == 0 ? TalnolorTexts.formatDate(talnolorContext, firstDepartureDate) : title;
        return date + ", " + TalnolorTexts.formatClock(firstDepartureDate);
    }

    /**
     * Fills the SUBSCRIPTION, CONNECTION and CONNSECTION templates from the "json" properties. It
     * returns the serialized document, or "" on a JSONException.
     */
    public static String buildSubscriptionJson(TalnolorContext app, Connection connection) {
        Hashtable props = TalnolorTexts.loadProperties(app, "json");
        String subscription = (String) props.get("SUBSCRIPTION");
        String med = (String) props.get("CONNECTION");
        String consectionJsonBase = (String) props.get("CONNSECTION");
        JSONObject obj = null;
        try {
            JSONTokener tokener = new JSONTokener(subscription);
            obj = (JSONObject) tokener.nextValue();
            JSONObject json = obj.getJSONObject("subscription");
            JSONArray consections = new JSONArray();
            for (int count = 0; count < connection.getSectionCount(); count++) {
                // only sections of type 2 are stored as consections
                if (connection.getSectionType(count) == 2) {
                    // A fresh template copy is parsed per section so each array entry is a
                    // separate object.
                    JSONObject con = (JSONObject) new JSONTokener(consectionJsonBase).nextValue();
                    con.put("c", connection.getSectionCategory(count));
                    String nr = connection.getTrainNumber(count);
                    // An empty or null train number falls back to the train name.
                    if ("".equals(nr) || nr == null) {
                        nr = connection.getTrainName(count);
                    }
                    con.put("nr", nr);
                    con.put("ss", connection.getDepartureStationId(count));
                    con.put("ssName", connection.getDepartureStationName(count));
                    DateTimeUtil deptime = DateTimeUtil.fromDaysAndHhmm(connection.getDayNumber(), connection.getDepartureTime(count));
                    // Times are written as date, "T", clock and ":00", building the timestamp from
                    // separate date and clock parts.
                    con.put("st", deptime.toDateString() + "T" + TalnolorTexts.formatClock(deptime) + ":00");
                    con.put("ds", connection.getArrivalStationId(count));
                    con.put("dsName", connection.getArrivalStationName(count));
                    DateTimeUtil arrtime = DateTimeUtil.fromDaysAndHhmm(connection.getDayNumber(), connection.getArrivalTime(count));
                    con.put("dt", arrtime.toDateString() + "T" + TalnolorTexts.formatClock(arrtime) + ":00");
                    consections.put(con);
                }
            }

            JSONObject connections = (JSONObject) new JSONTokener(med).nextValue();
            // The connection object is attached before it is filled; org.json stores the
            // reference, so the later changes still appear in obj.
            json.put("connection", connections);
            connections.accumulate("consections", consections);
            JSONObject serv = (JSONObject) connections.get("serviceDays");
            String defaultSelectable = connection.getServiceDays();
            serv.put("selectable", defaultSelectable);
            char[] selected = new char[defaultSelectable.length()];
            // The selected mask marks one day only, at the connection's day number minus the
            // validity start's day number. Example: validity day 100 and connection day 103 give
            // "0001000…". An index outside the mask leaves it all '0'.
            int rightBound = DateTimeUtil.parseIso8601(connection.getValidityDate(true)).getDosDate();
            int hour = connection.getDayNumber();
            int selectedIdx = hour - rightBound;
            for (int count = 0; count < selected.length; count++) {
                if (count == selectedIdx) {
                    selected[count] = '1';
                } else {
                    selected[count] = '0';
                }
            }
            serv.put("selected", new String(selected));
            serv.put("begin", connection.getValidityDate(true));
            serv.put("end", connection.getValidityDate(false));
            subscription = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            subscription = "";
        }
        return subscription;
    }

    void updateRepeatButton() {
        // Shows the NEVER text when no repetition is chosen.
        repeatButton.setDisplayText(repeatPicker.getSelectionText(true).length() == 0 ?
                TalnolorTexts.getText("NEVER") : repeatPicker.getSelectionText(true));
        displayCurrentLayouts();
    }

    @Override
    public void showScreen() {
        // Refreshing on every display updates the label after returning from the day picker.
        super.showScreen();
        updateRepeatButton();
    }

    @Override
    public void onComplete(int id) {
        // Completion ids: 0 shows this page again, which is the id the error dialogs here pass; 1
        // returns to the back page; 2 opens the subscriptions list on the "push" stack. Other ids
        // are ignored.
        switch (id) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPageOnCurrentStack(returnState, this, 9);
                break;
            case 2:
                talnolorContext.getApp().pushPage(new PushSubscriptionsScreen(talnolorContext, this), null, "push", 7);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored subscription by id and tries each day marked '1' in serviceDays.selected. A
     * day at offset i falls on begin plus i, at the stored route's request time. It keeps the
     * candidate whose distance to now in minutes is smallest. Example: begin 200 and "0110"
     * compare days 201 and 202. Returns null on a JSONException.
     */
    public static DateTimeUtil findNearestDeparture(TalnolorContext app, String id) {
        JSONTokener tokener = new JSONTokener(PushSubscriptionsScreen.getJson(app, id));
        JSONObject serv = null;
        String selected = null;
        int begin = 0;
        try {
            JSONObject obj = (JSONObject) tokener.nextValue();
            serv = (JSONObject) ((JSONObject) ((JSONObject) obj.get("subscription")).get("connection")).get("serviceDays");
            selected = (String) serv.get("selected");
            begin = DateTimeUtil.parseIso8601((String) serv.get("begin")).getDosDate();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        DateTimeUtil now = new DateTimeUtil();
        int reqTime = PushSubscriptionsScreen.loadRoute(app, id).getRequestTime().getHourMinuteValue();
        DateTimeUtil closest = new DateTimeUtil();
        // The search starts from millisecond zero, so if no day is selected, that epoch value is
        // returned.
        closest.setMillis(0L);
        for (int count = 0; count < selected.length(); count++) {
            DateTimeUtil trial = DateTimeUtil.fromDaysAndHhmm(count + begin, reqTime);
            if (selected.charAt(count) == '1' &&
                    Math.abs(trial.getEpochMinutes() - now.getEpochMinutes()) <
                            Math.abs(closest.getEpochMinutes() - now.getEpochMinutes())) {
                closest = trial;
            }
        }
        return closest;
    }

    @Override
    public void run() {
        // The stack name is captured before any navigation, so the return page is pushed back onto
        // the stack the user started from.
        String jsonResult = talnolorContext.getApp().getCurrentStackName();

        try {
            JSONObject sub = (JSONObject) subscriptionJson.get("subscription");
            // Fills in the user id, the push registration id and the app package name, then copies
            // the chosen start and delay values into the document.
            sub.put("userId", PushSettings.getUserId(talnolorContext.getContext()));
            JSONObject channels = (JSONObject) ((JSONObject) sub.get("notification")).get("channels");
            JSONObject pushAndroid = (JSONObject) channels.get("PUSH_ANDROID");
            pushAndroid.put("registrationId", PushSettings.getRegistrationId(talnolorContext.getContext()));
            pushAndroid.put("packageName", talnolorContext.getContext().getPackageName());
            sub.put("begin", vorSelector.getValue());
            JSONObject serv = (JSONObject) ((JSONObject) sub.get("connection")).get("serviceDays");
            serv.put("minDeviationInterval", delaySelector.getValue());
            // With a repetition chosen, the weekday choice is intersected with the selectable
            // mask. Otherwise only the journey's request day is marked.
            if (repeatPicker.getSelectionText(true).length() != 0) {
                serv.put("selected", intersectDays(repeatPicker.getSelectionText(false),
                        (String) serv.get("selectable"), (String) serv.get("begin")));
            } else {
                serv.put("selected", buildSelectedDays(journeySource.getRequestTime(),
                        (String) serv.get("selectable"), (String) serv.get("begin")));
            }
            // save and close

            try {
                // The server returns the new id; it is written into the document before saving
                // locally, so the stored copy carries it.
                String id = String.valueOf(PushSubscriptionApi.
                        saveSubscription(talnolorContext, pendingRequest.getRequest(), subscriptionJson.toString()));
                sub.put("id", id);
                PushSubscriptionsScreen.saveSubscription(talnolorContext, id,
                        subscriptionJson.toString(), subscriptionId, ticketCode, journeySource, buildTitle());
                // Returns to the back page on the original stack, then opens the subscriptions
                // list on the "push" stack.
                talnolorContext.getApp().pushPage(returnState, this, jsonResult, 9);
                PushSubscriptionsScreen dummy = new PushSubscriptionsScreen(talnolorContext, null);
                talnolorContext.getApp().pushPage(dummy, null, "push", 12);
            } catch (PushServerException ex) {
                // Server failures show the server's own error text, and other failures show the
                // generic push error. Both dialogs use completion id 0.
                String errMsg = ex.getErrorText();
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), errMsg, this, 0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("PUSH_ERROR"), this, 0));
        }
    }

    /**
     * Builds a mask of selectable's length with a single '1' at the request day minus the validity
     * start day. Example: start day 50 and request day 52 give "001000…". A negative or too large
     * offset yields all '0'.
     */
    private String buildSelectedDays(DateTimeUtil pageTimes, String selectable, String validityBegin) {
        DateTimeUtil firstDepartureDate = pageTimes;
        int rightBound = 0;
        rightBound = DateTimeUtil.parseIso8601(validityBegin).getDosDate();
        int selectedDay = firstDepartureDate.getDosDate() - rightBound;
        char[] selected = new char[selectable.length()];
        for (int count = 0; count < selected.length; count++) {
            if (count == selectedDay) {
                selected[count] = '1';
            } else {
                selected[count] = '0';
            }
        }
        return new String(selected);
    }
}
