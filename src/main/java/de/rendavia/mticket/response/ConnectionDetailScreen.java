/*
 * Builds and runs the detail list for one connection: a header info box, then per section the
 * departure, line and arrival rows with realtime times, platforms, messages, replacement notices
 * and optional stopovers, then push, price, map, ticket and hint rows. The constructor sets up the
 * menu and caches per-section info boxes; showScreen and onSelect call rebuildList and schedule a
 * timer for the next full minute. rebuildList fills realtimeGroups first, then calls
 * addSectionRows for each section, which passes departure, change and target rows through
 * addDetailRow. onAction dispatches by command identity and by the selected row's tag. Slow work
 * sets loadStep and pushes a progress dialog built with this screen; run picks its branch from
 * loadStep and may re-enter openDetailScreen, which chains sync, path loading and page opening.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * The connection detail screen to show the details of the current selected
 * connection.
 */
public class ConnectionDetailScreen extends ResponsePage implements
        ActionListener, IntValueListener, IntSelectListener, IntCompleteListener,
        StationListener, BooleanIntListener, Runnable {

    private BaseScreenFragment parentPage;
    private Connection connection;
    private ConnectionList bookingHolder;
    /**
     * Progress dialog of the current background step; run reads its HTTP client through getRequest
     * and checks isCancelled after a failed request. openDetailScreen treats a non-null value as
     * being inside a running step and calls run directly instead of pushing a second dialog, which
     * is why onAction sets it to null before starting a new detail chain.
     */
    private RequestHolder pendingTask;
    private AbstractDialogHolder pendingDialog = null;
    /**
     * Selects the branch of run: 1 runs the sync and reopens the detail, 2 loads stopovers, 3
     * loads one walk path, 4 loads start and target paths for the overview map, 5 fetches the
     * station plan. Every caller assigns it before pushing the progress dialog, since run reads it
     * to decide what to do.
     */
    private int loadStep;
    private boolean autoRefresh = true;
    /**
     * locationCommand is never added to the menu here; onAction calls it itself when dep, arr or
     * track rows are confirmed. All commands are compared by identity in onAction, so each field
     * must keep its own instance.
     */
    private ActionItem locationCommand = new ActionItem(TalnolorTexts
            .getText("DET_LOCATION"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 8);
    private ActionItem wapCommand = new ActionItem(TalnolorTexts.getText("CMD_WAP"),
            ActionItem.ACTION_DOWN, 5);
    private ActionItem runsCommand = new ActionItem(TalnolorTexts.getText("CMD_RUNS"),
            ActionItem.ACTION_DOWN, 9);
    private ActionItem saveCalendarCommand = new ActionItem(TalnolorTexts
            .getText("CMD_SAVE_CALEN"), ActionItem.ACTION_DOWN, 6);
    private ActionItem realtimeCommand = new ActionItem(TalnolorTexts
            .getText("CMD_ECHTINF"), ActionItem.ACTION_DOWN, 4);
    private ActionItem exportCommand = new ActionItem(TalnolorTexts.getText("EXPORT"),
            ActionItem.ACTION_DOWN, 6);
    private ActionItem stopoverInCommand = new ActionItem(TalnolorTexts
            .getText("CMD_STOPOVER_EIN"), ActionItem.ACTION_DOWN, 7);
    private ActionItem stopoverOutCommand = new ActionItem(TalnolorTexts
            .getText("CMD_STOPOVER_AUS"), ActionItem.ACTION_DOWN, 7);
    private ActionItem allStopoverInCommand = new ActionItem(TalnolorTexts
            .getText("CMD_ALLSTOPOVER_EIN"), ActionItem.ACTION_DOWN, 11);
    private ActionItem allStopoverOutCommand = new ActionItem(TalnolorTexts
            .getText("CMD_ALLSTOPOVER_AUS"), ActionItem.ACTION_DOWN, 11);
    private ActionItem trainInCommand = new ActionItem(TalnolorTexts
            .getText("TRAIN_EIN"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 8);
    private ActionItem returnConnectionCommand = new ActionItem(TalnolorTexts
            .getText("CMD_CR_BACKCON"), ActionItem.ACTION_DOWN, 10);
    private ActionItem showMapCommand = new ActionItem(TalnolorTexts
            .getText("DET_SHOW_MAP"), ActionItem.ACTION_DOWN, 10);
    private ActionItem favoriteCommand = new ActionItem(TalnolorTexts
            .getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);
    /**
     * Shares its label with favoriteCommand but is a separate instance, handed to the header info
     * box; onAction uses it to flip the stored favourite state instead of opening the favourites
     * page.
     */
    private ActionItem favoriteToggleCommand = new ActionItem(TalnolorTexts
            .getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);
    /**
     * Favourite icon item of the header box, created anew on every rebuild; the toggle branch of
     * onAction changes its icon in place so the new state shows without rebuilding the list.
     */
    private PageItem favButton;
    /**
     * Timer for the minute refresh; onSelect cancels the old one before creating a new one, and
     * onLeave cancels the current one.
     */
    private Timer refreshTimer = null;
    private Hashtable headerCache = null;
    /**
     * One flag per section, sized from getSectionCount in the constructor; true means the stopover
     * rows of that section are added after its line row. rebuildList also uses the flags to choose
     * between the expand-all and collapse-all commands.
     */
    private boolean[] stopoverSelected;
    private PageItem[] groupItems;
    /**
     * Label pair of the header group item; the second entry is blanked in the constructor and
     * again at the start of every rebuild.
     */
    private String[] shortLabels = {TalnolorTexts.getText("DET_SHORT"), ""};
    private String[] alignPair = {"BL", "BR"};
    private String[] groupHeaderTexts = {
            "  " + StringUtils.longestOf(new String[]{TalnolorTexts
                    .getText("OV_HEAD_AB"), TalnolorTexts.getText("OV_HEAD_AN")}),
            " R00:00", "  ", "  "};
    private String[] targetTexts = {
            "  " + StringUtils.longestOf(new String[]{TalnolorTexts
                    .getText("OV_HEAD_AB"), TalnolorTexts.getText("OV_HEAD_AN")}),
            " R00:00", "BR+00", "  "};
    /**
     * Text rows of the arrow part of a dep/arr member line.
     */
    private String[] memberTexts = {" L", "  "};
    /**
     * Text rows of the arrow part of information tags.
     */
    private String[] lineTagTexts = {" L"};
    /**
     * Set by the sync branch of run right before it reopens the detail; openDetailScreen clears it
     * as soon as it takes the path it enables, so one successful sync lets exactly the next call
     * skip the sync step.
     */
    private boolean routeLoaded = false;
    /**
     * Set by the walk-path branch of run whether or not the load succeeded, so the
     * openDetailScreen call that follows does not try to load again; that call clears it once it
     * proceeds to open the page.
     */
    private boolean footpathChecked = false;
    /**
     * True when the detail was opened through showMapCommand; openDetailScreen then opens the
     * guidance preview rather than the plain path page. rebuildList resets it.
     */
    private boolean mapMode = false;
    /**
     * Indicates whether the current time of the connection is reached or not.
     * The time of a stop is reached, if its arrival or departure date/time is
     * later than the current date/time.
     */
    private boolean timeReached = false;
    /**
     * Set only when the config value USE_ATTR_ICONS equals "1"; attributeTexts exists only in that
     * case, and addSectionRows writes to it only under this flag.
     */
    private boolean useAttrIcons = false;
    /**
     * Position in the row vector where replacement notices are inserted. rebuildList sets it right
     * after the header info box (value 1), and each notice inserted by addSectionRows advances it,
     * so notices keep their order: two notices land at positions 1 and 2 and push the offline
     * separator to 3.
     */
    int insertIndex = 0;
    /**
     * Legend for the attribute icons.
     */
    private Vector favLegend = null;
    /**
     * Hashtable with group keys as keys and vectors of realtime rows as values.
     * The group key is "glob" for global messages or the part index for
     * part specific realtime messages.
     */
    private Hashtable realtimeGroups = null;
    /**
     * Hashtable with Integers for part indices as key and an PageItem with the
     * infoBox rows as value.
     */
    private Hashtable infoBoxes = null;
    /**
     * Hashtable with Strings of two letter attribute code as key and the
     * attribute text as value.
     */
    private Hashtable attributeTexts = null;

    /**
     * Creates a new connection detail screen.
     *
     * @param app           The app context
     * @param connection    The current selected connection
     * @param bookingHolder The connection context
     * @param parentPage    The parent page
     */
    public ConnectionDetailScreen(TalnolorContext app,
                                  Connection connection, ConnectionList bookingHolder,
                                  BaseScreenFragment parentPage) {
        super(app);
        // Hands each option command together with an icon loader from the haf_options set to the
        // request helper; this happens before the commands are added to the menu below.
        TalnolorUtils.executeRequest(returnConnectionCommand, new BitmapLoader(
                talnolorContext, "haf_options", "RETURN"));
        TalnolorUtils.executeRequest(favoriteCommand, new BitmapLoader(
                talnolorContext, "haf_options", "FAVORIT"));
        TalnolorUtils.executeRequest(realtimeCommand, new BitmapLoader(
                talnolorContext, "haf_options", "REALTIME"));
        TalnolorUtils.executeRequest(allStopoverInCommand, new BitmapLoader(
                talnolorContext, "haf_options", "EXPAND"));
        TalnolorUtils.executeRequest(allStopoverOutCommand, new BitmapLoader(
                talnolorContext, "haf_options", "COLLAPSE"));
        TalnolorUtils.executeRequest(exportCommand, new BitmapLoader(talnolorContext,
                "haf_options", "CALENDAR"));
        TalnolorUtils.executeRequest(runsCommand, new BitmapLoader(talnolorContext,
                "haf_options", "SERVICE"));
        this.parentPage = parentPage;
        this.connection = connection;
        this.bookingHolder = bookingHolder;
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        // Realtime is offered by default; for sot requests only when the connection id is
        // CORR_CON-0 or a vn parameter is present. Offline mode hides the command regardless of
        // this flag.
        boolean showRealtimeForStatic = true;

        if (bookingHolder.getRequest().isSotRequest()) {
            // realtime for sot tickets only for corr tickets or rek tickets
            showRealtimeForStatic = "CORR_CON-0".equals(connection.getConnectionId());
            if (bookingHolder.getRequest().getVnParameter() != null) {
                showRealtimeForStatic = true;
            }
        }

        if (!SettingsScreen.isOfflineModeOn(talnolorContext) && showRealtimeForStatic) {
            addMenuItem(realtimeCommand);
        }

        // The train info command and the stopover commands in addSectionRows depend on the same
        // isTrainInfoEnabled switch.
        if (talnolorContext.getConfig().isTrainInfoEnabled()) {
            addMenuItem(trainInCommand);
        }

        // Return connection and favourite are offered only without a vn parameter, the same test
        // rebuildList uses to decide whether the header box gets a favourite toggle.
        if (bookingHolder.getRequest().getVnParameter() == null) {
            addMenuItem(returnConnectionCommand);
            addMenuItem(favoriteCommand);
        }
        addMenuItem(runsCommand);

        // Calendar export is offered only when the system property microedition.pim.version is
        // set.
        if (System.getProperty("microedition.pim.version") != null) {
            addMenuItem(exportCommand);
        }

        // Check if graphical attribute icons should be used
        if (talnolorContext.getConfig().hasKey("USE_ATTR_ICONS")) {
            // A key present with any value other than "1" leaves icons off and attributeTexts
            // null, so no legend is built.
            if (talnolorContext.getConfig().getValue("USE_ATTR_ICONS").equals("1")) {
                useAttrIcons = true;
                // Used items are put to this hashtable and later used to
                // create favLegend
                attributeTexts = new Hashtable();
            }
        }
        setMenuListener(this);
        // The screen starts non-interactive and without a header; the header row is the group item
        // built below.
        interactive = false;
        headerEnabled = false;

        // Sized once to the section count, so every index passed to stopoverSelected must come
        // from a section index of this connection.
        stopoverSelected = new boolean[this.connection.getSectionCount()];
        for (int k = 0; k < this.connection.getSectionCount(); k++) {
            stopoverSelected[k] = false;
        }
        // A single header group item, built with the app instance as its bitmap loader, is shown
        // until showScreen calls rebuildList and replaces the list.
        groupItems = new PageItem[1];
        BitmapLoader[] bims = {TalnolorApp.instance};
        groupItems[0] = new PageItem(talnolorContext, bims, shortLabels,
                alignPair);
        groupItems[0].setBackground(ButtonMode.HEADER);
        shortLabels[1] = "";

        showItems(groupItems);
        // Info boxes are built once here and reused on every rebuild, so the same PageItem objects
        // are re-styled and moved into each new list.
        buildInfoBoxes();
    }

    /**
     * Builds the currently visible list.
     */
    private synchronized void rebuildList() {
        // re-load realtime stuff
        buildRealtimeGroups();

        // display menu commands depending on connection mode
        boolean singleNonTrain = false;
        // Rebuilds the whole row list from scratch: realtime groups are recomputed first because
        // addSectionRows and the global message block read them, menu items are adjusted, rows are
        // collected into buttonVector in display order, and the list is shown at the previous
        // selection. Synchronized, so two rebuilds on this screen cannot interleave. A connection
        // of one section whose type is not 2 loses the wap, realtime, runs and export commands,
        // and singleNonTrain also suppresses the ticket and sot buttons later.
        if (connection.getSectionCount() == 1
                && connection.getSectionType(0) != 2) {
            singleNonTrain = true;
            removeMenuItem(wapCommand);
            removeMenuItem(realtimeCommand);
            removeMenuItem(runsCommand);
            removeMenuItem(exportCommand);
        }

        // The loop breaks at the first type 2 section whose flag is false and offers expand-all;
        // if it runs to the end, j equals the array length and collapse-all is offered. Example:
        // flags {true, false} with both sections of type 2 stop at j=1, so expand-all is shown;
        // flags {true, true} reach j=2 and collapse-all is shown.
        if (talnolorContext.getConfig().isTrainInfoEnabled() || connection.hasStopovers()) {
            int j = 0;
            for (; j < stopoverSelected.length; j++) {
                if (!stopoverSelected[j]
                        && connection.getSectionType(j) == 2) {
                    addMenuItem(allStopoverInCommand);
                    removeMenuItem(allStopoverOutCommand);
                    break;
                }
            }
            if (j == stopoverSelected.length) {
                removeMenuItem(allStopoverInCommand);
                addMenuItem(allStopoverOutCommand);
            }
        }

        mapMode = false;

        // Remembered so the rebuilt list reopens at the same position after a refresh or a
        // stopover toggle.
        int oldSelect = getSelectedIndex();
        PageItem[] buttons;
        Vector buttonVector = new Vector();

        // One instant for the whole build, so every reached check and every change or stop marker
        // compares against the same time.
        DateTimeUtil now = new DateTimeUtil();
        PageItem tempItem;
        shortLabels[1] = "";
        // Reset only here; addSectionRows sets it true at the first row whose time is at or after
        // now, and from then on every later row of this build uses the icon variant chosen for
        // true.
        timeReached = false;

        favButton = new PageItem(talnolorContext, "");
        // The favourite state is read from storage for the current request on each rebuild.
        if (FavoritesPage.isFavoriteConnection(talnolorContext, bookingHolder.getRequest())) {
            favButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons",
                    "FAV"));
        } else {
            favButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons",
                    "FAV_OFF"));
        }
        PageItem unknownOffers = new PageItem(talnolorContext, "");
        unknownOffers.setIcon(new BitmapLoader(talnolorContext,
                "haf_buttons", "UNKNOWN"));
        PageItem missingIcon = new PageItem(talnolorContext, "");
        missingIcon.setIcon(new BitmapLoader(talnolorContext,
                "haf_buttons", "UNKNOWN"));
        DualRowInfoBox infoBox;

        // Without a vn parameter the third column holds favButton and the box reacts to
        // favoriteToggleCommand; with one, the column holds two placeholder icons and no command
        // is attached.
        if (bookingHolder.getRequest().getVnParameter() == null) {
            infoBox = new DualRowInfoBox(
                    talnolorContext, new PageItem[]{
                    new PageItem(talnolorContext,
                            TalnolorTexts.getText("CAL_DATE")),
                    new PageItem(talnolorContext,
                            TalnolorTexts.getText("OV_HEAD_DAUER")),
                    favButton},
                    new PageItem[]{
                            new PageItem(talnolorContext,
                                    TalnolorTexts.formatDate(talnolorContext,
                                            DateTimeUtil.fromDosDays(connection.getDate()))),
                            new PageItem(talnolorContext,
                                    TalnolorTexts.formatTimeValue(connection.getDuration(), true)),
                            unknownOffers}, favoriteToggleCommand, this);
        } else {
            infoBox = new DualRowInfoBox(
                    talnolorContext, new PageItem[]{
                    new PageItem(talnolorContext,
                            TalnolorTexts.getText("CAL_DATE")),
                    new PageItem(talnolorContext,
                            TalnolorTexts.getText("OV_HEAD_DAUER")),
                    unknownOffers},
                    new PageItem[]{
                            new PageItem(talnolorContext,
                                    TalnolorTexts.formatDate(talnolorContext,
                                            DateTimeUtil.fromDosDays(connection.getDate()))),
                            new PageItem(talnolorContext,
                                    TalnolorTexts.formatTimeValue(connection.getDuration(), true)),
                            missingIcon}, null, this);
        }
        infoBox.setStyle("TA_INFOBOX");
        // The "no select" tag is used for rows that only display information; onAction has no
        // branch for it.
        infoBox.setTag("no select");

        buttonVector.addElement(infoBox);
        // After the info box the vector has one element, so insertIndex is 1 and replacement
        // notices appear directly under the header box.
        insertIndex = buttonVector.size();

        // The separator shows the offline text only when the booking holder reports offline data.
        if (bookingHolder.isOffline()) {
            tempItem = new PageItem(talnolorContext, "- "
                    + TalnolorTexts.getText("OFFLINE") + " -");
        } else {
            tempItem = new PageItem(talnolorContext, "");
        }
        tempItem.setCompact(true);
        tempItem.setFormats(new String[]{" L"});
        tempItem.setTag("no select");
        tempItem.setStyle("TA_SEPARATOR");
        buttonVector.addElement(tempItem);

        // add guarantee alternative hint
        if (connection.getGuaranteeType() == 1) {
            tempItem = new PageItem(talnolorContext, TalnolorTexts
                    .getText("ALTERNATIVE_GUARANTEE"));
            tempItem.setFormats(new String[]{" L"});
            tempItem.setSubTextColors(new int[]{ButtonMode.COLOR_ALERT});
            tempItem.setTag("no select");
            tempItem.setStyle("TA_LIST_INFO");
            buttonVector.addElement(tempItem);

            tempItem = new PageItem(talnolorContext, "");
            tempItem.setTag("no select");
            tempItem.setStyle("TA_SEPARATOR");
            buttonVector.addElement(tempItem);
        }

        // sot requests get a heading and separator before the section rows.
        if (bookingHolder.getRequest().isSotRequest()) {
            tempItem = new PageItem(talnolorContext, TalnolorTexts.getText("SOT_HEAD"));
            tempItem.setFormats(new String[]{" L"});
            tempItem.setTag("no select");
            tempItem.setStyle("TA_LIST_INFO");
            buttonVector.addElement(tempItem);

            tempItem = new PageItem(talnolorContext, "");
            tempItem.setTag("no select");
            tempItem.setStyle("TA_SEPARATOR");
            buttonVector.addElement(tempItem);
        }

        PageItem separator = new PageItem(talnolorContext, "");
        separator.setTag("no select");
        separator.setStyle("TA_SEPARATOR");

        // Each section appends its own rows; addSectionRows may return without rows for parts
        // merged into a neighbour, and may insert replacement notices above at insertIndex.
        for (int j = 0; j < connection.getSectionCount(); j++) {
            addSectionRows(buttonVector, j, now);
        }

        // No push buttons if push is not available or for rek/sot tickets
        if (TalnolorUtils.isPushEnabled(talnolorContext)
                && bookingHolder.getRequest().getTrainName() == null
                && bookingHolder.getRequest().getVnParameter() == null
                && !bookingHolder.isOffline()) {
            if (PushSubscriptionsScreen.findIdByChecksum(talnolorContext, connection
                    .getSubscriptionKey(1)) != null) {
                tempItem = new PageItem(talnolorContext, new BitmapLoader(
                        talnolorContext, "haf_menu", "PUSH"), TalnolorTexts
                        .getText("PUSH_SHOW"));
                tempItem.setTag("showpush");
            } else {
                tempItem = new PageItem(talnolorContext, new BitmapLoader(
                        talnolorContext, "haf_menu", "PUSH"), TalnolorTexts
                        .getText("PUSH_ABO"));
                tempItem.setSubtitle(TalnolorTexts.getText("PUSH_ABO_HELP"));
                tempItem.setTag("pushabo");
            }
            tempItem.setStyle("TA_BUTTON_TYPE1");

            // The same separator instance is appended several times; it is a display-only row.
            buttonVector.addElement(separator);
            buttonVector.addElement(tempItem);
        }

        // The price row appears only when URL_PRICE_SERVER is configured; onAction checks the key
        // again together with the result info.
        if (talnolorContext.getConfig().hasKey("URL_PRICE_SERVER")) {
            tempItem = new PageItem(talnolorContext, new BitmapLoader(
                    talnolorContext, "haf_buttons", "LISTE"), TalnolorTexts
                    .getText("PRICE_INFO"));
            tempItem.setStyle("TA_BUTTON_TYPE1");
            tempItem.setTag("price");
            buttonVector.addElement(tempItem);
        }

        // add global realtime messages (not linked to a part)
        Vector realtimeMessages = (Vector) realtimeGroups.get("glob");
        if (realtimeMessages != null) {
            buttonVector.addElement(separator);
            for (int j = 0; j < realtimeMessages.size(); j++) {
                tempItem = (PageItem) realtimeMessages.elementAt(j);
                tempItem.setStyle("TA_HIM");
                buttonVector.addElement(tempItem);
            }
        }

        buttonVector.addElement(separator);

        // add show map button
        String[] texts = {TalnolorTexts.getText("DET_SHOW_MAP")};
        BitmapLoader[] icons = {new BitmapLoader(talnolorContext, "haf_buttons",
                "MAP")};
        PageItem compButton = new PageItem(talnolorContext, icons, texts,
                alignPair);
        compButton.setTag("showmap");
        // The "showmap" tag is handled in onAction before the branch that casts a row value to a
        // section index.
        compButton.setValue(new Integer(-1));
        compButton.setStyle("TA_BUTTON_TYPE2");
        buttonVector.addElement(compButton);

        // Remembers whether the ticket button was added, so the sot block further down can show
        // SOT_NO_TICKET when a ticket server exists but the button was withheld.
        boolean ticketShown = false;
        if (!singleNonTrain) {
            // add buy ticket button
            if (talnolorContext.getConfig().hasTicketServer()) {
                JourneyRequest request = bookingHolder.getRequest();

                // Shown for non-sot requests, for sot requests with neither train name nor vn
                // parameter, and for correction requests on connection CORR_CON-0 without vn
                // parameter.
                if (!request.isSotRequest()
                        || (request.getTrainName() == null && request.getVnParameter() == null)
                        || (request.isCorrection() &&
                        "CORR_CON-0".equals(connection.getConnectionId()) &&
                        request.getVnParameter() == null)) {
                    compButton = new PageItem(talnolorContext, new BitmapLoader(
                            talnolorContext, "haf_buttons", "WEITER"), TalnolorTexts
                            .getText("CMD_WAP"));
                    compButton.setStyle("TA_BUTTON_TYPE1");
                    compButton.setTag("ticket");
                    buttonVector.addElement(compButton);
                    ticketShown = true;
                }
            }

            // create a button for the sot check
            if (talnolorContext.getConfig().hasKey("URL_TALNOLOR_KEY_REK")
                    && (bookingHolder.getRequest().getVnParameter() == null)
                    && (!bookingHolder.getRequest().isSotRequest() ||
                    (bookingHolder.getRequest().getTrainName() != null))) {
                compButton = new PageItem(talnolorContext, new BitmapLoader(
                        talnolorContext, "haf_buttons", "WEITER"), TalnolorTexts
                        .getText("SOT_CHECK"));
                compButton.setStyle("TA_BUTTON_TYPE1");
                compButton.setTag("sot");
                buttonVector.addElement(compButton);
            }
        }

        // create attribute legend, if desired
        if (favLegend == null && attributeTexts != null &&
                attributeTexts.size() != 0) {
            float scaleFactor = 1f / talnolorContext.getApp()
                    .getResources().getDisplayMetrics().density;
            Enumeration keys = attributeTexts.keys();
            String legendText = "";
            while (keys.hasMoreElements()) {
                String aCode = (String) keys.nextElement();
                // A missing icon for a code falls back to the UNKNOWN icon; an IOException during
                // encoding falls back to a text entry "-" plus the attribute text.
                try {
                    BitmapLoader icon;
                    try {
                        icon = new BitmapLoader(talnolorContext, "haf_attrib",
                                aCode);
                    } catch (Exception eAttr) {
                        icon = new BitmapLoader(talnolorContext, "haf_attrib",
                                "UNKNOWN");
                    }
                    Bitmap bitmap = icon.getBitmap();
                    // Each icon is compressed to PNG at quality 100 and embedded as a base64 data
                    // URI in an img tag followed by its attribute text and a line break.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            buffer);
                    byte[] pngBytes = new byte[buffer.size()];
                    pngBytes = buffer.toByteArray();
                    buffer.close();
                    legendText += "<img src=\"data:image/png;base64,"
                            + StringUtils.encodeBase64(pngBytes) +
                            "\" width=\"" + (int) (bitmap.getWidth() *
                            scaleFactor) + "\" height=\"" + (int)
                            (bitmap.getHeight() * scaleFactor) +
                            "\"/>" + attributeTexts.get(aCode) + "<br>";
                } catch (IOException exc) {
                    // Fall back to simple text
                    legendText += "-" + attributeTexts.get(aCode) + "<br>";
                }
            }
            // createLinks turns the HTML into list items; the result is kept so the encoding work
            // is not repeated on later rebuilds.
            favLegend = MessageDialog.createLinks(talnolorContext, legendText);
        }

        // add attribute legend
        if (favLegend != null) {
            // Legend rows are made compact and non-selectable before they join the list.
            buttonVector.addElement(separator);
            for (int j = 0; j < favLegend.size(); j++) {
                tempItem = (PageItem) favLegend.elementAt(j);
                tempItem.setTag("no select");
                tempItem.setStyle("FAV_LEGEND");
                tempItem.setCompact(true);
                buttonVector.addElement(tempItem);
            }
        }

        // add capacity hint
        tempItem = new PageItem(talnolorContext,
                TalnolorTexts.getText("CAP_HINT"));
        tempItem.setFormats(new String[]{"BL"});
        tempItem.setTag("no select");
        tempItem.setStyle("TA_LIST_INFO");
        buttonVector.addElement(tempItem);

        if (bookingHolder.getRequest().isSotRequest()) {
            // dont give the sot hint for corr tickets
            boolean showSOTHint = true;
            // Correction requests on connection CORR_CON-0 do not get the sot ticket hint.
            if (bookingHolder.getRequest().isCorrection() &&
                    "CORR_CON-0".equals(connection.getConnectionId())) {
                showSOTHint = false;
            }
            if (showSOTHint) {
                tempItem = new PageItem(talnolorContext,
                        TalnolorTexts.getText("SOT_HINT_TICKET"));
                tempItem.setFormats(new String[]{" L"});
                tempItem.setTag("no select");
                tempItem.setStyle("TA_LIST_INFO");
                buttonVector.addElement(tempItem);
            }

            // True when tickets would apply (not a single non-type-2 section, ticket server
            // configured) but the ticket button was not added above.
            boolean showCAFHint = (!singleNonTrain &&
                    talnolorContext.getConfig().hasTicketServer() &&
                    !ticketShown);
            if (showCAFHint) {
                tempItem = new PageItem(talnolorContext, TalnolorTexts
                        .getText("SOT_NO_TICKET"));
                tempItem.setFormats(new String[]{" L"});
                tempItem.setTag("no select");
                tempItem.setStyle("TA_LIST_INFO");
                buttonVector.addElement(tempItem);
            }
        }

        // add offline information
        if (bookingHolder.getOfflineData() != null && !bookingHolder.isUpToDate()) {
            DateTimeUtil date = DateTimeUtil.fromDosDays(
                    bookingHolder.getOfflineData().getRevision());
            tempItem = new PageItem(talnolorContext, TalnolorTexts
                    .formatText("OFFLINECREATIONDATE", new String[]{TalnolorTexts
                            .formatDate(talnolorContext, date)}));
            tempItem.setFormats(new String[]{" L"});
            tempItem.setTag("no select");
            tempItem.setStyle("TA_LIST_INFO");
            buttonVector.addElement(tempItem);
        }
        // add realtime disclaimer
        tempItem = new PageItem(talnolorContext, TalnolorTexts
                .getText("NO_GUARANTIE"));
        tempItem.setFormats(new String[]{" L"});
        tempItem.setTag("no select");
        tempItem.setStyle("TA_LIST_INFO");
        buttonVector.addElement(tempItem);

        // The vector is copied into an array and shown at the remembered index, replacing all rows
        // built before.
        buttons = new PageItem[buttonVector.size()];

        buttonVector.copyInto(buttons);

        showItemsAt(buttons, oldSelect);
    }

    /**
     * Builds the realtimeGroups hashtable. For every part with realtime
     * information an entry is added, containing the information as rows. The
     * hashtable has one entry with key "glob" containing the global realtime
     * messages not linked to any part. These Items are only referenced here
     * and not added to the main item list.
     */
    private void buildRealtimeGroups() {
        // Walks the message chain of the connection: getNextMessage(0) gives the first handle,
        // each handle gives the next, and 0 ends the walk. Messages are grouped under "glob" when
        // global or without section (-1), otherwise under the section index as a string, so
        // section 2 is stored under "2". The table is replaced on each call, so every rebuild gets
        // fresh PageItems.
        realtimeGroups = new Hashtable();
        StringBuffer wapText = new StringBuffer();
        PageItem tempItem;
        int messageIt = connection.getNextMessage(0);
        while (messageIt != 0) {
            BitmapLoader icon;
            // An unknown or failing message icon falls back to the UNKNOWN icon of the haf_rt set.
            try {
                icon = new BitmapLoader(talnolorContext, "haf_rt",
                        connection.getMessageIcon(messageIt));
            } catch (Exception e) {
                icon = new BitmapLoader(talnolorContext, "haf_rt",
                        "UNKNOWN");
            }
            String text = connection.getMessageHeadline(messageIt);
            String key;
            if (connection.isGlobalMessage(messageIt)
                    || connection.getMessageSection(messageIt) == -1) {
                key = "glob";
            } else {
                key = connection.getMessageSection(messageIt)
                        + "";
            }

            tempItem = new PageItem(talnolorContext, icon, text);
            tempItem.setTextLines(1); // One line of text next to image
            tempItem.setTag("him");

            // The buffer is cleared per message; detail HTML is the headline in bold, the text
            // unless it is the "---" placeholder, and a link list.
            wapText.setLength(0);
            wapText.append("<b>").append(text).append("</b><br><br>");

            String heading = connection.getMessageText(messageIt);
            if (!heading.equals("---")) {
                wapText.append(heading);
            }
            String[][] links = connection.getMessageLinks(messageIt);
            if (links != null) {
                wapText.append("<br><br>");
                // Each link pair is text then URL; a null text shows the URL itself as the link
                // label.
                for (int k = 0; k < links.length; k++) {
                    String linkText = links[k][0];
                    String url = links[k][1];

                    wapText.append("<a href=\"" + url + "\">")
                            .append((linkText == null) ? url : linkText)
                            .append("</a><br>");
                }
            }
            tempItem.setDetailText(wapText.toString());
            // Messages of the same key are appended to one vector, so they keep the order of the
            // message chain.
            Vector group = (Vector) realtimeGroups.get(key);
            if (group == null) {
                group = new Vector();
            }
            group.addElement(tempItem);

            realtimeGroups.put(key, group);
            messageIt = connection.getNextMessage(messageIt);
        }
    }

    /**
     * Builds the infoBoxes hashtable. This hashtable contains a map with
     * Integers as keys and PageItem elements as values each containing an
     * infoBox row for the train part with the same index as the Integer key.
     */
    private void buildInfoBoxes() {
        // For each section, attribute values under "InfoText.0", "InfoText.1" and so on are joined
        // with line breaks until the first missing index. Example: InfoText.0 and InfoText.2
        // present but not InfoText.1 yields only the first text. Sections with no text get no
        // entry, so addSectionRows checks for null.
        infoBoxes = new Hashtable();
        Hashtable infoIt;
        for (int ii = 0; ii < connection.getSectionCount(); ii++) {
            StringBuffer infoBoxText = new StringBuffer();
            infoIt = connection.getSectionAttributes(ii);
            if (infoIt != null) {
                int iii = 0;
                while (infoIt.get("InfoText." + iii) != null) {
                    infoBoxText.append(infoIt.get("InfoText." + iii) + "<br>");
                    iii++;
                }
            }
            if (infoBoxText.length() != 0) {
                // The joined HTML is turned into one item through getFirstLink, then given the
                // info icon at position 0 and the last-message style.
                PageItem infoBoxLine = MessageDialog
                        .getFirstLink(talnolorContext, infoBoxText
                                .toString());
                infoBoxLine.setStyle("TA_HIM_LAST");
                infoBoxLine.setImages(new BitmapLoader[]{new BitmapLoader(
                        talnolorContext, "haf_buttons", "INFO")}, null,
                        new int[]{0});
                infoBoxes.put(new Integer(ii), infoBoxLine);
            }
        }
    }

    /**
     * Adds the rows of the part with the given index to the vector.
     */
    public void addSectionRows(Vector buttonVector, int i, DateTimeUtil now) {
        // Both colours are the section colour minus the constant 0x1000000; mdepcolLast belongs to
        // the previous section and colours the arriving half of a change row in addDetailRow. For
        // the first section it is 0.
        int mdepcol = StringUtils.getSectionColor(talnolorContext, connection, i) -
                0x1000000;
        int mdepcolLast;
        if (i > 0) {
            mdepcolLast = StringUtils.getSectionColor(talnolorContext, connection,
                    i - 1) - 0x1000000;
        } else {
            mdepcolLast = 0;
        }
        int type = connection.getSectionType(i);
        BitmapLoader[] images;
        // If the section icon cannot be created, images stays null and the rows are built without
        // a category icon.
        try {
            images = new BitmapLoader[]{StringUtils.getSectionIcon(
                    talnolorContext, connection, i)};
        } catch (Exception e) {
            images = null;
        }
        // index of the last previous part that is shown
        int lastIndex = -1;
        // Finds the nearest previous section that gets its own rows, one that is not collapsible
        // or is routed; its arrival time and platform fill the arrival slots of this change row.
        // Example: section 0 collapsible and unrouted, i=1: nothing qualifies, lastIndex stays -1
        // and the arrival slots stay empty.
        for (int k = i - 1; k >= 0; k--) {
            if (!connection.isCollapsible(k) || isRouted(k)) {
                lastIndex = k;
                break;
            }
        }

        if (type == 2) {
            // dep/arr entries are build together...
            boolean cancelled = false;

            // The platform strings use "---" as a no-value marker; any other value gets the
            // platform prefix for the detail text.
            String depPlatform = connection.getDeparturePlatform(i);
            if (!depPlatform.equals("---")) {
                depPlatform = TalnolorTexts.getText("PLATF") + " "
                        + depPlatform;
            }
            String NewArrPlatform = connection.getArrivalPlatform(i);
            if (!NewArrPlatform.equals("---")) {
                NewArrPlatform = TalnolorTexts.getText("PLATF") + " "
                        + NewArrPlatform;
            }
            // Integer.MIN_VALUE marks "no realtime delay"; every later use checks for it before
            // formatting.
            int rt_dep = Integer.MIN_VALUE;
            int rt_arr = Integer.MIN_VALUE;

            if (connection.hasRealtime()) {
                // A non-negative realtime time is turned into minutes relative to the scheduled
                // time. Example: scheduled departure 10:10 and realtime 10:13 give rt_dep 3, shown
                // later as "+3".
                int diff = connection.getRealtimeTime(i, true);
                if (diff >= 0) {
                    rt_dep = StringUtils.toMinutes(StringUtils.timeDifference(diff,
                            connection.getDepartureTime(i)));
                }
                if (i != 0) {
                    diff = connection.getRealtimeTime(i - 1, false);
                    if (diff >= 0) {
                        rt_arr = StringUtils.toMinutes(StringUtils.timeDifference(diff,
                                connection.getArrivalTime(i - 1)));
                    }
                }

                // A realtime platform replaces the scheduled one in the detail text and is
                // prefixed with the CAL_HEUTE text.
                String RTdepPlatform = connection.getRealtimePlatform(i, true);
                if (!RTdepPlatform.equals("---")) {
                    depPlatform = TalnolorTexts.getText("CAL_HEUTE") + " " +
                            TalnolorTexts.getText("PLATF") + " " + RTdepPlatform;
                }
                String RTNewArrPlatform = connection.getRealtimePlatform(i, false);
                if (!RTNewArrPlatform.equals("---")) {
                    NewArrPlatform = TalnolorTexts.getText("CAL_HEUTE") + " " +
                            TalnolorTexts.getText("PLATF") + " " + RTNewArrPlatform;
                }

                // Realtime status -2 on this section's realtime index marks the departure as
                // cancelled, which suppresses the delay in the detail text and adds RT_CANCEL to
                // the line text.
                if (connection.getRealtimeSectionIndex() == i) {
                    if (connection.getRealtimeStatus() == -2) {
                        cancelled = true;
                    }
                }
            }
            connection.getDirection(i);
            IconTextLineItem tempItem;
            StringBuffer wapText = new StringBuffer();
            // Six text slots: 0 arrival time at lastIndex, 1 departure time, 2 realtime arrival, 3
            // realtime departure, 4 arrival platform, 5 departure platform. addDetailRow later
            // gives the even slots to the arriving half and the odd slots to the departing half.
            String[] depText = {"", "", "", "", "", ""};
            String[] arrowDepText = {
                    " R00:00", " R00:00",
                    " R" + StringUtils.formatTime(-1, -1, true, false),
                    " R" + StringUtils.formatTime(-1, -1, true, false), " R", " R"};
            int[] depColorsLeft = {ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT,
                    ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT,
                    ButtonMode.COLOR_TEXT};
            int[] depColorsRight = {ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                    ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                    ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND};

            // The first shown section has no arrival before it, so slot 0 stays empty.
            depText[0] = (lastIndex == -1) ? "" : TalnolorTexts
                    .formatTime(connection.getArrivalTime(lastIndex));
            depText[1] = TalnolorTexts.formatTime(connection.getDepartureTime(i));

            tempItem = new IconTextLineItem(talnolorContext, connection
                    .getDepartureStationName(i));
            // The departure time including rt_dep is compared with now; the first departure at or
            // after now sets timeReached for this and all later rows of the build.
            if (!timeReached) {
                DateTimeUtil actual = DateTimeUtil.fromDaysAndHhmm(connection
                        .getDate(), StringUtils.addMinutes(connection.getDepartureTime(i),
                        rt_dep));

                if (actual.getLocalMillis() >= now.getLocalMillis()) {
                    timeReached = true;
                }
            }

            // Section 0 starts the connection, others are change points; the icon variant depends
            // on timeReached.
            if (i == 0) {
                tempItem.setStyle("TA_GROUP_DETAIL_TOP");

                tempItem.setIcon(timeReached ? R.haf_perl.START
                                : R.haf_perl.START_TRAIN,
                        mdepcol);
            } else {
                tempItem.setStyle("TA_GROUP_DETAIL_MEMBER");

                tempItem.setIcon(timeReached ? R.haf_perl.CHANGE
                                : R.haf_perl.CHANGE_TRAIN,
                        mdepcol);
            }
            // Between the (realtime shifted) arrival at lastIndex and the (realtime shifted)
            // departure of i, now falls inside the change, and the change icon is replaced by
            // CHANGE_REACHED. Note the arrival shift uses rt_arr of section i-1.
            if (i != 0) {
                DateTimeUtil start = DateTimeUtil.fromDaysAndHhmm(connection
                        .getDate(), StringUtils.addMinutes(connection
                        .getArrivalTime(lastIndex), rt_arr));
                DateTimeUtil stop = DateTimeUtil.fromDaysAndHhmm(connection
                        .getDate(), StringUtils.addMinutes(connection.getDepartureTime(i),
                        rt_dep));
                if (start.getLocalMillis() <= now.getLocalMillis() && stop.getLocalMillis() >= now
                        .getLocalMillis()) {
                    tempItem.setIcon(R.haf_perl.CHANGE_REACHED, mdepcol);
                }
            }

            // Realtime times are written only when a delay value exists; otherwise slots 2 and 3
            // stay empty.
            if (rt_arr != Integer.MIN_VALUE && i != 0) {
                depText[2] = StringUtils.formatTime(connection.getArrivalTime(
                        i - 1), rt_arr, false, connection.isDayChange(i - 1));
            }
            if (rt_dep != Integer.MIN_VALUE) {
                depText[3] = StringUtils.formatTime(connection.getDepartureTime(i), rt_dep,
                        false, connection.isDayChange(i));
            }

            // The delay colours are set even without realtime, from the MIN_VALUE sentinel.
            depColorsLeft[2] = StringUtils.getDelayColor(rt_arr);
            depColorsRight[2] = StringUtils.getDelayColor(rt_arr);
            depColorsLeft[3] = StringUtils.getDelayColor(rt_dep);
            depColorsRight[3] = StringUtils.getDelayColor(rt_dep);

            // A cancelled departure stop adds RT_CANCEL_STOP as subtitle with the second sub-text
            // line in alert colour.
            if ((connection.hasRealtime()) &&
                    TrainJourneyData.isStopCancelled(connection.getStopStatus(i),
                            true)) {
                int[] depColorsLeftNew = new int[2];
                String newMessage = TalnolorTexts
                        .getText("RT_CANCEL_STOP");
                tempItem.setSubtitle(newMessage);
                depColorsLeftNew[0] = ButtonMode.COLOR_TEXT;
                depColorsLeftNew[1] = ButtonMode.COLOR_ALERT;
                tempItem.setSubTextColors(depColorsLeftNew);
            }

            // Slot 4 takes the realtime arrival platform of lastIndex in realtime colour, else its
            // scheduled platform, and stays empty when lastIndex is -1.
            if (lastIndex < 0) {
                // leave empty
            } else if (connection.hasRealtime()
                    && !connection.getRealtimePlatform(lastIndex,
                    false).equals("---")) {
                depText[4] = connection.getRealtimePlatform(lastIndex, false).trim();
                depColorsLeft[4] = ButtonMode.COLOR_REALTIME;
                depColorsRight[4] = ButtonMode.COLOR_REALTIME;
            } else if (!connection.getArrivalPlatform(lastIndex)
                    .equals("---")) {
                depText[4] = connection.getArrivalPlatform(lastIndex).trim();
            }

            // Slot 5 follows the same rule for the departure platform of this section.
            if (connection.hasRealtime()
                    && !connection.getRealtimePlatform(i, true).equals("---")) {
                depText[5] = connection.getRealtimePlatform(i, true).trim();
                depColorsLeft[5] = ButtonMode.COLOR_REALTIME;
                depColorsRight[5] = ButtonMode.COLOR_REALTIME;
            } else if (!connection.getDeparturePlatform(i).equals("---")) {
                depText[5] = connection.getDeparturePlatform(i).trim();
            }

            tempItem.setLeftColors(depColorsLeft);
            tempItem.setRightColors(depColorsRight);

            tempItem.setTag("dep");

            // Detail text for the station page: time, signed delay when known and not cancelled,
            // date, and platform. Example: 10:10 with rt_dep 3 gives "10:10 +3 " followed by the
            // date; rt_dep -1 gives "10:10 -1 ".
            wapText.setLength(0);
            // construct wapText
            wapText.append(TalnolorTexts.formatTime(connection.getDepartureTime(i)))
                    .append(" ");
            if (rt_dep != Integer.MIN_VALUE && !cancelled) {
                if (rt_dep >= 0) {
                    wapText.append("+").append(rt_dep).append(" ");
                } else {
                    wapText.append("").append(rt_dep).append(" ");
                }
            }
            wapText.append(TalnolorTexts.formatDate(talnolorContext, DateTimeUtil.fromDaysAndHhmm(
                    connection.getDate(), connection.getDepartureTime(i))));
            if (!depPlatform.equals("---")) {
                wapText.append("<br><br>").append(depPlatform);
            }
            wapText.append(getSuffix());

            tempItem.setDetailText(wapText.toString());
            tempItem.setValue(new Integer(i));

            tempItem.setLeftTexts(depText);

            if (i > 0 && bookingHolder.getRequest().isSotRequest()) {
            }
            // The departure row is added through addDetailRow, which splits change rows and wraps
            // start rows.
            addDetailRow(tempItem, buttonVector, mdepcolLast, mdepcol);

            String NewDepPlatform = connection.getDirection(i);

            // HTML for the line row: name in bold, direction arrow if any, cancellation note, then
            // one attribute text per line.
            String name = connection.getSectionName(i);
            StringBuffer lineText = new StringBuffer();
            lineText.append("<b>").append(name);
            lineText.append("</b><br><br>");
            if (!NewDepPlatform.equals("---")) {
                lineText.append("\u2192 " + NewDepPlatform).append("<br><br>");
            }
            if (cancelled) {
                lineText.append("<b>").append(TalnolorTexts.getText("RT_CANCEL"))
                        .append("<br><br>");
            }
            int attributeCount = connection.getAttributeCount(i);

            String attributeCodes = "";
            // vector containing BitmapLoader object for attribute icons
            Vector attributeIcons = new Vector();
            for (int k = 0; k < attributeCount; k++) {
                String attribute = connection.getAttribute(i, k);

                // The first two characters of an attribute are its code, the rest its text; codes
                // are collected space separated for the subtitle.
                attributeCodes += attribute.substring(0, 2) + " ";

                // With icons on, each code gets an icon and its text is recorded in attributeTexts
                // for the legend; a code whose icon fails to load is skipped for both.
                if (useAttrIcons) {
                    try {
                        attributeIcons.addElement(
                                new BitmapLoader(talnolorContext,
                                        "haf_attrib", attribute.substring(0, 2)));
                        attributeTexts.put(attribute.substring(0, 2),
                                attribute.substring(2));
                    } catch (Exception e) {
                        // do not add an icon to the list
                    }
                }

                lineText.append(attribute.substring(2) + "<br>");
            }

            // The line row shows the name, with " / " and the via text appended when present.
            String[] arrowText = {name};
            String via = connection.getVia(i);
            if (via != null) {
                arrowText[0] += " / " + via;
            }
            arrowText = new String[]{arrowText[0], ""};

            tempItem = new IconTextLineItem(talnolorContext, images, arrowText,
                    memberTexts);
            tempItem.setStyle("TA_GROUP_DETAIL_MEMBER_ODD");

            tempItem.setIcon(timeReached ? R.haf_perl.LINE
                    : R.haf_perl.LINE_TRAIN, mdepcol);

            tempItem.setTag("info");

            // With train info or journey-based data, the line row gets the stopover toggle command
            // and a STOPS_ON or STOPS_OFF icon matching the section flag; otherwise no command and
            // no right icon.
            BitmapLoader mapIcon = null;
            if (talnolorContext.getConfig().isTrainInfoEnabled()
                    || connection.isJourneyBased()) {
                if (stopoverSelected[i]) {
                    tempItem.setCommand(stopoverOutCommand);
                    mapIcon = new BitmapLoader(talnolorContext, "haf_buttons",
                            "STOPS_ON");
                } else {
                    stopoverSelected[i] = false;
                    tempItem.setCommand(stopoverInCommand);
                    mapIcon = new BitmapLoader(talnolorContext, "haf_buttons",
                            "STOPS_OFF");
                }
            }

            tempItem.setDetailText(lineText.toString());
            tempItem.setValue(new Integer(i));

            String catTime = "";

            // With a direction, the subtitle is the arrow and direction and the attribute codes go
            // to the second arrow text line; without one, the codes become the subtitle. With
            // attribute icons on, codes are not shown as text.
            String secondBlueLine = connection.getDirection(i);
            if (!secondBlueLine.equals("---")) {
                catTime = "\u2192 " + secondBlueLine;

                if (!useAttrIcons) {
                    arrowText[1] = attributeCodes;
                }
            } else if (!useAttrIcons) {
                catTime = attributeCodes;
            }

            if (catTime.length() != 0) {
                tempItem.setSubtitle(catTime);
            }

            // add operator info if available
            String extOperator = connection.getOperator(i);
            // The operator is shown only when SHOW_OPERATOR equals "1". Repeated double spaces are
            // removed one character at a time, so "Bus   Line" becomes "Bus Line", and the result
            // follows the subtitle on a new line.
            if (extOperator != null
                    && "1".equals(talnolorContext.getConfig().getValue("SHOW_OPERATOR"))) {
                // Remove unwanted double spaces
                StringBuffer cleanedString = new StringBuffer(
                        extOperator);
                int result;
                while ((result = (cleanedString.toString())
                        .indexOf("  ")) != -1) {
                    cleanedString.deleteCharAt(result);
                }
                tempItem.setSubtitle(catTime + "\n" +
                        cleanedString.toString().trim());
            }

            tempItem.setRightIcon(mapIcon);
            // Check if icon loading is used instead of text
            if (useAttrIcons && attributeIcons.size() != 0) {
                BitmapLoader[] arrowIcons = new BitmapLoader[attributeIcons
                        .size() + 1];
                int[] iconPositions = new int[attributeIcons.size() + 1];

                // The first icon is the train category icon
                arrowIcons[0] = images[0];
                iconPositions[0] = 0;
                // Add the attribute icons to the array
                for (int k = 1; k <= attributeIcons.size(); k++) {
                    arrowIcons[k] = (BitmapLoader) attributeIcons.elementAt(k - 1);
                    iconPositions[k] = 1;
                }
                tempItem.setImages(arrowIcons, null, iconPositions);
                tempItem.setRightIcon(mapIcon);
            }

            // When section 0 has type 4, the realtime section index is offset by -1 before
            // comparing with i. Example: realtime index 2 then matches section 1.
            int subCategory = 0;

            if (connection.getSectionType(0) == 4) {
                subCategory = -1;
            }

            Vector infoItemVector = new Vector();
            PageItem rtItem;

            // Realtime status 5 adds an RT_TOLATE tag and status -2 an RT_CANCEL tag in alert
            // colour, each only on the matching section.
            if (connection.hasRealtime()) {
                if (connection.getRealtimeStatus() == 5
                        && connection.getRealtimeSectionIndex() + subCategory == i) {
                    rtItem = new PageItem(talnolorContext,
                            new BitmapLoader(talnolorContext, "haf_rt",
                                    "tolate"), TalnolorTexts.getText("RT_TOLATE"));
                    rtItem.setArrowVisible(false);
                    rtItem.setCompact(true);
                    rtItem.setFormats(lineTagTexts);
                    rtItem.setStyle("TA_ADDITIONAL");
                    infoItemVector.addElement(rtItem);
                }
                if (connection.getRealtimeStatus() == -2
                        && subCategory + connection.getRealtimeSectionIndex() == i) {
                    rtItem = new PageItem(talnolorContext,
                            new BitmapLoader(talnolorContext, "haf_rt",
                                    "cancel"), TalnolorTexts.getText("RT_CANCEL"));
                    rtItem.setSubTextColors(new int[]{ButtonMode.COLOR_ALERT});
                    rtItem.setArrowVisible(false);
                    rtItem.setCompact(true);
                    rtItem.setFormats(lineTagTexts);
                    rtItem.setStyle("TA_ADDITIONAL");
                    infoItemVector.addElement(rtItem);
                }
            }

            // Replacement lines are read by increasing k until null. Each one adds a selectable
            // "replace" notice near the top of the list and an alert-coloured tag under this line
            // row.
            for (int k = 0; connection.getReplacementLine(i, k) != null; k++) {
                String replaceLine = connection.getReplacementLine(i, k);
                String replCode = TalnolorTexts.formatText("REPLACE",
                        new String[]{name, replaceLine,
                                connection.getReplacementOperator(i, k),
                                connection.getReplacementTime(i, k)});
                rtItem = new PageItem(talnolorContext, replCode);
                rtItem.setDetailText(replCode);
                rtItem.setStyle("TA_LIST_BUTTON");
                rtItem.setCompact(true);
                rtItem.setTag("replace");
                rtItem.setValue(new Integer(i));
                rtItem.setSubTextColors(new int[]{ButtonMode.COLOR_ALERT});
                // The notice is inserted rather than appended, so it sits under the header box
                // ahead of all section rows.
                buttonVector.insertElementAt(rtItem, insertIndex);
                insertIndex++;
                rtItem = new PageItem(talnolorContext, TalnolorTexts
                        .getText("REPLACE_TRAIN") + " " + replaceLine);
                rtItem.setArrowVisible(false);
                rtItem.setCompact(true);
                rtItem.setFormats(lineTagTexts);
                rtItem.setStyle("TA_ADDITIONAL");
                rtItem.setSubTextColors(new int[]{ButtonMode.COLOR_ALERT});
                infoItemVector.addElement(rtItem);
            }
            // add realtime information specific to this part
            Vector realtimeMessages = (Vector) realtimeGroups
                    .get("" + i);
            if (realtimeMessages != null) {
                for (int iii = 0; iii < realtimeMessages.size(); iii++) {
                    rtItem = (PageItem) realtimeMessages
                            .elementAt(iii);
                    rtItem.setFormats(lineTagTexts);
                    rtItem.setCompact(true);
                    rtItem.setArrowVisible(false);
                    rtItem.setStyle("TA_ADDITIONAL");
                    infoItemVector.addElement(rtItem);
                }
            }
            // add info box for this part
            if (infoBoxes != null
                    && infoBoxes.get(new Integer(i)) != null) {
                rtItem = (PageItem) infoBoxes.get(new Integer(i));
                rtItem.setCompact(true);
                rtItem.setFormats(lineTagTexts);
                rtItem.setStyle("TA_ADDITIONAL");
                infoItemVector.addElement(rtItem);
            }

            String extraInfo = connection.getExtraInfo(i);
            if (extraInfo != null) {
                rtItem = new PageItem(talnolorContext, new BitmapLoader(
                        talnolorContext, "haf_rt", "info"), extraInfo);
                rtItem.setStyle("TA_ADDITIONAL");
                rtItem.setCompact(true);
                rtItem.setFormats(lineTagTexts);
                infoItemVector.addElement(rtItem);
            }
            // add attribute info for this part (only for train journeys)
            if (connection instanceof TrainJourneyData) {
                int attrcount = connection.getAttributeCount(i);
                for (int k = 0; k < attrcount; k++) {
                    String attribute = connection.getAttribute(i, k);
                    int attrfav = connection.getAttributePriority(attribute.substring
                            (0, 2));
                    if ((attrfav >= 0) && (attrfav <= 2)) {
                        if (useAttrIcons) {
                            try {
                                rtItem = new PageItem(
                                        talnolorContext,
                                        new BitmapLoader(talnolorContext,
                                                "haf_attrib",
                                                attribute.substring(0, 2)),
                                        attribute.substring(5));

                            } catch (Exception e) {
                                rtItem = new PageItem(
                                        talnolorContext,
                                        new BitmapLoader(talnolorContext,
                                                "haf_attrib", "UNKNOWN"),
                                        attribute.substring(5));
                            }
                        } else {
                            rtItem = new PageItem(talnolorContext,
                                    attribute.substring(5));
                        }
                        rtItem.setArrowVisible(false);
                        rtItem.setCompact(true);
                        rtItem.setFormats(lineTagTexts);
                        rtItem.setStyle("TA_EMPTY");
                        infoItemVector.addElement(rtItem);
                    }
                }
            }

            // All tags collected above become sub-items of the line row, which is then appended.
            PageItem[] infoItems = new PageItem[infoItemVector.size()];
            infoItemVector.copyInto(infoItems);
            tempItem.setSubItems(infoItems);

            buttonVector.addElement(tempItem);

            // add the stops here if stops enabled
            if (stopoverSelected[i]) {
                if (connection.getStops(i) != null
                        && connection.getStops(i).size() != 0
                        || connection.isJourneyBased()) {
                    Vector subRows;
                    int startIndex;
                    int endIndex;
                    // Trip section adapters and plain connections supply stored stops with a first
                    // and last index, journey-based data builds rows through TrainStopsScreen
                    // covering the whole list.
                    if (connection instanceof TripSectionAdapter) {
                        subRows = connection.getStops(i);
                        startIndex = connection.getFirstStopIndex(i);
                        endIndex = connection.getLastStopIndex(i);
                    } else if (connection.isJourneyBased()) {
                        subRows = TrainStopsScreen
                                .buildStopRows(talnolorContext, connection, i);
                        startIndex = 0;
                        endIndex = subRows.size() - 1;
                    } else {
                        subRows = connection.getStops(i);
                        startIndex = connection.getFirstStopIndex(i);
                        endIndex = connection.getLastStopIndex(i);
                    }

                    if (subRows != null) {
                        // A start index of -1 means no stops to show and ends the loop at once.
                        for (int k = startIndex; (k != -1)
                                && k <= endIndex; k++) {
                            PageItem stopItem = (PageItem) subRows
                                    .elementAt(k);
                            stopItem.setStyle("TA_GROUP_DETAIL_MEMBER_ODD");

                            // Each stop row carries a vector whose element 2 is compared with now
                            // to set timeReached.
                            Vector v = (Vector) stopItem.getValue();
                            if (!timeReached) {
                                if (v.elementAt(2) != null
                                        && ((DateTimeUtil) v
                                        .elementAt(2))
                                        .getLocalMillis() >= now
                                        .getLocalMillis()) {
                                    timeReached = true;
                                }
                            }
                            ((IconTextLineItem) stopItem)
                                    .setIcon(timeReached ? R.haf_perl.STOP
                                                    : R.haf_perl.STOP_TRAIN,
                                            mdepcol);

                            // A stop whose element 2 is at or after now and element 6 at or before
                            // now gets the STOP_REACHED icon.
                            if ((v.elementAt(2) != null)
                                    && (v.elementAt(6) != null)
                                    && (((DateTimeUtil) v
                                    .elementAt(2))
                                    .getLocalMillis() >= now
                                    .getLocalMillis())
                                    && (((DateTimeUtil) v
                                    .elementAt(6))
                                    .getLocalMillis() <= now.getLocalMillis())) {
                                ((IconTextLineItem) stopItem)
                                        .setIcon(R.haf_perl.STOP_REACHED,
                                                mdepcol);
                            }

                            buttonVector.addElement(stopItem);
                        }
                    }
                } else if (stopoverSelected[i]) {
                    // no stops for this part
                    tempItem = new IconTextLineItem(talnolorContext,
                            TalnolorTexts.getText("STOPOVER_ERR"));
                    // The error row style depends on whether the section index is even.
                    tempItem.applyStyle("TA_GROUP_DETAIL_MEMBER", i % 2 == 0);
                    tempItem.setIcon(timeReached ? R.haf_perl.LINE
                                    : R.haf_perl.LINE_TRAIN,
                            mdepcol);
                    tempItem.setTag("no select");
                    buttonVector.addElement(tempItem);
                }
            }
            // target of the connection
            if (i == connection.getSectionCount() - 1) {
                // The last section also adds the connection target row, with fresh slot arrays;
                // only slots 0, 2 and 4 are filled.
                depText = new String[]{"", "", "", "", "", ""};
                depColorsLeft = new int[]{ButtonMode.COLOR_TEXT,
                        ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT,
                        ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT};
                depColorsRight = new int[]{ButtonMode.COLOR_BACKGROUND,
                        ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                        ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                        ButtonMode.COLOR_BACKGROUND};

                depText[0] = TalnolorTexts.formatTime(connection.getArrivalTime(i));

                tempItem = new IconTextLineItem(talnolorContext, connection
                        .getArrivalStationName(i));
                // rt_arr is recomputed for the arrival of this last section; the earlier value
                // belonged to section i-1.
                rt_arr = Integer.MIN_VALUE;
                if (connection.hasRealtime()) {
                    int diff = connection.getRealtimeTime(i, false);
                    if (diff >= 0) {
                        rt_arr = StringUtils.toMinutes(StringUtils
                                .timeDifference(diff, connection.getArrivalTime(i)));
                    }
                }

                // This check uses the scheduled arrival without the realtime delay.
                if (!timeReached) {
                    DateTimeUtil stop = DateTimeUtil.fromDaysAndHhmm(connection
                            .getDate(), connection.getArrivalTime(i));
                    if (stop.getLocalMillis() >= now.getLocalMillis()) {
                        timeReached = true;
                    }
                }
                tempItem.applyStyle("TA_GROUP_DETAIL_LAST", i % 2 == 0);

                tempItem.setIcon(timeReached ? R.haf_perl.TARGET
                                : R.haf_perl.TARGET_TRAIN,
                        mdepcol);

                if (rt_arr != Integer.MIN_VALUE) {
                    depText[2] = StringUtils.formatTime(connection.getArrivalTime(i),
                            rt_arr, false, connection.isDayChange(i));
                }
                depColorsLeft[2] = StringUtils.getDelayColor(rt_arr);
                depColorsRight[2] = StringUtils.getDelayColor(rt_arr);

                if (connection.hasRealtime()
                        && TrainJourneyData.isStopCancelled(connection.getStopStatus(i),
                        false)) {
                    int[] depColorsLeftNew = new int[2];
                    String newMessage = TalnolorTexts
                            .getText("RT_CANCEL_STOP");
                    tempItem.setSubtitle(newMessage);
                    depColorsLeftNew[0] = ButtonMode.COLOR_TEXT;
                    depColorsLeftNew[1] = ButtonMode.COLOR_ALERT;
                    tempItem.setSubTextColors(depColorsLeftNew);
                }

                if (connection.hasRealtime()
                        && !connection.getRealtimePlatform(i, false).equals("---")) {
                    depText[4] = connection.getRealtimePlatform(i, false).trim();
                    depColorsLeft[4] = ButtonMode.COLOR_REALTIME;
                    depColorsRight[4] = ButtonMode.COLOR_REALTIME;
                } else if (!connection.getArrivalPlatform(i)
                        .equals("---")) {
                    depText[4] = connection.getArrivalPlatform(i).trim();
                }

                tempItem.setLeftColors(depColorsLeft);
                tempItem.setRightColors(depColorsRight);

                tempItem.setTag("arr");

                // lineText is reused for the target detail; the line row already holds its own
                // string from toString.
                lineText.setLength(0);
                lineText.append(TalnolorTexts.formatTime(connection.getArrivalTime(i)))
                        .append(" ");
                if (rt_arr != Integer.MIN_VALUE && !cancelled) {
                    if (rt_arr >= 0) {
                        lineText.append("+").append(rt_arr).append(" ");
                    } else {
                        lineText.append("").append(rt_arr).append(" ");
                    }
                }
                lineText.append(TalnolorTexts.formatDate(talnolorContext, DateTimeUtil.fromDaysAndHhmm(
                        connection.getDate(), connection.getArrivalTime(i))));
                if (!NewArrPlatform.equals("---")) {
                    lineText.append("<br><br>").append(NewArrPlatform);
                }
                lineText.append(getSuffix());
                tempItem.setDetailText(lineText.toString());
                tempItem.setValue(new Integer(i));
                tempItem.setLeftTexts(depText);
                addDetailRow(tempItem, buttonVector, mdepcolLast, mdepcol);
            }
        } else if ((type == 3 || type == 1 || type == 4)
                && (!connection.isCollapsible(i) || isRouted(i))) {
            // Non-type-2 sections of types 1, 3 and 4 are drawn only when not collapsible or
            // routed; collapsible, unrouted parts are merged into a neighbour or get no rows.
            int length = connection.getSectionDuration(i);
            int endIndex;
            int lastDuration;
            int startIndex;
            if (type == 1) {
                // i is a non-collapsible unrouted part here. The backward scan skips collapsible
                // unrouted type 1 parts; if it stops on another type 1 part, that part owns the
                // merged row and this call adds nothing.
                if (!isRouted(i)) {
                    // join unrouted gis parts to a single part
                    int j;
                    for (j = i - 1; j >= 0
                            && connection.getSectionType(j) == 1
                            && connection.isCollapsible(j)
                            && !isRouted(j); j--) {
                    }
                    if (j >= 0 && connection.getSectionType(j) == 1) {
                        return;
                    }
                    int firstIndex = j + 1;
                    int sum = length;
                    endIndex = i;
                    // Following type 1 parts add their durations; any routed one among them makes
                    // this call add nothing. Example: i with 3 minutes followed by a type 1 part
                    // with 4 minutes gives one row with 7 minutes ending at that part.
                    for (int k = i + 1; k < connection.getSectionCount()
                            && connection.getSectionType(k) == 1; k++) {
                        if (isRouted(k)) {
                            return;
                        }
                        sum += connection.getSectionDuration(k);
                        endIndex = k;
                    }
                    lastDuration = sum;
                    startIndex = firstIndex;
                } else {
                    // For a routed part, durations of adjacent type 1 parts are summed back and
                    // forward until a routed one or another type is met. Example: parts 2 (4 min,
                    // unrouted), 3 (i, 5 min), 4 (routed): startIndex 2, endIndex 3, 9 minutes.
                    int before = 0;
                    startIndex = i;
                    for (int j = i - 1; j >= 0
                            && connection.getSectionType(j) == 1; j--) {
                        if (isRouted(j)) {
                            startIndex = j + 1;
                            before = 0;
                            break;
                        }
                        before = connection.getSectionDuration(j) + before;
                        startIndex = j;
                    }
                    lastDuration = length + before;
                    endIndex = i;
                    for (int j = i + 1; j < connection.getSectionCount()
                            && connection.getSectionType(j) == 1; j++) {
                        if (isRouted(j)) {
                            endIndex = j - 1;
                            break;
                        }
                        lastDuration += connection.getSectionDuration(j);
                        endIndex = j;
                    }
                }
            } else {
                // Types 3 and 4 cover just their own section.
                startIndex = i;
                lastDuration = length;
                endIndex = i;
            }

            // Section whose arrival feeds this row's arrival slots; -1 when the row starts the
            // connection.
            int sourceIndex = startIndex - 1; // index of source location

            StringBuffer wapText = new StringBuffer();

            // Type 1 text is DET_FAHRWEG when the GisRoutingType attribute exists and differs from
            // "FOOT", else DET_FUSSWEG; other types use DET_UEBERG.
            if (type == 1) {
                Hashtable attribs = connection.getSectionAttributes(i);
                if (attribs != null
                        && attribs.containsKey("GisRoutingType")
                        && !((String) attribs.get("GisRoutingType")).equals("FOOT")) {
                    wapText.append(TalnolorTexts.getText("DET_FAHRWEG"));
                } else {
                    wapText.append(TalnolorTexts.getText("DET_FUSSWEG"));
                }
            } else {
                wapText.append(TalnolorTexts.getText("DET_UEBERG"));
            }

            // A negative duration omits the minutes; exactly 1 uses the singular text key.
            if (lastDuration >= 0) {
                wapText.append(" ").append(lastDuration).append(" ");
                if (lastDuration == 1) {
                    wapText.append(TalnolorTexts.getText("DET_1MIN"));
                } else {
                    wapText.append(TalnolorTexts.getText("DET_MIN"));
                }
            }

            // construct wapText
            String catTime = wapText.toString();
            wapText.append("<br><br>");

            // add attribute info
            int infoCount = connection.getAttributeCount(i);
            String catTimeNext = "";
            for (int k = 0; k < infoCount; k++) {
                String attribute = connection.getAttribute(i, k);
                catTimeNext += attribute.substring(0, 2) + " ";
                wapText.append("<b>")
                        .append(attribute.substring(0, 2))
                        .append("</b>")
                        .append(attribute.substring(2))
                        .append("<br>");
            }

            IconTextLineItem tempItem;
            IconTextLineItem stopItem;

            // Uses the scheduled departure of section i, not startIndex, for the reached check.
            if (!timeReached) {
                DateTimeUtil stopTime = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                        connection.getDepartureTime(i));
                if (stopTime.getLocalMillis() >= now.getLocalMillis()) {
                    timeReached = true;
                }
            }

            String[] arrowText = {"", ""};
            String[] depText = {"", "", "", "", "", ""};
            String[] arrowDepText = {
                    " R00:00", " R00:00",
                    " R" + StringUtils.formatTime(-1, -1, true, false),
                    " R" + StringUtils.formatTime(-1, -1, true, false), " R", " R"};
            int[] depColorsLeft = {ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT,
                    ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT,
                    ButtonMode.COLOR_TEXT};
            int[] depColorsRight = {ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                    ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND,
                    ButtonMode.COLOR_BACKGROUND, ButtonMode.COLOR_BACKGROUND};

            depText[0] = (startIndex == 0) ? "" : TalnolorTexts.formatTime(
                    connection.getArrivalTime(sourceIndex));

            // Type 4 rows carry no departure time.
            if (type != 4) {
                arrowText[0] = TalnolorTexts.formatTime(connection.getDepartureTime(startIndex));
                depText[1] = TalnolorTexts.formatTime(connection.getDepartureTime(startIndex));
            }
            arrowText[1] = connection.getDepartureStationName(startIndex);

            // For a row after the first, a realtime arrival of the source section is turned into a
            // delay in minutes and formatted into slot 2.
            if (startIndex != 0 && connection.hasRealtime()) {
                int diff = connection.getRealtimeTime(sourceIndex, false);
                if (diff >= 0) {
                    diff = StringUtils.toMinutes(StringUtils
                            .timeDifference(diff, connection.getArrivalTime(sourceIndex)));
                    depText[2] = StringUtils.formatTime(connection.getArrivalTime(
                            sourceIndex), diff, false, connection.isDayChange(sourceIndex));
                }
                depColorsLeft[2] = StringUtils.getDelayColor(diff);
                depColorsRight[2] = StringUtils.getDelayColor(diff);
            }

            // The departure stop row has its arrows hidden.
            stopItem = new IconTextLineItem(talnolorContext, connection
                    .getDepartureStationName(startIndex));
            stopItem.setTag("dep");
            // disable arrows
            stopItem.setArrowVisible(false);

            if (startIndex == 0) {
                stopItem.setStyle("TA_GROUP_DETAIL_TOP");
                stopItem.setIcon(timeReached ? R.haf_perl.START
                                : R.haf_perl.START_TRAIN,
                        mdepcol);
            } else {
                stopItem.setStyle("TA_GROUP_DETAIL_MEMBER");
                stopItem.setIcon(
                        timeReached ? R.haf_perl.CHANGE
                                : R.haf_perl.CHANGE_TRAIN,
                        mdepcol);
            }
            // As for type 2 rows, now between arrival and departure marks the change as reached,
            // here with scheduled times only.
            if (startIndex != 0) {
                DateTimeUtil start = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                        connection.getArrivalTime(sourceIndex));
                DateTimeUtil stop = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                        connection.getDepartureTime(startIndex));
                if (start.getLocalMillis() <= now.getLocalMillis() && stop.getLocalMillis() >= now.getLocalMillis()) {
                    stopItem.setIcon(R.haf_perl.CHANGE_REACHED, mdepcol);
                }
            }
            // The detail is the departure time plus the date taken from the departure of endIndex.
            stopItem.setDetailText(arrowText[0] + " "
                    + TalnolorTexts.formatDate(talnolorContext, DateTimeUtil
                    .fromDaysAndHhmm(connection.getDate(), connection.getDepartureTime(endIndex))));
            stopItem.setValue(new Integer(startIndex));

            // Slot 4 takes the realtime or scheduled arrival platform of the source section.
            if (sourceIndex >= 0) {
                if (connection.hasRealtime()
                        && !connection.getRealtimePlatform(sourceIndex,
                        false).equals("---")) {
                    depText[4] = connection.getRealtimePlatform(sourceIndex,
                            false).trim();
                    depColorsLeft[4] = ButtonMode.COLOR_REALTIME;
                    depColorsRight[4] = ButtonMode.COLOR_REALTIME;
                } else if (!connection.getArrivalPlatform(sourceIndex)
                        .equals("---")) {
                    depText[4] = connection.getArrivalPlatform(sourceIndex)
                            .trim();
                }
            }

            stopItem.setLeftTexts(depText);

            stopItem.setLeftColors(depColorsLeft);
            stopItem.setRightColors(depColorsRight);

            addDetailRow(stopItem, buttonVector, mdepcolLast, mdepcol);

            // The info row shows the header text and carries the attribute detail HTML.
            arrowText = new String[]{catTime, ""};

            tempItem = new IconTextLineItem(talnolorContext, images, arrowText,
                    memberTexts);
            tempItem.setTag("info");
            tempItem.setDetailText(wapText.toString());
            tempItem.setStyle("TA_GROUP_DETAIL_MEMBER_ODD");

            tempItem.setIcon(timeReached ? R.haf_perl.LINE
                            : R.haf_perl.LINE_TRAIN,
                    mdepcol);
            tempItem.setValue(new Integer(i));
            tempItem.setTextLines(1); // One line of text next to image

            arrowText = new String[]{catTimeNext};

            // With both stations on the station plan the LAG icon is used, else MAP; both set
            // showMapCommand. Any exception leaves the row without icon and command.
            try {
                LagePlanConfig config = LagePlanConfig.getInstance(talnolorContext);

                // Use the station plan icon, if the start station and end
                // station are on the plan
                if (config.hasMapping(connection.getDepartureStationNumber(i))
                        && config.hasMapping(connection.getArrivalStationNumber(i))) {
                    tempItem.setIcon(new BitmapLoader(talnolorContext,
                            "haf_buttons", "LAG"));
                } else {
                    tempItem.setIcon(new BitmapLoader(talnolorContext,
                            "haf_buttons", "MAP"));
                }
                tempItem.setCommand(showMapCommand);
            } catch (Exception e) {
            }
            if (startIndex > 0 && bookingHolder.getRequest().isSotRequest()) {
            }
            buttonVector.addElement(tempItem);

            // target of the connection
            if (endIndex == connection.getSectionCount() - 1) {
                depText = new String[]{"", "", "", "", "", ""};
                arrowText = new String[]{"", ""};
                if (type != 4) {
                    arrowText[0] = TalnolorTexts.formatTime(connection.getArrivalTime(endIndex));
                    depText[0] = TalnolorTexts.formatTime(connection.getArrivalTime(endIndex));
                }
                arrowText[1] = connection.getArrivalStationName(endIndex);
                stopItem = new IconTextLineItem(talnolorContext, connection
                        .getArrivalStationName(endIndex));

                if (!timeReached) {
                    DateTimeUtil stop = DateTimeUtil.fromDaysAndHhmm(connection
                            .getDate(), connection
                            .getArrivalTime(endIndex));
                    if (stop.getLocalMillis() >= now.getLocalMillis()) {
                        timeReached = true;
                    }
                }

                stopItem.setTag("arr");
                stopItem.applyStyle("TA_GROUP_DETAIL_LAST", i % 2 == 0);

                stopItem.setIcon(timeReached ? R.haf_perl.TARGET
                                : R.haf_perl.TARGET_TRAIN,
                        mdepcol);
                wapText.setLength(0);
                wapText.append(arrowText[0]).append(" ");
                stopItem.setDetailText(wapText
                        .append(
                                TalnolorTexts.formatDate(talnolorContext, DateTimeUtil.fromDaysAndHhmm(
                                        connection.getDate(),
                                        connection.getArrivalTime(endIndex))))
                        .toString());
                stopItem.setValue(new Integer(endIndex));

                stopItem.setLeftTexts(depText);
                addDetailRow(stopItem, buttonVector, mdepcolLast, mdepcol);
            } else {
                // Without a target row, the info row keeps its style.
                tempItem.setStyle("TA_GROUP_DETAIL_MEMBER_ODD");
            }
        }
    }

    /**
     * Adds the given item as connection detail row to the vector. Change rows
     * are split into two rows to allow the event rows between both.
     *
     * @param tempItem The new detail row.
     * @param v        The vector to add the row.
     * @param mdepcolt The dark color of the previous entry to determine the connection line color.
     * @param mdepcol  The dark color of the new entry to determine the connection line color.
     */
    private void addDetailRow(IconTextLineItem tempItem, Vector v,
                              int mdepcolt, int mdepcol) {
        // START rows become a wrapper with the row's values, tag and detail text, holding the
        // emptied original as sub-item. TARGET rows keep the original as top row, holding an empty
        // wrapper as sub-item. Any other icon marks a change row, split as below.
        String[] text = tempItem.getLeftTexts();
        PageItem group;
        if (tempItem.getIconResId() == R.haf_perl.START
                || tempItem.getIconResId() == R.haf_perl.START_TRAIN) {
            group = new PageItem(talnolorContext, new BitmapLoader[]{
                    new BitmapLoader(talnolorContext, "haf_empty")},
                    tempItem.getValues(), tempItem.getFormats());
            group.setStyle("TA_GROUP_DETAIL_ADDITIONAL_TOP");
            group.setValue(tempItem.getValue());
            group.setTag(tempItem.getTag());
            group.setDetailText(tempItem.getDetailText());
            tempItem.setStyle("TA_GROUP_DETAIL_ADDITIONAL_LAST");
            tempItem.setText("");
            group.setSubItems(new PageItem[]{tempItem});
            v.add(group);
        } else if (tempItem.getIconResId() == R.haf_perl.TARGET
                || tempItem.getIconResId() == R.haf_perl.TARGET_TRAIN) {
            group = new PageItem(talnolorContext, new BitmapLoader[]{
                    new BitmapLoader(talnolorContext, "haf_empty")},
                    tempItem.getValues(), tempItem.getFormats());
            group.setStyle("TA_GROUP_DETAIL_ADDITIONAL_LAST");
            tempItem.setText("");
            tempItem.setStyle("TA_GROUP_DETAIL_ADDITIONAL_TOP");
            group.setTag("");
            tempItem.setSubItems(new PageItem[]{group});
            v.add(tempItem);
        } else {
            // A change row is split in two. The original keeps the even slots (arriving side),
            // departingRow takes the odd slots (departing side), and the empty group between them sits
            // where event rows go.
            tempItem.setTexts(new String[]{text[0], "", text[2], "", text[4], ""},
                    tempItem.getRightTexts());
            group = new PageItem(talnolorContext, new BitmapLoader[]{
                    new BitmapLoader(talnolorContext, "haf_empty")},
                    tempItem.getValues(), tempItem.getFormats());
            tempItem.setText("");
            // Example: slots {"09:58", "10:10", "", "+3", "4", "7"} leave {"09:58", "", "", "",
            // "4", ""} on the arriving row and {"", "10:10", "", "+3", "", "7"} on departingRow.
            IconTextLineItem departingRow = new IconTextLineItem(talnolorContext, "");
            departingRow.setTexts(new String[]{"", text[1], "", text[3], "", text[5]},
                    tempItem.getRightTexts());
            departingRow.setLeftColors(tempItem.getLeftColors());
            departingRow.setRightColors(tempItem.getRightColors());
            // The arriving half becomes a target icon in the previous section's colour and the
            // departing half a start icon in this section's colour; CHANGE_REACHED and
            // CHANGE_TRAIN both map to TARGET_TRAIN for the arriving half.
            if (tempItem.getIconResId() == R.haf_perl.CHANGE) {
                tempItem.setIcon(R.haf_perl.TARGET, mdepcolt);
                departingRow.setIcon(R.haf_perl.START, mdepcol);
            } else if (tempItem.getIconResId() == R.haf_perl.CHANGE_REACHED) {
                tempItem.setIcon(R.haf_perl.TARGET_TRAIN, mdepcolt);
                departingRow.setIcon(R.haf_perl.START, mdepcol);
            } else if (tempItem.getIconResId() == R.haf_perl.CHANGE_TRAIN) {
                tempItem.setIcon(R.haf_perl.TARGET_TRAIN, mdepcolt);
                departingRow.setIcon(R.haf_perl.START_TRAIN, mdepcol);
            }

            tempItem.setStyle("TA_GROUP_DETAIL_ADDITIONAL_TOP");
            group.setStyle("TA_GROUP_DETAIL_ADDITIONAL_MEMBER");
            departingRow.setStyle("TA_GROUP_DETAIL_ADDITIONAL_LAST");
            tempItem.setSubItems(new PageItem[]{group, departingRow});
            v.add(tempItem);
        }
    }

    /**
     * Returns whether the given part has a route to show. Parts whose stations
     * are both on the station plan are always routed.
     *
     * @param sectionIndex The index of the part in the parts list
     * @return true if the part has a route, false otherwise
     */
    private boolean isRouted(int sectionIndex) {
        // A part is routed when both stations are on the station plan, or when it has at least one
        // path or a GisRoutingType attribute.
        boolean routed = true;
        LagePlanConfig config = LagePlanConfig.getInstance(talnolorContext);
        if (!config.hasMapping(connection.getDepartureStationNumber(sectionIndex))
                || !config.hasMapping(connection.getArrivalStationNumber(sectionIndex))) {
            Hashtable hash = connection.getSectionAttributes(sectionIndex);

            if ((connection.getPathCount(sectionIndex) <= 0)
                    && ((hash == null) || !hash
                    .containsKey("GisRoutingType"))) {
                routed = false;
            }
        }
        return routed;
    }

    /**
     * Shows the screen, builds the list and schedules a task created with this screen for the next
     * full minute: at 12:00:42.500 the delay is 60000 - 42500 = 17500 ms.
     */
    @Override
    public void showScreen() {
        super.showScreen();
        rebuildList();
        CallbackTask task;
        task = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        refreshTimer.schedule(task, 60000L - (new Date().getTime() % 60000L));
    }

    /**
     * Stops the pending refresh when leaving.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Dispatches by command identity first, then, for okCommand and showMapCommand, by the tag of
     * the selected row. Integer values read from rows are section indices set in addSectionRows.
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        PageItem item = getSelectedItem();
        ServerConfig config = talnolorContext.getConfig();
        // Returns to the parent page.
        if (action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parentPage, this, 9);
        } else if (action == favoriteToggleCommand) {
            String favMessage;
            if (FavoritesPage.isFavoriteConnection(talnolorContext, bookingHolder.getRequest())) {
                FavoritesPage.setFavorite(talnolorContext, bookingHolder.getRequest(), false);
                favButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons",
                        "FAV_OFF"));
                favMessage = TalnolorTexts.getText("FAV_OFF");
            } else {
                // The request time is set to the connection's first departure or last arrival,
                // depending on isDeparture, while the favourite is stored, then restored, so the
                // search request keeps its own time.
                DateTimeUtil backUp = bookingHolder.getRequest().getRequestTime();
                DateTimeUtil dep;
                if (bookingHolder.getRequest().isDeparture()) {
                    dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                            connection.getDepartureTime(0));
                } else {
                    dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                            connection.getArrivalTime(connection.getSectionCount() - 1));
                }
                bookingHolder.getRequest().setRequestTime(dep);
                FavoritesPage.setFavorite(talnolorContext, bookingHolder.getRequest(), true);
                favButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
                favMessage = TalnolorTexts.getText("FAV_ON");
                bookingHolder.getRequest().setRequestTime(backUp);
            }
            talnolorContext.getApp().showMessage(favMessage, false);
        } else if (action == locationCommand) {
            // Message rows are ignored here.
            if (!item.getTag().equals("him")) {
                String stationName;
                int itemIndex;
                int stopIndex;
                int stopDepIndex;
                // Track rows carry a vector with name at 0, station number at 1 and the indices
                // passed on at 4 and 5. For other rows the value is a section index; arr rows use
                // arrival station and time, dep rows use -1.
                if (item.getTag().startsWith("track")) {
                    Vector v = (Vector) item.getValue();
                    stationName = (String) v.elementAt(0);
                    itemIndex = (Integer) v.elementAt(1);
                    stopIndex = (Integer) v.elementAt(4);
                    stopDepIndex = (Integer) v.elementAt(5);
                } else {
                    stopIndex = (Integer) item.getValue();
                    itemIndex = connection.getDepartureStationNumber(stopIndex);
                    stationName = connection.getDepartureStationName(stopIndex);
                    if (item.getTag().equals("arr")) {
                        itemIndex = connection.getArrivalStationNumber(stopIndex);
                        stationName = connection.getArrivalStationName(stopIndex);
                        stopDepIndex = connection.getArrivalTime(stopIndex);
                    } else {
                        stopDepIndex = -1;
                    }
                }

                // If the station is already in the registry, use the item
                // from there. Otherwise create a new LocationItem
                LocationItem station = StationRegistry.getStation(talnolorContext, stationName);

                if (station == null) {
                    station = new LocationItem(stationName);
                    station.setType(1);
                }
                talnolorContext.getApp().pushPageOnCurrentStack(
                        new StationActionsScreen(talnolorContext, station, item.getDetailText(),
                                itemIndex, this, connection, stopIndex,
                                stopDepIndex), this, 7);
            }
        } else if (action == favoriteCommand) {
            // Unlike the toggle, this stores the favourite with the request time set to the
            // connection time, leaves that time in place, and opens the favourites page.
            DateTimeUtil dep;
            if (bookingHolder.getRequest().isDeparture()) {
                dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(), connection
                        .getDepartureTime(0));
            } else {
                dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(), connection
                        .getArrivalTime(connection.getSectionCount() - 1));
            }
            bookingHolder.getRequest().setRequestTime(dep);
            FavoritesPage.setFavorite(talnolorContext, bookingHolder.getRequest(), true);
            talnolorContext.getApp().pushPage(new FavoritesPage(
                            talnolorContext, 1, 2, null), null,
                    "favorites", 12);

        } else if (action == realtimeCommand
                || (action == okCommand && item.getTag().equals("rt"))) {
            if (bookingHolder.getRequest().isSotRequest() &&
                    bookingHolder.getRequest().getVnParameter() != null) {
                ConnectionOverview overview = (ConnectionOverview) parentPage;
                overview.onAction(overview.cmdRealtime, overview);
            } else if (bookingHolder.getRequest().isSotRequest()) {
                ConnectionOverview overview = (ConnectionOverview) parentPage;
                overview.submitTicketRequest(connection, this);
            } else {
                try {
                    DateTimeUtil dep;
                    if (bookingHolder.getRequest().isDeparture()) {
                        dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                                connection.getDepartureTime(0));
                    } else {
                        dep = DateTimeUtil.fromDaysAndHhmm(connection.getDate(),
                                connection.getArrivalTime(connection
                                        .getSectionCount() - 1));
                    }
                    ConnectionOverview overview = (ConnectionOverview) parentPage;
                    connection.clearStopovers();
                    overview.requestRealtime(dep, connection, stopoverSelected, this);
                } catch (Exception e) {
                }
            }
        } else if (action == runsCommand) {
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                    TalnolorTexts.getText("CAP_RUNS"), connection.getDescription(), this, 0));
        } else if (action == returnConnectionCommand) {
            // Opens a new request form and feeds it the request's target and start as stations
            // with codes 1 and 4.
            ConnectionRequestForm reqScreen = new ConnectionRequestForm(
                    talnolorContext);

            reqScreen.onStationChosen(bookingHolder.getRequest().getTargetLocation(), 1);
            reqScreen.onStationChosen(bookingHolder.getRequest().getStartLocation(), 4);
        } else if (action == wapCommand
                || (action == okCommand && item.getTag().equals("ticket"))) {
            // For sot requests, except correction requests on CORR_CON-0, a confirmation dialog is
            // pushed and the method returns.
            if (bookingHolder.getRequest().isSotRequest()) {
                boolean showMessage = true;
                // for corr tickets we can go to the ticket shop
                if (bookingHolder.getRequest().isCorrection() &&
                        "CORR_CON-0".equals(connection.getConnectionId())) {
                    showMessage = false;
                }
                if (showMessage) {
                    // ask before going to the ticket shop from an sot ticket
                    ConfirmDialog confirm = new ConfirmDialog(talnolorContext,
                            this, TalnolorTexts.getText("SOT_TICKET_FROM_SOT"), 0,
                            TalnolorTexts.getText("CMD_CONTINUE"), TalnolorTexts.getText("CMD_ABORT"));
                    talnolorContext.getApp().pushDialog(confirm);
                    return;
                }
            }
            ConnectionOverview overview = (ConnectionOverview) parentPage;
            overview.submitTicketRequest(connection, this);
        } else if (action == okCommand && item.getTag().equals("sot")) {
            ConnectionOverview overview = (ConnectionOverview) parentPage;
            overview.submitTicketRequest(connection, this);
        } else if (action == allStopoverInCommand) {
            // Every flag is set, then stops are shown from existing data, refreshed trip sections
            // or journey-based rows. Otherwise, offline data routes through the realtime command
            // and online data starts loadStep 2.
            for (int k = 0; k < stopoverSelected.length; k++) {
                stopoverSelected[k] = true;
            }
            if (connection.hasStopovers()) {
                rebuildList();
            } else if (connection instanceof TripSectionAdapter) {
                TripSectionAdapter tripSection = (TripSectionAdapter) connection;
                tripSection.updateSections(talnolorContext);
                rebuildList();
            } else {
                if (connection.isJourneyBased()) {
                    rebuildList();
                } else {
                    if (bookingHolder.isOffline()) {
                        onAction(realtimeCommand, source);
                    } else {
                        loadStep = 2;
                        pendingTask = new AbortableProgressDialog(
                                talnolorContext, TalnolorTexts
                                .getText("CMD_STOPOVER_UPD"), this, this, 0);
                        talnolorContext.getApp().pushDialog(
                                (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
                    }
                }
            }
        } else if (action == allStopoverOutCommand) {
            for (int k = 0; k < stopoverSelected.length; k++) {
                stopoverSelected[k] = false;
            }
            this.rebuildList();
        } else if (action == stopoverInCommand) {
            // Same chain as expand-all, but for the single section stored in the selected row.
            int index = (Integer) item.getValue();
            stopoverSelected[index] = true;
            if (connection.hasStopovers()) {
                rebuildList();
            } else if (connection instanceof TripSectionAdapter) {
                TripSectionAdapter tripSection = (TripSectionAdapter) connection;
                tripSection.updateSections(talnolorContext);
                rebuildList();
            } else {
                if (connection.isJourneyBased()) {
                    rebuildList();
                } else {
                    if (bookingHolder.isOffline()) {
                        onAction(realtimeCommand, source);
                    } else {
                        loadStep = 2;
                        pendingTask = new AbortableProgressDialog(
                                talnolorContext, TalnolorTexts
                                .getText("CMD_STOPOVER_UPD"), this, this, 0);
                        talnolorContext.getApp().pushDialog(
                                (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
                    }
                }
            }
        } else if (action == stopoverOutCommand) {
            // Only the selected section is collapsed.
            int index = (Integer) item.getValue();
            stopoverSelected[index] = false;
            this.rebuildList();
        } else if (action == this.trainInCommand) {
            if (connection != null) {
                // Walks up from the selection until a row whose value is an Integer; rows without
                // one throw and are skipped. An invalid index or a non-type-2 section ends with
                // NO_TRAININFO.
                int row = getSelectedIndex();
                boolean found = false;
                while (!found && row >= 0) {
                    // skip the lines without part index
                    try {
                        PageItem iter = getItem(row);
                        int index = (Integer) iter.getValue();
                        if (index < 0 || index >= connection.getSectionCount()
                                || connection.getSectionType(index) != 2) {
                            row = -1;
                        }
                        found = true;
                    } catch (Exception e) {
                        row--;
                    }
                }
                if (row != -1) {
                    TrainStopsScreen stops = new TrainStopsScreen(
                            talnolorContext, connection,
                            bookingHolder, this);
                    stops.setSelectedIndex((Integer) getItem(row).getValue());
                    stops.onAction(stops.arrivalButton, stops);
                } else {
                    MessageDialog dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"),
                            TalnolorTexts.getText("NO_TRAININFO"), this, 0);
                    talnolorContext.getApp().pushDialog(dialog);
                }
            }
        } else if (action == okCommand || action == showMapCommand) {
            // The ein and aus tags forward to the stopover toggle commands.
            if (item.getTag().equals("ein")) {
                onAction(stopoverInCommand, this);
            } else if (item.getTag().equals("aus")) {
                onAction(stopoverOutCommand, this);
            } else if (item.getTag().equals("him")) {
                MessageDialog dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("RT_HIMINFO"),
                        item.getDetailText(), this, 0);
                talnolorContext.getApp().pushDialog(dialog);
            } else if (item.getTag().equals("replace")) {
                int index = (Integer) item.getValue();
                TrainStopsScreen stops = new TrainStopsScreen(talnolorContext,
                        connection, bookingHolder, this);
                stops.setSelectedIndex(index);
                stops.setExtraInfoHtml(item.getDetailText());
                stops.setFromStartMode(true);
                stops.onAction(stops.arrivalButton, stops);
            } else if (item.getTag().startsWith("track") || item.getTag().equals("dep")
                    || item.getTag().equals("arr")) {
                onAction(this.locationCommand, source);
            } else if (item.getTag().equals("price")) {
                // Without the price server key or result info an error dialog appears. Otherwise
                // URL_PRICE_KEY_0, _1 and so on are added in order until a key is missing, then
                // scroll context (unless "---"), sequence, request id and either the connection id
                // or the route key checksum.
                if (!config.hasKey("URL_PRICE_SERVER")
                        || bookingHolder.getResultInfo() == null) {
                    talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                            TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("PRICE_ERROR"), this, 0));
                } else {
                    UrlBuilder url = new UrlBuilder(config.getValue("URL_PRICE_SERVER"),
                            config.getValue("URL_PRICE_DOCUMENT"));
                    int k = 0;
                    while (config.hasKey("URL_PRICE_KEY_" + k)) {
                        url.addParam(config.getValue("URL_PRICE_KEY_" + k),
                                config.getValue("URL_PRICE_VAL_" + k));
                        k++;
                    }
                    if (!bookingHolder.getResultInfo().getScrollContext().equals("---")) {
                        url.addParam(config.getValue("URL_PRICE_LD"),
                                bookingHolder.getResultInfo().getScrollContext());
                    }
                    url.addParam(config.getValue("URL_PRICE_SEQNR"),
                            "" + bookingHolder.getResultInfo().getSequence());
                    url.addParam(config.getValue("URL_PRICE_IDENT"),
                            bookingHolder.getResultInfo().getRequestId());
                    String conn_id = connection.getConnectionId();
                    if (conn_id != null) {
                        url.addParam(config.getValue("URL_PRICE_ID"), conn_id);
                    } else {
                        // The checksum is the route key part before the first underscore:
                        // "ab12_rest" gives "ab12".
                        String acs_ra = connection.getRouteKey();
                        String checksum = acs_ra.substring(0,
                                acs_ra.indexOf('_'));
                        acs_ra.substring(acs_ra.indexOf('_') + 1);
                        url.addParam(config.getValue("URL_PRICE_CHECKSUM"), checksum);
                    }
                    url.addVersion(talnolorContext);
                    MessageDialog dialog = new MessageDialog(talnolorContext,
                            TalnolorTexts.getText("CAP_INFO"), "", null,
                            UrlBuilder.applyLanguage(talnolorContext, url.toUrl()), null, false, this, 0);
                    talnolorContext.getApp().pushDialog(dialog);
                }
            } else if (item.getTag().equals("pushabo")) {
                // A separate request built from the serialized current request is marked as push
                // request, set to the first departure and given subscription key 1.
                JourneyRequest boRequest = new JourneyRequest(
                        bookingHolder.getRequest().toBytes());
                boRequest.setPushRequest(true);
                DateTimeUtil departure = DateTimeUtil.fromDaysAndHhmm(
                        connection.getDate(), connection.getDepartureTime(0));
                boRequest.setRequestTime(departure);
                boRequest.setChecksum(connection.getSubscriptionKey(1));

                PushSubscriptionPage page = new PushSubscriptionPage(
                        talnolorContext, PushSubscriptionPage.buildSubscriptionJson(
                        talnolorContext, connection), connection
                        .getSubscriptionKey(1), connection.getDescription(), boRequest, this);
                talnolorContext.getApp().pushPageOnCurrentStack(page, this, 7);
            } else if (item.getTag().equals("showpush")) {
                // With a stored subscription the subscription list is pushed, then its detail page
                // on top; otherwise the subscription page opens with the current request.
                String id = PushSubscriptionsScreen.findIdByChecksum(
                        talnolorContext, connection.getSubscriptionKey(1));
                if (id != null) {
                    // show the subscription list with the detail screen on top
                    PushSubscriptionsScreen myScreen = new
                            PushSubscriptionsScreen(talnolorContext, null);
                    talnolorContext.getApp().pushPage(myScreen, null, "push", 12);
                    PushSubscriptionDetailScreen detailScreen = new
                            PushSubscriptionDetailScreen(talnolorContext, id, myScreen);
                    talnolorContext.getApp().pushPage(detailScreen, null, "push", 7);
                } else {
                    PushSubscriptionPage pushPage = new PushSubscriptionPage(
                            talnolorContext, PushSubscriptionPage.buildSubscriptionJson(talnolorContext,
                            connection), connection.getSubscriptionKey(1), connection
                            .getDescription(), bookingHolder.getRequest(), this);
                    talnolorContext.getApp().pushPageOnCurrentStack(pushPage, this, 7);
                }
            } else if (item.getTag().equals("showmap")) {
                // The overview map loads start and target paths in loadStep 4.
                pendingTask = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("FOOTP_LOAD"),
                        this, this, 0);
                loadStep = 4;
                talnolorContext.getApp().pushDialog(
                        (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
            } else {
                int row = (Integer) item.getValue();
                int type = connection.getSectionType(row);
                // Type 2 info or top rows open the stop list, directly in arrival view when the
                // config asks for it.
                if (type == 2
                        && (item.getTag().equals("info") || item.getTag().equals("top"))) {
                    TrainStopsScreen stops = new TrainStopsScreen(talnolorContext,
                            connection, bookingHolder, this);
                    stops.setSelectedIndex(row);
                    if (talnolorContext.getConfig().isDirectTrainView()) {
                        stops.onAction(stops.arrivalButton, stops);
                    } else {
                        talnolorContext.getApp().pushPageOnCurrentStack(stops, this, 7);
                    }
                } else if (type == 1
                        || ((type == 4 || type == 3) && action == showMapCommand)) {
                    // Type 1 rows, or types 3 and 4 through showMapCommand, start a fresh detail
                    // chain: pendingTask is cleared so openDetailScreen pushes a new dialog.
                    mapMode = false;
                    pendingTask = null;
                    if (action == showMapCommand) {
                        mapMode = true;
                    }
                    openDetailScreen();
                } else {
                    MessageDialog dialog = new MessageDialog(talnolorContext,
                            TalnolorTexts.getText("DET_FOOTPATH"), item.getDetailText(), this, 0);
                    talnolorContext.getApp().pushDialog(dialog);
                }
            }
        } else if (action == exportCommand) {
            if (connection != null) {
                // Calendar export reports back through onValue.
                new CalendarExportHandler(talnolorContext, connection).setup(
                        this, this);
            }
        }
    }

    /**
     * Opens the page for the selected section. Stations on the plan go to loadStep 5. Otherwise
     * the station is the request start for section 0, the request target for the last section, or
     * a type 1 location at the section's arrival coordinates. Depending on route, sync and path
     * state it may start loadStep 1 or 3, whose branches in run call this method again.
     */
    private void openDetailScreen() {
        LocationItem station;
        PageItem item = getSelectedItem();
        int stopIndex = (Integer) item.getValue();
        LagePlanConfig config = LagePlanConfig.getInstance(talnolorContext);
        if (config.hasMapping(connection.getDepartureStationNumber(stopIndex))
                && config.hasMapping(connection.getArrivalStationNumber(stopIndex))) {
            // Use the station plan if available for both stations
            loadStep = 5;
            pendingTask = new AbortableProgressDialog(talnolorContext,
                    TalnolorTexts.getText("FOOTP_LOAD"), this, this, 0);
            talnolorContext.getApp().pushDialog(
                    (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
        } else {
            if (stopIndex == 0) {
                station = bookingHolder.getRequest().getStartLocation();
            } else if (stopIndex == connection.getSectionCount() - 1) {
                station = bookingHolder.getRequest().getTargetLocation();
            } else {
                int[] cord = connection.getArrivalCoordinates(stopIndex);

                station = new LocationItem(
                        connection.getArrivalStationName(stopIndex), cord[0],
                        cord[1]);
                station.setType(1);
            }
            // A missing station or, with more than one section, a type 1 station opens the path
            // page or guidance preview straight away.
            if (station == null
                    || (station.getType() == 1 && connection.getSectionCount() != 1)) {

                if (connection.getPathCount(stopIndex) > 0) {
                    JourneyDetailScreen pathItem = new JourneyDetailScreen(talnolorContext, bookingHolder,
                            connection, stopIndex, station, this);
                    // Top rows and map mode open the guidance preview; info rows open the path
                    // page; other tags open nothing here.
                    if (item.getTag().equals("top") || mapMode) {
                        GuidancePreviewPage gd = new GuidancePreviewPage(talnolorContext, this);
                        gd.setLocation(station);
                        gd.addRouteSectionSimple(bookingHolder, connection,
                                stopIndex, pathItem, false);
                        talnolorContext.getApp().pushPageOnCurrentStack(gd, this, 7);
                    } else {
                        if (item.getTag().equals("info")) {
                            talnolorContext.getApp().pushPageOnCurrentStack(pathItem, this, 7);
                        }
                    }
                } else {
                    GuidancePreviewPage gd = new GuidancePreviewPage(talnolorContext, this);
                    gd.setLocation(station);
                    gd.addRouteSectionSimple(bookingHolder, connection,
                            stopIndex, null, false);
                    talnolorContext.getApp().pushPageOnCurrentStack(gd, this, 7);
                }
            } else {
                // check if route check is required or already done
                if (routeLoaded
                        || bookingHolder.getOfflineData() != null
                        || !talnolorContext.getConfig().isSyncEnabled()
                        || !TalnolorSyncScreen.isSynced(talnolorContext,
                        bookingHolder.getRequest())) {
                    // The sync step is skipped after a sync, with offline data, when sync is
                    // disabled or the request is not marked synced. routeLoaded is cleared here,
                    // so the next call checks again.
                    routeLoaded = false;
                    Connection sourceBook = bookingHolder
                            .getAdjacentConnection(connection, stopIndex == 0);
                    // With an adjacent connection, its path is used: index 0 for section 0,
                    // otherwise its last section.
                    int infoIndex = stopIndex;
                    if (sourceBook == null) {
                        sourceBook = connection;
                    } else if (stopIndex != 0) {
                        infoIndex = sourceBook.getSectionCount() - 1;
                    }

                    // load the footpath from the gis server, if not done yet
                    if (!footpathChecked && sourceBook.getPathCount(infoIndex) == 0
                            && talnolorContext.getConfig().isGisEnabled()) {
                        loadStep = 3;
                        if (pendingTask == null) {
                            pendingTask = new AbortableProgressDialog(
                                    talnolorContext, TalnolorTexts.getText("FOOTP_LOAD"), this,
                                    this, 0);
                            talnolorContext.getApp().pushDialog(
                                    (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
                        } else {
                            this.run();
                        }

                    } else {
                        footpathChecked = false;
                        JourneyDetailScreen pathItem = null;
                        if (sourceBook.getPathCount(infoIndex) > 0) {
                            pathItem = new JourneyDetailScreen(talnolorContext,
                                    bookingHolder, sourceBook, infoIndex,
                                    station, this);
                        }
                        // Only info rows with a path open the path page here; top rows, map mode,
                        // or info rows without path open the guidance preview, with the path only
                        // when it has points.
                        if (!item.getTag().equals("top")
                                && !mapMode
                                && (!item.getTag().equals("info") || pathItem != null)) {
                            if (item.getTag().equals("info")) {
                                talnolorContext.getApp().pushPageOnCurrentStack(pathItem, this, 7);
                            }
                        } else {
                            GuidancePreviewPage gd = new GuidancePreviewPage(
                                    talnolorContext, this);
                            gd.setLocation(station);
                            if (pathItem != null && sourceBook.getPathPointCount(infoIndex) > 0) {
                                gd.addRouteSectionSimple(bookingHolder, sourceBook, infoIndex,
                                        pathItem, true);
                                talnolorContext.getApp().pushPageOnCurrentStack(gd, this, 7);
                            } else {
                                gd.addRouteSectionSimple(bookingHolder, sourceBook, infoIndex, null,
                                        false);
                                talnolorContext.getApp().pushPageOnCurrentStack(gd, this, 7);
                            }
                        }
                    }
                } else {
                    // The sync runs through loadStep 1; when already inside a step, run is called
                    // directly on this thread.
                    loadStep = 1;
                    if (pendingTask == null) {
                        pendingTask = new AbortableProgressDialog(talnolorContext,
                                TalnolorTexts.getText("FOOTP_LOAD"), this, this, 0);
                        talnolorContext.getApp().pushDialog(
                                (AbstractDialogHolder) (AbortableProgressDialog) pendingTask);
                    } else {
                        this.run();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds and restarts the timer for the next full minute, cancelling the old one first.
     */
    @Override
    public void onSelect(int option) {
        rebuildList();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        CallbackTask task;
        task = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        refreshTimer.schedule(task, 60000L - (new Date().getTime() % 60000L));
    }

    /**
     * No action is taken when a station is chosen on this screen.
     */
    @Override
    public void onStationChosen(LocationItem station, int action) {
    }

    /**
     * Runs the step chosen by loadStep, using the progress dialog's client for network work.
     */
    @Override
    public void run() {
        if (loadStep == 1) {
            // After a successful sync, a channel data holder is attached when a plan exists for
            // the first departure; a failure shows its message and stops. Then routeLoaded lets
            // openDetailScreen skip the sync once.
            if (TalnolorSyncScreen.runSync(talnolorContext, pendingTask
                    .getRequest(), this, bookingHolder.getRequest(),
                    new StringBuffer())) {

                DateTimeUtil ast = DateTimeUtil.fromDaysAndHhmm(connection.getDate(), connection
                        .getDepartureTime(0));

                if (RelationListPage.hasPlanFor(talnolorContext, bookingHolder.getRequest(), ast)) {
                    ChannelDataHolder book;
                    try {
                        book = new ChannelDataHolder(talnolorContext, bookingHolder
                                .getRequest());
                    } catch (Throwable t) {
                        talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                                TalnolorTexts.getText("CAP_ERROR"), t.getMessage(), this, 1));
                        return;
                    }
                    bookingHolder.setChannelData(book);
                }

                // track route loaded flag to avoid repeated execution
                routeLoaded = true;
                openDetailScreen();
            }
        } else if (loadStep == 5) {
            int index = (Integer) getSelectedItem().getValue();

            LagePlanConfig config = LagePlanConfig.getInstance(talnolorContext);

            // The request path is base URL, station mapping, "/d/", departure station number, an
            // optional platform part, "_" and arrival station number, then an optional next
            // platform part. Only ASCII letters and digits of a platform are kept: base "B",
            // mapping "m", stations 100 and 200, previous platform "4 a" give
            // "B/m/d/100_Gleis4a_200".
            String ld = config.getBaseUrl();
            String from = config.getMapping(connection.getDepartureStationNumber(index));
            String requestLine = ld + "/" + from + "/d/" + connection.getDepartureStationNumber(index);

            // If available, add the platform of the previous part
            if (index - 1 >= 0) {
                String RTdepPlatform = connection.getRealtimePlatform(index - 1, false);
                if (RTdepPlatform.equals("---")) {
                    RTdepPlatform = connection.getArrivalPlatform(index - 1);
                }

                if (!RTdepPlatform.equals("---")) {
                    requestLine += "_Gleis";
                    for (int i = 0; i < RTdepPlatform.length(); i++) {
                        char character = RTdepPlatform.charAt(i);
                        if ((character >= 'a' && character <= 'z') ||
                                (character >= 'A' && character <= 'Z') ||
                                (character >= '0' && character <= '9')) {
                            requestLine += character;
                        }
                    }
                }
            }

            requestLine += "_" + connection.getArrivalStationNumber(index);

            // If available, add the platform of the next part
            if (index + 1 < connection.getSectionCount()) {
                String RTArrPlatform = connection.getRealtimePlatform(index + 1, true);
                if (RTArrPlatform.equals("---")) {
                    RTArrPlatform = connection.getDeparturePlatform(index + 1);
                }

                if (!RTArrPlatform.equals("---")) {
                    requestLine += "_Gleis";
                    for (int i = 0; i < RTArrPlatform.length(); i++) {
                        char character = RTArrPlatform.charAt(i);
                        if ((character >= 'a' && character <= 'z') ||
                                (character >= 'A' && character <= 'Z') ||
                                (character >= '0' && character <= '9')) {
                            requestLine += character;
                        }
                    }
                }
            }
            byte[] res_img;
            String xmlMessage;
            try {
                // On a request error an error dialog appears unless the dialog was cancelled. A
                // response that cannot be converted to text leaves the content as "nojson".
                res_img = pendingTask.getRequest().fetchWithParams(requestLine, null);
                xmlMessage = "nojson";
            } catch (RequestException re) {
                if (!pendingTask.isCancelled()) {
                    talnolorContext.getApp().pushDialog(re.createErrorDialog(talnolorContext, this, 0));
                }
                return;
            }
            try {
                xmlMessage = StringUtils.toText(res_img);
            } catch (Exception e) {
            }

            LagePlanRequest paintRequest = new LagePlanRequest(0, 5, 256, from, ld);
            BitmapPage tempBitmapPage = new BitmapPage(talnolorContext,
                    this, paintRequest);
            tempBitmapPage.setContent(xmlMessage);
            talnolorContext.getApp().pushPageOnCurrentStack(tempBitmapPage, this, 7);
        } else if (loadStep == 3) {
            // Loads the walk path for the selected section; success or not, footpathChecked is set
            // so the reopened detail does not load again.
            int pos = (Integer) getSelectedItem().getValue();

            PathDataLoader pathLoader = new PathDataLoader();

            if (pathLoader.loadWalkPath(talnolorContext, bookingHolder, connection, pos,
                    pendingTask.getRequest())) {
                connection.setPath(pathLoader, pos);
                footpathChecked = true;
                openDetailScreen();
            } else {
                footpathChecked = true;
                openDetailScreen();
            }
        } else if (loadStep == 2) {
            // loadStopovers returns true on failure; only on success is the list rebuilt and this
            // screen pushed back.
            if (!loadStopovers(this, pendingTask.getRequest(), stopoverSelected)) {
                rebuildList();
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
            }
        } else if (loadStep == 4) {
            // load start paths
            if (connection.getSectionType(0) == 1 && connection
                    .getPathPointCount(0) == 0
                    && talnolorContext.getConfig().isGisEnabled()) {
                PathDataLoader pathLoader = new PathDataLoader();
                if (pathLoader.loadWalkPath(talnolorContext, bookingHolder, connection,
                        0, pendingTask.getRequest())) {
                    connection.setPath(pathLoader, 0);
                }
            }
            // load target paths
            int index = connection.getSectionCount() - 1;
            if (connection.getSectionType(index) == 1 &&
                    connection.getPathPointCount(index) == 0 &&
                    talnolorContext.getConfig().isGisEnabled()) {
                PathDataLoader pathLoader = new PathDataLoader();
                if (pathLoader.loadWalkPath(talnolorContext, bookingHolder, connection,
                        index, pendingTask.getRequest())) {
                    connection.setPath(pathLoader, index);
                }
            }
            String name = connection.getDepartureStationName(0);
            int[] cords = connection.getDepartureCoordinates(0);
            new LocationItem(name, cords[0], cords[1]);
            GuidancePreviewPage gd = new GuidancePreviewPage(talnolorContext, this);
            // The preview gets the whole connection (-1) and a third of the station icon height.
            gd.addRouteSection(bookingHolder, connection,
                    pendingTask.getRequest(), -1, false, true, gd.getIconBitmap("STATION").getHeight() / 3);
            talnolorContext.getApp().pushPageOnCurrentStack(gd, this, 7);
        }
    }

    /**
     * Loads the stopovers for all train parts.
     *
     * @param source    The screen used as context.
     * @param request   The http client
     * @param selection The stopover selection array.
     * @return true in case of errors, false otherwise.
     */
    public boolean loadStopovers(BaseScreenFragment source, TalnolorHttpClient request,
                                 boolean[] selection) {
        // For non-journey-based connections, stops are loaded for each type 2 section not yet
        // loaded. A null result clears stopovers, resets every flag and returns true; otherwise
        // the stops and coordinates are stored. The selection array is then assigned and false
        // returned.
        boolean failed = false;
        if (!connection.isJourneyBased()) {
            TrainStopsScreen stops = new TrainStopsScreen(talnolorContext,
                    connection, bookingHolder, this);
            stops.setAllowEmptyResult(true);
            int trains = 0;
            for (int k = 0; k < connection.getSectionCount(); k++) {
                if (connection.getSectionType(k) == 2
                        && !connection.hasStopsLoaded(k)) {
                    trains++;
                    Vector newStops = stops.loadStopovers(source, request, k);
                    if (newStops == null) {
                        // error, reset flags and return
                        connection.clearStopovers();
                        for (int m = 0; m < connection.getSectionCount(); m++) {
                            stopoverSelected[m] = false;
                        }
                        return true;
                    }
                    connection.setStops(newStops, stops.stopCoordinates, k);
                }
            }
        }
        stopoverSelected = selection;
        return failed;
    }

    /**
     * Appended to departure and target detail texts; empty here.
     */
    public String getSuffix() {
        return "";
    }

    /**
     * Shows the calendar export outcome: -1 not saved, 1 saved, 2 timezone notice, any other value
     * an error.
     */
    @Override
    public void onValue(int value) {
        MessageDialog dialog;
        if (value == -1) {
            dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"),
                    TalnolorTexts.getText("CAL_NOSAVED"), this, 0);
        } else if (value == 1) {
            dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"),
                    TalnolorTexts.getText("CAL_SAVED"), this, 0);
        } else if (value == 2) {
            dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"),
                    TalnolorTexts.getText("CAL_TIMEZONE"), this, 0);
        } else {
            dialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                    TalnolorTexts.getText("CAL_PIM_FEHLER"), this, 0);
        }
        talnolorContext.getApp().pushDialog(dialog);
    }

    /**
     * 0 shows this screen again, 1 the parent page, 2 the pending dialog, 3 opens the push
     * subscription page built as in the pushabo branch; other values are ignored.
     */
    @Override
    public void onComplete(int value) {
        switch (value) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPageOnCurrentStack(parentPage, this, 9);
                break;
            case 2:
                talnolorContext.getApp().pushDialog(pendingDialog);
                break;
            case 3:
                JourneyRequest boRequest = new JourneyRequest(bookingHolder
                        .getRequest().toBytes());
                boRequest.setPushRequest(true);
                DateTimeUtil departure = DateTimeUtil.fromDaysAndHhmm(
                        connection.getDate(), connection.getDepartureTime(0));
                boRequest.setRequestTime(departure);
                boRequest.setChecksum(connection.getSubscriptionKey(1));

                PushSubscriptionPage page = new PushSubscriptionPage(
                        talnolorContext, PushSubscriptionPage.buildSubscriptionJson(
                        talnolorContext, connection), connection
                        .getSubscriptionKey(1), connection.getDescription(), boRequest, this);
                talnolorContext.getApp().pushPageOnCurrentStack(page, this, 7);
                break;
            default:
                break;
        }
    }

    /**
     * On continue, the sot flag is cleared, the request time set to the first departure, a request
     * form opened and the search started with it; otherwise this screen is shown again.
     */
    @Override
    public void onResult(boolean continueSearch, int resultValue) {
        if (continueSearch) {
            JourneyRequest request = bookingHolder.getRequest();
            request.setSotRequest(false);
            DateTimeUtil departure = DateTimeUtil.fromDaysAndHhmm(
                    connection.getDate(), connection.getDepartureTime(0));
            request.setRequestTime(departure);
            ConnectionRequestForm requestScreen = new ConnectionRequestForm(
                    talnolorContext);
            requestScreen.applyRequest(request);
            talnolorContext.getApp().pushPage(requestScreen, null, "connection", 12);
            ConnectionSearchTask.searchJourney(talnolorContext, request, requestScreen);
        } else {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
    }
}
