/*
 * Shows one stored push subscription, reading its route, extra info and saved event history from
 * the shared push record store through static helpers of PushSubscriptionsScreen. The constructor
 * lays these out as a header box, a summary, status rows, a timetable entry and an edit button.
 * buildStatusRows parses the event JSON, asks formatEventText for one line per connection-section
 * entry, then records the newest received time so the list screen's new-event count resets.
 * Refresh and delete are handed back to the parent list screen, which must therefore be a
 * PushSubscriptionsScreen; back and dialog results switch between this page and that parent.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PushSubscriptionDetailScreen extends ResponsePage implements ActionListener, IntCompleteListener {

    private ActionItem deleteCommand = new ActionItem(
            TalnolorTexts.getText("CMD_DELETE"),
            ActionItem.ACTION_DOWN,
            9
    );

    private ActionItem refreshCommand = new ActionItem(
            TalnolorTexts.getText("CMD_CR_UPDATE"),
            ActionItem.ACTION_DOWN,
            7
    );

    private String subId;
    private JourneyRequest rp;

    /**
     * Screen returned to on back; refresh and delete cast it to PushSubscriptionsScreen.
     */
    private BaseScreenFragment parent;

    public PushSubscriptionDetailScreen(TalnolorContext context, String subId, BaseScreenFragment p) {
        super(context);
        this.parent = p;
        this.subId = subId;

        // Route is rebuilt from the stored serialized request under key subId.RP; the header,
        // summary and timetable search all read from it.
        rp = PushSubscriptionsScreen.loadRoute(context, subId);

        addMenuItem(okCommand);
        addMenuItem(backCommand);
        addMenuItem(deleteCommand);
        addMenuItem(refreshCommand);
        // Icons for the two extra menu commands are loaded by separate requests.
        TalnolorUtils.executeRequest(deleteCommand, new BitmapLoader(context, "haf_options", "DELETE"));
        TalnolorUtils.executeRequest(refreshCommand, new BitmapLoader(context, "haf_options", "REFRESH"));
        setMenuListener(this);

        Vector items = new Vector();

        // The header box takes parallel label and value arrays of three cells each, the last cell
        // left empty in both.
        PageItem[] headline = new PageItem[]{
                new PageItem(context, TalnolorTexts.getText("CR_START")),
                new PageItem(context, TalnolorTexts.getText("CR_ZIEL")),
                new PageItem(context, "")
        };

        PageItem[] locations = new PageItem[]{
                new PageItem(context, rp.getStartLocation().getName()),
                new PageItem(context, rp.getTargetLocation().getName()),
                new PageItem(context, "")
        };

        DualRowInfoBox dri = new DualRowInfoBox(context, headline, locations, backCommand, this);

        dri.setStyle("TA_INFOBOX_TOP");
        dri.setTag("no select");
        items.addElement(dri);

        // Stored extra info wins; when it is empty the summary falls back to the formatted request
        // date of the route.
        String addInfo = PushSubscriptionsScreen.getAddInfo(context, subId);

        PageItem summary =
                new PageItem(context, addInfo.length() == 0 ? TalnolorTexts.formatDate(context, rp.getRequestTime()) : addInfo);
        summary.setFormats(new String[]{" L"});
        summary.setStyle("TA_INFOBOX_LAST");
        summary.setTag("no select");
        items.addElement(summary);

        // The same separator instance is appended at several positions to divide the sections.
        PageItem listItem = new PageItem(context, "");
        listItem.setSeparator(true);
        listItem.setTag("no select");
        listItem.setStyle("TA_SEPARATOR");
        items.addElement(listItem);

        // Status rows come either from the stored events or, if none yield a row, a single
        // no-message placeholder.
        items.addAll(buildStatusRows());

        items.addElement(listItem);

        // Tags, not positions, identify the selectable entries; onAction dispatches on fahrplan
        // and edit.
        PageItem fahrplanButton = new PageItem(context, TalnolorTexts.getText("FAHRPLAN"));
        fahrplanButton.setTag("fahrplan");
        fahrplanButton.setStyle("TA_SHOW");
        items.addElement(fahrplanButton);

        items.addElement(listItem);

        PageItem editButton = new PageItem(context, TalnolorTexts.getText("EDIT"), null, "BC");
        editButton.setTag("edit");
        editButton.setStyle("TA_BUTTON_TYPE2");
        items.addElement(editButton);

        PageItem[] itemArray = new PageItem[items.size()];
        items.copyInto(itemArray);

        showItems(itemArray);

        setItem(new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("ABO_CAP"))); //$NON-NLS-1$
    }

    /**
     * Builds the rows shown between the separators. Every event is inserted at the front, so the
     * last event in the array ends up first on screen. For an event with two sections that both
     * yield text, the front reads timestamp, section 0, section 1, followed by the rows of earlier
     * events.
     */
    private Vector buildStatusRows() {
        Vector list = new Vector();

        PageItem pushMessage = new PageItem(talnolorContext, TalnolorTexts.getText("NO_PUSH_MESSAGE"));
        pushMessage.setTag("no select");
        pushMessage.setStyle("TA_LIST_INFO");

        // A missing EVENTJSON entry skips parsing and leaves only the placeholder.
        if (PushSubscriptionsScreen.getEventJson(talnolorContext, subId) != null) {
            try {
                JSONTokener jsonParser = new JSONTokener(PushSubscriptionsScreen.getEventJson(talnolorContext, subId));
                long maxTimeStamp = 0;
                // The stored value is expected to be a JSON array, written by parseSubscriptions
                // from rtEventHistory.
                JSONArray events = (JSONArray) jsonParser.nextValue();

                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    DateTimeUtil received = DateTimeUtil.parseIso8601(event.getString("received"));
                    PageItem timestamp =
                            new PageItem(talnolorContext, TalnolorTexts.formatDate(talnolorContext, received) + ", " + TalnolorTexts.formatClock(received));
                    timestamp.setTag("no select");
                    timestamp.setStyle("TA_GROUP_TOP");

                    list.insertElementAt(timestamp, 0);

                    // Tracks the newest received time across all events; stays 0 when the array is
                    // empty.
                    if (received.getUtcMillis() > maxTimeStamp) {
                        maxTimeStamp = received.getUtcMillis();
                    }


                    JSONObject rtConnectionEvent = event.getJSONObject("rtConnectionEvent");
                    JSONArray rtConsectionInfos = rtConnectionEvent.getJSONArray("rtConsectionInfos");
                    for (int j = 0; j < rtConsectionInfos.length(); j++) {
                        JSONObject info = rtConsectionInfos.getJSONObject(j);
                        String txt = formatEventText(info);
                        if (txt != null && txt.trim().length() != 0) {
                            PageItem item = new PageItem(talnolorContext, txt);
                            item.setFormats(new String[]{" L"});
                            item.setTag("no select");

                            // The last section of an event closes the group visually; earlier ones
                            // are group members.
                            if (j == rtConsectionInfos.length() - 1) {
                                item.setStyle("TA_GROUP_LAST");
                            } else {
                                item.setStyle("TA_GROUP_MEMBER");
                            }

                            list.insertElementAt(item, j + 1);
                        }
                    }
                }

                // Saving the newest time also resets COUNT_NEW to 0, so parseSubscriptions later
                // counts only events received after this view. A JSONException anywhere above
                // skips this step.
                PushSubscriptionsScreen.storeTimestamp(talnolorContext, subId, Long.toString(maxTimeStamp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Empty when there was no stored JSON, the array was empty, parsing failed early or no
        // section produced text.
        if (list.size() == 0) {
            list.addElement(pushMessage);
        }

        return list;
    }

    /**
     * Turns one connection-section object into display text, trying keys in priority order. xj
     * gives a journey line; failing that, xc gives a changing line; failing that, xb and xa give
     * boarding and alighting lines joined by a newline. Only if none of those yields text does it
     * fall through to a summary of line, stops, platforms, times and delays. A missing c, nr,
     * ssName, dsName, st or dt throws to the caller.
     */
    private String formatEventText(JSONObject o) throws JSONException {
        StringBuffer sb = new StringBuffer();

        // Line label joins c and nr with a space and is reused by the journey, boarding, alighting
        // and summary texts.
        String line = o.getString("c") + " " + o.getString("nr"); //$NON-NLS-1$ //$NON-NLS-2$
        String departurePlace = o.getString("ssName");
        String arrivalPlace = o.getString("dsName");
        String xa = null;
        String xb = null;
        String xj = null;
        String xc = null;

        try {
            xj = o.getString("xj");
            // Boolean.parseBoolean accepts only true, ignoring case; any other value, e.g. 1,
            // selects the possible text.
            if (Boolean.parseBoolean(xj)) {
                return TalnolorTexts.formatText("JOURNEY_NOT_POSSIBLE", new String[]{departurePlace, arrivalPlace, line});
            } else {
                return TalnolorTexts.formatText("JOURNEY_POSSIBLE", new String[]{departurePlace, arrivalPlace, line});
            }
        } catch (JSONException ex) {
            try {
                xc = o.getString("xc");
                if (Boolean.parseBoolean(xc)) {
                    return TalnolorTexts.formatText("CHANGING_NOT_POSSIBLE", new String[]{arrivalPlace});
                } else {
                    return TalnolorTexts.formatText("CHANGING_POSSIBLE", new String[]{arrivalPlace});
                }
            } catch (JSONException noChangeFlag) {

                // The Journey stuff is not there.
                // Go for boarding/deboarding options.

                try {
                    // Reached only when neither xj nor xc is present.
                    xb = o.getString("xb");

                    if (Boolean.parseBoolean(xb)) {
                        sb.append(TalnolorTexts.formatText("BOARDING_NOT_POSSIBLE", new String[]{line, departurePlace}));
                    } else {
                        sb.append(TalnolorTexts.formatText("BOARDING_POSSIBLE", new String[]{line, departurePlace}));
                    }
                } catch (JSONException noBoardingFlag) {// No important information.
                }

                try {
                    xa = o.getString("xa");

                    // Newline only separates alighting from a boarding line already written.
                    if (sb.length() > 0) {
                        sb.append("\n"); //$NON-NLS-1$
                    }

                    if (Boolean.parseBoolean(xa)) {
                        sb.append(TalnolorTexts.formatText("ALIGHTING_NOT_POSSIBLE", new String[]{line, arrivalPlace}));
                    } else {
                        sb.append(TalnolorTexts.formatText("ALIGHTING_POSSIBLE", new String[]{line, arrivalPlace}));
                    }
                } catch (JSONException noAlightingFlag) {// No important information.
                }

                // Returns the collected lines when at least one of xb or xa was present and text
                // was produced; otherwise the buffer is cleared so the summary starts empty.
                if (!((xb == null && xa == null) || sb.length() == 0)) {
                    return sb.toString();
                } else {
                    sb.setLength(0);
                }
            }
        }

        // We couldn't find any important information. Instead, create a summary of what we DO know.

        sb.append(line).append("\n");
        sb.append(departurePlace);

        try {
            String sp = o.getString("sp");
            sb.append(", ").append(TalnolorTexts.getText("PLATF")).append(" ").append(sp);
        } catch (JSONException ex) { //Ignore: may or may not occur, who cares?
        }

        // Departure time st is required here; its absence throws out of this method.
        DateTimeUtil st = DateTimeUtil.parseIso8601(o.getString("st"));
        sb.append(" ").append(TalnolorTexts.getText("PUSH_AB")).append(" ").append(TalnolorTexts.formatClock(st));
        try {
            String sd = o.getString("sd");
            // Delays without a sign get a plus: sd of 5 appends " +5", while -2 appends " -2".
            if (!(sd.startsWith("-") || sd.startsWith("+"))) {
                sb.append(" +");
            } else {
                sb.append(" ");
            }
            sb.append(sd);
        } catch (JSONException ex) { //Ignore: may or may not occur, who cares?
        }

        // Second summary line describes the arrival the same way as the departure.
        sb.append("\n");
        sb.append(arrivalPlace);

        try {
            String dp = o.getString("dp");
            sb.append(", ").append(TalnolorTexts.getText("PLATF")).append(" ").append(dp);
        } catch (JSONException ex) { //Ignore: may or may not occur, who cares?
        }

        DateTimeUtil dt = DateTimeUtil.parseIso8601(o.getString("dt"));
        sb.append(" ").append(TalnolorTexts.getText("PUSH_AN")).append(" ").append(TalnolorTexts.formatClock(dt));
        try {
            String dd = o.getString("dd");
            if (!(dd.startsWith("-") || dd.startsWith("+"))) {
                sb.append(" +");
            } else {
                sb.append(" ");
            }
            sb.append(dd);
        } catch (JSONException ex) { //Ignore: may or may not occur, who cares?
        }


        return sb.toString();
    }


    /**
     * Back returns to the parent; ok acts on the selected entry's tag. Refresh and delete run
     * through the parent list so its worker can call the server and push the resulting page.
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment dp) {
        if (action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parent, this, 9);
        } else if (action == okCommand) {
            PageItem item = getSelectedItem();
            if (item.getTag() != null && item.getTag().equals("fahrplan")) {

                // Timetable search uses the nearest departure for this subscription as request
                // time, changing the shared route object before it is applied to the form.
                DateTimeUtil t = PushSubscriptionPage.findNearestDeparture(talnolorContext, subId);
                rp.setRequestTime(t);

                ConnectionRequestForm result = new ConnectionRequestForm(talnolorContext);

                result.applyRequest(rp);
                talnolorContext.getApp().pushPage(result, null, "connection", 12);

                // Search starts after the form is pushed, with the form as the target for its
                // result.
                ConnectionSearchTask.searchJourney(talnolorContext, rp, result);

            } else if (item.getTag() != null && item.getTag().equals("edit")) {
                // Editor takes a numeric id, so subId must hold digits; parseInt throws otherwise.
                int id = Integer.parseInt(subId);
                PushSubscriptionsScreen.openEditor(talnolorContext, id, this);
            }
        } else if (action == refreshCommand) {
            ((PushSubscriptionsScreen) parent).startUpdate(subId);
        } else if (action == deleteCommand) {
            ((PushSubscriptionsScreen) parent).deleteSubscription(subId);
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();
    }

    /**
     * Result 0 re-shows this page, 1 returns to the parent list; other values do nothing.
     */
    @Override
    public void onComplete(int result) {
        switch (result) {
            case /* OK */0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;

            case /* Back */1:
                talnolorContext.getApp().pushPageOnCurrentStack(parent, this, 9);
                break;
        }
    }
}
