/*
 * Lists the user's push subscriptions and keeps them in step with the push server, using one
 * record store named push as shared state. IDLIST holds comma-separated ids, newest first, and
 * per-id keys such as id.JSON, id.RP, id.EVENTJSON, id.TIMESTAMP and id.COUNT_NEW hold each
 * subscription's data. Static helpers read and write these keys for other screens.
 * deleteSubscription, startUpdate and the delete-all command set mode and pendingId and start a
 * wait through a SearchScreen that receives this screen. run then performs the server work chosen
 * by mode, refreshes the stored details, reconciles local and server lists and pushes a fresh list
 * or detail page.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushSubscriptionsScreen extends ResponsePage implements ActionListener,
        IntCompleteListener, Runnable {

    private ActionItem editCommand = new ActionItem(
            TalnolorTexts.getText("EDIT"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG,
            8);

    private ActionItem deleteCommand = new ActionItem(
            TalnolorTexts.getText("CMD_DELETE"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG,
            9);

    private ActionItem deleteAllCommand = new ActionItem(
            TalnolorTexts.getText("CMD_DELETEALL"), ActionItem.ACTION_DOWN,
            9);

    private ActionItem refreshCommand = new ActionItem(
            TalnolorTexts.getText("CMD_CR_UPDATE"), ActionItem.ACTION_DOWN,
            7);

    /**
     * Request holder created anew for each server operation; run passes it, or its inner request,
     * to the API calls.
     */
    private RequestHolder request;

    /**
     * Request from another thread
     */
    private static boolean pendingRefresh = false;

    private BaseScreenFragment parentScreen;

    /**
     * Work for run: stateIdle refreshes only, stateSingle deletes pendingId first, stateAll
     * deletes every listed id first; it stays -1 until one of the entry points sets it.
     */
    private int mode = -1;
    /**
     * Idle
     */
    private final int stateIdle = 0;
    /**
     * Delete the subscription we are currently looking at
     */
    private final int stateSingle = 1;
    /**
     * Delete all subscriptions
     */
    private final int stateAll = 2;
    /**
     * If non-empty, then this is the Subscription ID of the subscription
     * we are currently looking at, so killing it pushes us up to the parent screen.
     * If it's empty, killing it again pushes us back here with an empty list.
     */
    private String pendingId = "";


    public PushSubscriptionsScreen(TalnolorContext context, BaseScreenFragment p) {
        super(context);
        parentScreen = p;

        addMenuItem(okCommand);
        addMenuItem(backCommand);
        addMenuItem(editCommand);
        addMenuItem(deleteCommand);
        addMenuItem(deleteAllCommand);
        TalnolorUtils.executeRequest(deleteAllCommand, new BitmapLoader(context, "haf_options",
                "DELETE"));
        TalnolorUtils.executeRequest(refreshCommand, new BitmapLoader(context, "haf_options",
                "REFRESH"));
        setMenuListener(this);

        setItem(new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("PUSH_TITLE")));
        // Placeholder content until showScreen calls buildList or starts an update.
        setCurrentItem(new PageItem(context, TalnolorTexts.getText("NO_ABOS")));
    }

    /**
     * Marks a reload as pending so a later showScreen of any list instance starts an update
     * instead of only drawing. If a list is already on top, the update starts at once and clears
     * the flag; failures while reaching the top page are ignored.
     */
    public static void requestReload(TalnolorContext context, String subId) {
        pendingRefresh = true;
        try {
            BaseScreenFragment dp = context.getApp().getTopPage();
            if (dp instanceof PushSubscriptionsScreen) {
                ((PushSubscriptionsScreen) dp).startUpdate("");
            }
        } catch (Exception ex) {
            // Not important.
        }
    }

    int[] normalFlags = {ButtonMode.NORMAL, ButtonMode.NORMAL, ButtonMode.NORMAL};

    /**
     * Third column, the new-event count, is highlighted when it is above zero.
     */
    int[] newCountFlags = {ButtonMode.NORMAL, ButtonMode.NORMAL, ButtonMode.HIGHLIGHT};

    /**
     * Draws one row per id in IDLIST from stored data only, without contacting the server.
     */
    private void buildList() {
        RecordStoreCache rs = RecordStoreCache.open(talnolorContext, "push");

        String idlist = rs.getString("IDLIST");

        String[] ids;

        if (idlist == null || idlist.equals("")) {
            ids = new String[0];
        } else {
            // An IDLIST such as 7,5,9 gives three rows in that order, so the most recently saved
            // subscription comes first.
            ids = StringUtils.split(idlist, ",");
        }

        Vector items = new Vector();

        for (int i = 0; i < ids.length; i++) {
            JourneyRequest rp = new JourneyRequest(rs.get(ids[i] + ".RP"));

            // COUNT_NEW is written by parseSubscriptions and reset by storeTimestamp when the
            // detail page shows events.
            String totalCount = rs.getString(ids[i] + ".COUNT_NEW");

            PageItem liv = new PageItem(
                    talnolorContext,
                    null,
                    new String[]{
                            TalnolorTexts.getText("FROM") + "\n" + TalnolorTexts.getText("TO"),
                            rp.getStartLocation().getName() + "\n" + rp.getTargetLocation().getName(),
                            totalCount
                    }, new String[]{" L", "BL", "BR"});

            try {
                // A missing or non-numeric count leaves the normal colors.
                int newCount = Integer.parseInt(totalCount);
                if (newCount > 0) {
                    liv.setColors(newCountFlags);
                }
            } catch (Exception ex) {
                // NOP
            }

            // Row tag is the subscription id, read back by onAction for detail, edit and delete.
            liv.setTag(ids[i]);
            liv.setStyle("TA_GROUP_MEMBER");
            liv.setSubtitle(rs.getString(ids[i] + ".ADDINFO"));
            items.addElement(liv);
        }

        // A single row gets the standalone group style and several rows get top and last styles;
        // refresh is offered only when at least one row exists.
        if (items.size() == 1) {
            ((PageItem) items.elementAt(0)).setStyle("TA_GROUP");
            addMenuItem(refreshCommand);
        } else if (items.size() > 0) {
            ((PageItem) items.elementAt(0)).setStyle("TA_GROUP_TOP");
            ((PageItem) items.elementAt(items.size() - 1)).setStyle("TA_GROUP_LAST");
            addMenuItem(refreshCommand);
        }

        PageItem[] itemsArray = new PageItem[items.size()];
        items.copyInto(itemsArray);

        showItems(itemsArray);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment dp) {
        // Selected row is read up front; its tag supplies the id for ok, edit and delete.
        PageItem choice = getSelectedItem();

        if (action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
        } else if (action == okCommand) {
            // Detail page gets this list as its parent so its refresh and delete come back here.
            talnolorContext.getApp().pushPageOnCurrentStack(new PushSubscriptionDetailScreen(talnolorContext, choice.getTag(), this), this, 7);
        } else if (action == editCommand) {
            int id = Integer.parseInt(choice.getTag());
            openEditor(talnolorContext, id, this);
        } else if (action == deleteCommand) {
            deleteSubscription(choice.getTag());
        } else if (action == deleteAllCommand) {
            // Delete-all needs no id; run reads the ids from IDLIST itself.
            this.mode = stateAll;
            request = new SearchScreen(talnolorContext, null, null, "", true, "push");
            ((SearchScreen) request).setHost(this);
            ((SearchScreen) request).startWait(TalnolorTexts.getText(""), this, this, true);
        } else if (action == refreshCommand) {
            startUpdate("");
        }
    }

    /**
     * Called when the detail page shows events. It stores the newest received time and zeroes the
     * new-event count, so the next parseSubscriptions counts only later events.
     */
    public static void storeTimestamp(TalnolorContext context, String subId, String ts) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");
        rs.putString(subId + ".TIMESTAMP", ts);
        rs.putString(subId + ".COUNT_NEW", "0");
    }

    public static void openEditor(TalnolorContext context, int subId, BaseScreenFragment returnScreen) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");
        context.getApp().pushPageOnCurrentStack(new PushSubscriptionPage(
                context,
                rs.getString(subId + ".JSON"),
                rs.getString(subId + ".CHECKSUM"),
                rs.getString(subId + ".VTAGETEXT"),
                new JourneyRequest(rs.get(subId + ".RP")),
                returnScreen
        ), null, 7);
    }

    /**
     * Records which id to delete before starting the wait; run reads both fields.
     */
    public void deleteSubscription(String subId) {
        this.mode = stateSingle;
        this.pendingId = subId;
        request = new SearchScreen(talnolorContext, null, null, "", true, "push");
        ((SearchScreen) request).setHost(this);
        ((SearchScreen) request).startWait(TalnolorTexts.getText(""), this, this, true);
    }

    /**
     * An empty subId means a full sync of all subscriptions; a non-empty one fetches that
     * subscription and, if it survives, reopens its detail page. Clearing pendingRefresh here
     * keeps showScreen from starting a second update.
     */
    public void startUpdate(String subId) {
        pendingRefresh = false;
        this.pendingId = subId;
        this.mode = stateIdle;
        request = new SearchScreen(talnolorContext, null, null, "", true, "push");
        ((SearchScreen) request).setHost(this);
        ((SearchScreen) request).startWait(TalnolorTexts.getText(""), this, this, true);
    }

    /**
     * Linear scan of IDLIST comparing each stored CHECKSUM; returns the first matching id, or null
     * when none matches or the list is empty.
     */
    public static String findIdByChecksum(TalnolorContext context, String checksum) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        String idlist = rs.getString("IDLIST");

        if (idlist != null && !idlist.equals("")) {
            String[] ids = StringUtils.split(idlist, ",");

            for (int i = 0; i < ids.length; i++) {
                if (rs.getString(ids[i] + ".CHECKSUM").equals(checksum)) {
                    // Found.
                    return ids[i];
                }
            }
        }

        return null;
    }

    public static String getEventJson(TalnolorContext context, String subscriptionId) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        return rs.getString(subscriptionId + ".EVENTJSON");
    }

    public static JourneyRequest loadRoute(TalnolorContext context, String subscriptionId) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        // Returns null when no route bytes are stored for the id.
        byte[] data = rs.get(subscriptionId + ".RP");

        JourneyRequest rp;

        if (data != null) {
            rp = new JourneyRequest(data);
        } else {
            rp = null;
        }

        return rp;
    }

    public static String getAddInfo(TalnolorContext context, String subscriptionId) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        return rs.getString(subscriptionId + ".ADDINFO");
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // A pending reload replaces drawing the list with a server update.
        if (pendingRefresh) {
            startUpdate("");
        } else {
            buildList();
        }
    }

    public static String getJson(TalnolorContext context, String subscriptionId) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        return rs.getString(subscriptionId + ".JSON");
    }

    /**
     * Stores or overwrites one subscription and moves its id to the front of IDLIST.
     */
    public static void saveSubscription(
            TalnolorContext context,
            String subId, String json, String checksum,
            String flags, JourneyRequest jr, String addInfo) {

        // We use a common RecordStore to store all the subscriptions
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        prependId(rs, subId);

        rs.putString(subId + ".JSON", json);
        rs.putString(subId + ".CHECKSUM", checksum);
        rs.put(subId + ".RP", jr.toBytes());
        rs.putString(subId + ".ADDINFO", addInfo);
        rs.putString(subId + ".VTAGETEXT", flags);

        // Create default timestamp and new count records if not present yet.
        if (rs.getString(subId + ".TIMESTAMP") == null) {
            rs.putString(subId + ".TIMESTAMP", "0");
        }
        if (rs.getString(subId + ".COUNT_NEW") == null) {
            rs.putString(subId + ".COUNT_NEW", "0");
        }
    }

    /**
     * Updates stored event data for every subscription in the response that is also listed
     * locally, and returns their ids as Integer values. Server ids unknown locally are skipped
     * here and left for run to delete.
     */
    public static Vector parseSubscriptions(TalnolorContext context, JSONObject resp) throws JSONException {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        Vector ids = new Vector();

        JSONArray subscriptions = (JSONArray) (resp.get("subscriptions"));

        for (int i = 0; i < subscriptions.length(); i++) {
            int id = ((JSONObject) subscriptions.get(i)).getInt("id");

            if (isSubscribed(context, "" + id)) {
                ids.addElement(id);

                JSONObject statusHistory = ((JSONObject) subscriptions.get(i)).getJSONObject("statusHistory");

                // Store events as a string so they can be parsed later
                JSONArray events = statusHistory.getJSONArray("rtEventHistory");
                // Saved as text so the detail page can parse it later through getEventJson.
                rs.putString(id + ".EVENTJSON", events.toString(1));

                int totalCount = statusHistory.getInt("eventCount");

                try {
                    // TIMESTAMP holds the UTC milliseconds of the newest event the user has seen;
                    // 0 means the events were never viewed.
                    long lastStoredTs = Long.parseLong(rs.getString(id + ".TIMESTAMP"));

                    if (lastStoredTs != 0) {
                        // Count the events received after the stored timestamp.
                        int newCount = 0;
                        // Example: stored 1000 and events received at 900, 1500 and 2000 give
                        // COUNT_NEW 2.
                        for (int j = 0; j < events.length(); j++) {
                            if (lastStoredTs < (DateTimeUtil.parseIso8601(
                                    events.getJSONObject(j).getString("received")
                            ).getUtcMillis())) {
                                newCount++;
                            }
                        }
                        rs.putString(id + ".COUNT_NEW", "" + newCount);
                    } else {
                        // Nothing to compare with. Show the full count.
                        rs.putString(id + ".COUNT_NEW", "" + totalCount);
                    }
                } catch (Exception ex) {
                    // Fall back to the full count.
                    rs.putString(id + ".COUNT_NEW", "" + totalCount);
                    ex.printStackTrace();
                }
            }
        }

        return ids;
    }

    /**
     * Rebuilds IDLIST without subId, skipping blank entries, e.g. 7,5,9 minus 5 gives 7,9, then
     * removes all eight per-id keys.
     */
    public static void removeSubscription(TalnolorContext context, String subId) {
        RecordStoreCache rs = RecordStoreCache.open(context, "push");

        String[] listed = rs.getString("IDLIST").split(",");
        StringBuilder remaining = new StringBuilder();
        for (int i = 0; i < listed.length; i++) {
            String id = listed[i].trim();
            if (id.length() != 0 && !id.equals(subId)) {
                if (remaining.length() > 0) {
                    remaining.append(",");
                }
                remaining.append(id);
            }
        }
        rs.putString("IDLIST", remaining.toString());
        rs.remove(subId + ".JSON");
        rs.remove(subId + ".CHECKSUM");
        rs.remove(subId + ".RP");
        rs.remove(subId + ".ADDINFO");
        rs.remove(subId + ".VTAGETEXT");
        rs.remove(subId + ".EVENTJSON");
        rs.remove(subId + ".TIMESTAMP");
        rs.remove(subId + ".COUNT_NEW");
    }

    /**
     * Moves or inserts addId at the front without duplicating it: IDLIST 5,7,9 with 7 becomes
     * 7,5,9, and with 3 becomes 3,5,7,9. A missing or blank list becomes just addId.
     */
    private static void prependId(RecordStoreCache rs, String addId) {
        String idList = rs.getString("IDLIST");
        String[] ids = StringUtils.split(idList, ",");
        if (ids != null && ids.length != 0 && ids[0].length() != 0) {
            Vector vector = new Vector();
            // Put the new ID at the front of the list

            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals(addId)) {
                    vector.addElement(ids[i]);
                }
            }
            vector.insertElementAt(addId, 0);

            String newStr = addId;
            // Loop starts at 1 because index 0 is addId, already in newStr.
            for (int i = 1; i < vector.size(); i++) {
                newStr += "," + vector.elementAt(i);
            }
            idList = newStr;
        } else {
            // Nothing to append to.
            idList = addId;
        }
        rs.putString("IDLIST", idList);
    }

    public static boolean isSubscribed(TalnolorContext context, String subId) {
        RecordStoreCache rlms = RecordStoreCache.open(context, "push");

        String idlist = rlms.getString("IDLIST");

        // Wrapping in commas matches whole ids only: with IDLIST 112,5, id 12 is not found while
        // 112 is.
        return (idlist != null && ("," + idlist + ",").contains("," + subId + ","));
    }

    @Override
    public void onComplete(int result) {
        // Result 0 redraws this list, 1 goes back to parentScreen; other values do nothing.
        switch (result) {
            case /* OK */0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;

            case /* Back */1:
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
                break;
        }
    }

    @Override
    public void run() {
        // Delete modes call the server first, treating NO_SUCH_SUBSCRIPTION as already done and
        // stopping with an error dialog on other failures. Afterwards one details request
        // refreshes stored events and, for a full sync, reconciles both sides before a new page is
        // pushed.
        if (mode == stateSingle) {
            int id = Integer.parseInt(pendingId);
            try {
                PushSubscriptionApi.deleteSubscription(talnolorContext, request.getRequest(), id);
            } catch (PushServerException pex) {
                if (!pex.isNoSuchSubscription()) {
                    talnolorContext.getApp().pushDialog(new MessageDialog(
                            talnolorContext,
                            TalnolorTexts.getText("CAP_ERROR"), pex.getErrorText(),
                            this, 0));
                    return;
                }
            }
            // Clearing pendingId after a delete makes the step below a full sync, which drops the
            // deleted id from IDLIST once the server no longer returns it.
            pendingId = "";
        } else if (mode == stateAll) {
            String list;

            list = RecordStoreCache.open(talnolorContext, "push").getString("IDLIST");

            if (list != null && !"".equals(list)) {
                String[] all = StringUtils.split(list, ",");
                for (int i = 0; i < all.length; i++) {
                    // Each id must be numeric; a failure other than no-such-subscription stops the
                    // loop and leaves later ids undeleted on the server.
                    int id = Integer.parseInt(all[i]);
                    try {
                        PushSubscriptionApi.deleteSubscription(talnolorContext, request.getRequest(), id);
                    } catch (PushServerException pex) {
                        if (!pex.isNoSuchSubscription()) {
                            talnolorContext.getApp().pushDialog(new MessageDialog(
                                    talnolorContext,
                                    TalnolorTexts.getText("CAP_ERROR"), pex.getErrorText(),
                                    this, 0));
                            return;
                        }
                    }
                }
            }
            pendingId = "";
        }


        try {
            // Empty pendingId asks for all subscriptions, otherwise only that one.
            JSONObject resp = PushSubscriptionApi.getSubscriptionDetails(talnolorContext, request, pendingId);

            Vector ids = parseSubscriptions(talnolorContext, resp);

            String[] xids;

            // IDLIST is read after parseSubscriptions, which does not change it, and before the
            // removal loop below.
            xids = StringUtils.split(RecordStoreCache.open(talnolorContext, "push").getString("IDLIST"), ",");

            if (xids == null || xids.length == 0 || xids[0].length() == 0) {
                xids = new String[0];
            }

            if (pendingId.equals("")) {
                // Forget locally stored subscriptions missing from the server response
                for (int i = 0; i < xids.length; i++) {
                    // ids holds Integer values, so the parsed int is boxed before contains;
                    // comparing with the String would never match.
                    if (!ids.contains(Integer.parseInt(xids[i]))) {
                        removeSubscription(talnolorContext, xids[i]);
                    }
                }

                // Delete subscriptions on the server that are not stored locally
                JSONArray serverSubs = resp.getJSONArray("subscriptions");
                // Server subscriptions with no local id are deleted on the server; a failure here
                // ends in the error dialog below.
                for (int i = 0; i < serverSubs.length(); i++) {
                    int ix = serverSubs.getJSONObject(i).getInt("id");
                    boolean found = false;
                    for (int j = 0; j < xids.length; j++) {
                        if (ix == Integer.parseInt(xids[j])) {
                            found = true;
                        }
                    }
                    if (!found) {
                        PushSubscriptionApi.deleteSubscription(talnolorContext, request.getRequest(), ix);
                    }
                }
            }

            boolean thisSubIsAlive;

            // Detail page is reopened only when a specific id was requested and is still in
            // IDLIST.
            if (!pendingId.equals("")) {
                thisSubIsAlive = false;

                for (int i = 0; i < xids.length; i++) {
                    if (pendingId.equals(xids[i])) {
                        thisSubIsAlive = true;
                    }
                }
            } else {
                thisSubIsAlive = false;
            }

            if (!thisSubIsAlive) {
                // A new list instance is pushed, whose showScreen rebuilds the rows from the
                // updated store.
                talnolorContext.getApp().pushPage(new PushSubscriptionsScreen(talnolorContext, parentScreen), null, "push", 12);
            } else {
                // On top of this list, which stays on the stack: the detail's update and delete run through it.
                talnolorContext.getApp().pushPage(new PushSubscriptionDetailScreen(talnolorContext, pendingId, this), null, "push", 7);
            }
        } catch (PushServerException pex) {
            // Server errors show their own text and JSON errors a generic one; both dialogs report
            // back to onComplete with this screen as listener.
            talnolorContext.getApp().pushDialog(new MessageDialog(
                    talnolorContext,
                    TalnolorTexts.getText("CAP_ERROR"), pex.getErrorText(),
                    this, 0));
        } catch (JSONException e) {
            talnolorContext.getApp().pushDialog(new MessageDialog(
                    talnolorContext,
                    TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("PUSH_ERROR"),
                    this, 0));
        }
    }
}
