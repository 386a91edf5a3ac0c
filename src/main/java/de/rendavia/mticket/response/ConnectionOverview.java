/*
 * Shows the connections of one ConnectionList as a table of rows and reacts to menu commands and
 * selected rows. restartTimer rebuilds the whole item list from connectionSet: a start/target
 * header, SOT position notes, an optional walk row, earlier/later buttons, one expandable row per
 * connection built by addConnectionRows, and closing hints. Commands that need a server first set
 * requestMode and store a progress dialog or SearchScreen in requestTask, each given this page as
 * listener; run() then branches on requestMode, replaces the schedule in connectionSet and
 * rebuilds the list. showScreen and onSelect schedule a one-shot refresh at the next full minute,
 * and onLeave cancels it. onComplete turns the mode numbers of finished dialogs into page
 * navigation.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Zeigt eine Liste von Verbindungen zwischen zwei Bahnhoefen tabellarisch mit
 * dem Abfahrts- und Ankunftsbahnhof, der Abfahrts- und Ankunftszeit, einer
 * Anzahl von benoetigten Umstiegen und der Gesamtdauer an.
 */

public class ConnectionOverview
        extends ResponsePage
        implements ActionListener, IntValueListener, IntSelectListener, IntCompleteListener, BooleanIntListener, Runnable {
    /**
     * Detail screen that background results go to instead of this page. requestRealtime and
     * loadRealtimeInfo set it from their argument, the sync branch of run() replaces it with a
     * fresh detail screen, and onComplete mode 2 pushes it.
     */
    private ConnectionDetailScreen pendingAction;
    /**
     * Holder for the running background request; run() passes its getRequest() to every
     * ConnectionSearchTask and sync call, so it must be assigned before run() executes in any
     * mode.
     */
    private RequestHolder requestTask;
    /**
     * Reset to the current time by restartTimer, updateHighlight and onSelect; the last two
     * compare each listed departure against it.
     */
    DateTimeUtil earliestTime;
    /**
     * Flags handed through requestRealtime to ConnectionDetailScreen.loadStopovers in the sync
     * branch of run().
     */
    private boolean[] selectedFlags;


    /**
     * Chooses the branch of run(); set right before a request dialog is pushed, so the latest
     * command decides what run() does.
     */
    private int requestMode;

    /**
     * While false, addConnectionRows leaves the seventh column empty and blanks the seventh header
     * text.
     */
    private boolean showDelays = false;
    /**
     * True makes every connection row get a child row with leg icons and station names, or a
     * product bar.
     */
    private boolean compactMode = true;
    /**
     * Toggled by cmdBarGraph and cmdTrainName; true shows a ProductBarRow instead of the station
     * strip under each connection.
     */
    private boolean showDetails = false;

    // Request Modes
    private final int modeNone = 0;
    /**
     * Values for requestMode. run() has a branch for modeP2w, modeSync, modeBefore, modeAfter and
     * modeOffline.
     */
    private final int modeBefore = 1;
    private final int modeAfter = 2;
    private final int modeSync = 3;
    private final int modeOffline = 4;
    private final int modeP2w = 5;

    // Commands fuer CommandList und zugehoerige Informationen
    private ActionItem cmdFavorite = new ActionItem(
            TalnolorTexts.getText("CMD_FAVORITE"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 7);

    /**
     * Every ActionItem here is matched by reference in onAction, so two commands with the same
     * label still lead to different actions.
     */
    private ActionItem cmdWap = new ActionItem(TalnolorTexts.getText("CMD_WAP"),
            TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 5);

    private ActionItem cmdRuns = new ActionItem(TalnolorTexts.getText("CMD_RUNS"),
            TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 9);

    /**
     * Public, unlike the other commands; the constructor pairs it with the REALTIME icon and adds
     * it only under the realtime conditions.
     */
    public ActionItem cmdRealtime = new ActionItem(TalnolorTexts.getText("CMD_ECHTINF"),
            ActionItem.ACTION_DOWN, 4);
    private ActionItem cmdTicker = new ActionItem("Ticker", ActionItem.ACTION_DOWN,
            10);

    private ActionItem cmdExport = new ActionItem(TalnolorTexts.getText("EXPORT"),
            TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 6);

    private ActionItem cmdReturn = new ActionItem(TalnolorTexts.getText("CMD_CR_BACKCON"),
            ActionItem.ACTION_DOWN, 9);

    /**
     * cmdFavoriteAdd and cmdFavoriteRemove share one label. cmdFavoriteAdd is a menu entry that
     * stores the favourite and opens the favourites page, while cmdFavoriteRemove is handed to the
     * header box and toggles the stored state.
     */
    private ActionItem cmdFavoriteAdd = new ActionItem(
            TalnolorTexts.getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);

    private ActionItem cmdFavoriteRemove = new ActionItem(
            TalnolorTexts.getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);

    private ActionItem cmdShortcut = new ActionItem(TalnolorTexts.getText("CMD_SHORTCUT"),
            ActionItem.ACTION_DOWN, 11);

    private ActionItem cmdBarGraph = new ActionItem(TalnolorTexts.getText("CMD_BARGRAPH"),
            ActionItem.ACTION_DOWN, 10);

    private ActionItem cmdTrainName = new ActionItem(TalnolorTexts.getText("CMD_TRAINNAME"),
            ActionItem.ACTION_DOWN, 10);

    /**
     * One-shot timer for the next full-minute refresh; showScreen and onSelect replace it,
     * onSelect and onLeave cancel it.
     */
    private Timer refreshTimer = null;

    // Items zur Darstellung der Verbindungen
    private String[] headerTexts = {TalnolorTexts.getText("OV_HEAD_AB"), "",
            TalnolorTexts.getText("OV_HEAD_AN"), "", TalnolorTexts.getText("OV_HEAD_UM"),
            TalnolorTexts.getText("OV_HEAD_DAUER"), TalnolorTexts.getText("OV_HEAD_PROD")};

    /**
     * Column formats for a connection row, one per entry of the seven-element columns array in
     * addConnectionRows, in the same order: departure, its delay, arrival, its delay, changes,
     * duration, debug text.
     */
    private String[] rowMaskA = {"BR00:00", // Abfahrtszeit
            " L" + StringUtils.formatDelay(-1, -1, true, false), // Verspaetung Abfahrt
            "BR00:00", // Ankunftszeit
            " L" + StringUtils.formatDelay(-1, -1, true, false), // Verspaetung Ankunft
            "BR00x", // Anzahl Umsteiger
            "BR100:00", // Dauer Minuten
            "  "}; // Debug Infos

    /**
     * Formats for the column headline; it differs from rowMaskA only in the two time columns,
     * which use BL instead of BR.
     */
    private String[] rowMaskB = {"BL00:00", // Abfahrtszeit
            " L" + StringUtils.formatDelay(-1, -1, true, false), // Verspaetung Abfahrt
            "BL00:00", // Ankunftszeit
            " L" + StringUtils.formatDelay(-1, -1, true, false), // Verspaetung Ankunft
            "BR00x", // Anzahl Umsteiger
            "BR100:00", // Dauer Minuten
            "  "}; // Debug Infos

    /**
     * Formats for the two cells of the walk rows to the first and from the last station: name on
     * the left, minutes on the right.
     */
    private String[] suffixCells = {" L", " R99 " + TalnolorTexts.getText("OV_MIN")};

    // Icons und Zeilen fuer kurze Darstellung
    private String[] shortTexts = {TalnolorTexts.getText("OV_SHORT"), ""};
    /**
     * Formats for the two cells of shortTexts in the constructor's placeholder item.
     */
    private String[] sideMarkers = {"BL", "BR"};

    // Startzeit fuer die Echtzeitanfrage
    private DateTimeUtil firstDeparture = null;

    // Verbindung, die nach dem Neuladen wieder ausgewaehlt wird
    private Connection focusConnection = null;

    private Hashtable pendingMap = null;

    /**
     * Request used by onResult: searched again on success, otherwise its URL is opened in a
     * TicketProfileScreen.
     */
    private JourneyRequest pendingRequest = null;

    // Wurde der Screen bereits angezeigt?
    private volatile boolean resumed = false;

    // Richtung der Listenverlaengerung (frueh - spaet)
    private int listDirection = 0;

    // Suche
    private SearchScreen connectionAlert = null;

    /**
     * Optional bitmap; stays null when loading it throws in the constructor.
     */
    private BitmapLoader iconS = null;

    private BitmapLoader iconSt = null;

    /**
     * Header cell with the favourite icon, created anew by each rebuild that shows the header;
     * restartTimer, showScreen and the toggle command refresh its icon from the stored favourites.
     */
    private PageItem favButton = null;

    /**
     * Set by the sync branch of run() when the data were partial and the old selection was not
     * found again; it then adds the P2W update button and the timetable-date hint to the list.
     */
    private boolean needsUpdate = false;

    /**
     * Screen that back, mode 1 of onComplete and new searches return to.
     */
    BaseScreenFragment parentScreen;
    /**
     * The connection list shown; background requests swap its schedule in place and then rebuild
     * the rows.
     */
    ConnectionList connectionSet;

    /**
     * Holds the single placeholder item set in the constructor; restartTimer builds its own local
     * array of the same name.
     */
    private PageItem[] mainItems;

    /**
     * Prepares menu and placeholder only; the connection rows appear once restartTimer runs, which
     * selectTime does. Commands for favourites, return trip and shortcut are added only for
     * requests without a train name, so they never appear for a train-name search.
     */
    public ConnectionOverview(TalnolorContext context, ConnectionList connectionSet, BaseScreenFragment parent) {
        super(context);

        // Each of these four commands is handed an icon from the haf_options set through
        // TalnolorUtils.executeRequest.
        TalnolorUtils.executeRequest(cmdReturn, new BitmapLoader(talnolorContext,
                "haf_options", "RETURN"));
        TalnolorUtils.executeRequest(cmdFavoriteAdd, new BitmapLoader(talnolorContext,
                "haf_options", "FAVORIT"));
        TalnolorUtils.executeRequest(cmdRealtime, new BitmapLoader(talnolorContext,
                "haf_options", "REALTIME"));
        TalnolorUtils.executeRequest(cmdShortcut, new BitmapLoader(talnolorContext,
                "haf_options", "SHORTPLANNER"));

        this.parentScreen = parent;
        this.connectionSet = connectionSet;

        addMenuItem(okCommand);
        addMenuItem(backCommand);

        // A request with a train name gets no favourite, return or shortcut entries; the header
        // built later also gets no favourite toggle then.
        if (this.connectionSet.getRequest().getTrainName() == null) {
            addMenuItem(cmdFavorite);
            addMenuItem(cmdFavoriteAdd);
            addMenuItem(cmdReturn);
            addMenuItem(cmdShortcut);
        }
        // Realtime needs both the user setting and a configured realtime or EZ server.
        if (SettingsScreen.isRealtimeAlways(this.talnolorContext)) {
            if (context.getConfig().hasRealtimeServer() || context.getConfig().hasEzServer()) {
                addMenuItem(cmdRealtime);
            }
        }
        // The ticket command is not offered for SOT requests.
        if (talnolorContext.getConfig().isWapEnabled() && !this.connectionSet.getRequest().isSotRequest()) {
            addMenuItem(cmdWap);
        }
        addMenuItem(cmdRuns);

        // Export nur wenn verfuegbar
        if (System.getProperty("microedition.pim.version") != null) {
            // System.getProperty returns null when the PIM optional-package property is undefined,
            // so export is offered only on devices reporting that API.
            addMenuItem(cmdExport);
        }

        // Listener fuer Menuebefehle
        setMenuListener(this);

        // Nichtinteraktiv, keinen Header anzeigen
        interactive = false;
        // Marks the page non-interactive and hides the page header; the start/target info box
        // built by restartTimer takes the header's place.
        headerEnabled = false;

        // One placeholder row built from the application bitmap and shortTexts; shortTexts is a
        // shared array, and its second cell is cleared right after and again on each rebuild.
        mainItems = new PageItem[1];
        BitmapLoader[] bims = {TalnolorApp.instance};
        mainItems[0] = new PageItem(talnolorContext, bims, shortTexts,
                sideMarkers);
        mainItems[0].setBackground(ButtonMode.STYLE_DEFAULT);

        shortTexts[1] = "";

        setItems(mainItems);

        // Sets an item with the OV_NOFOUND text as current before any connection rows exist.
        setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("OV_NOFOUND")));

        // Optionale Bitmaps laden
        iconS = null;
        // Both optional icons are wrapped so that a missing resource leaves the field null instead
        // of failing construction.
        try {
            iconS = new BitmapLoader(talnolorContext, "s");
        } catch (Exception e) {
            iconS = null;
        }
        iconSt = null;
        try {
            iconSt = new BitmapLoader(talnolorContext, "st");
        } catch (Exception e) {
            iconSt = null;
        }

    }

    /**
     * Selectiert eine bestimmte Verbindung
     *
     * @param timeRequested Abfahrtszeit
     */
    public void selectTime(DateTimeUtil timeRequested) {
        // Rebuilds the list first so scrollToConnection counts the current rows; findIndex gives
        // the position of the requested time inside connectionSet.
        restartTimer();
        int index = connectionSet.findIndex(timeRequested);
        scrollToConnection(index);
    }

    /**
     * Scroll zur spezifizierten Verbindung
     *
     * @param i index to scroll to
     */
    private void scrollToConnection(int i) {
        // Moves to the i-th row tagged "con". The first loop skips leading rows whose tag is set
        // but is not "con"; each further step moves one row on and then skips to the next "con".
        // Example: rows header, offline, before, con, date, headline, con with i = 1 end at index
        // 3, then step to 4 and skip to 6, which is selected.
        int index = 0;
        while (index < getItemCount() && getItem(index).getTag() != null && !getItem(index).getTag().equals("con"))
            index++;
        // With i = 0 this loop does nothing and the first "con" row is selected.
        for (int count = 0; count < i; count++) {
            index++;
            while (index < getItemCount() && !getItem(index).getTag().equals("con"))
                index++;
        }
        selectItem(index);
    }

    /**
     * Baut die Verbindungsliste neu auf
     */

    final synchronized void restartTimer() {
        // Selection aufbewahren
        int oldSelMain = getSelectedIndex();

        // Rebuilds the whole row list in a fixed order: header and offline note, SOT notes, walk
        // row, search or offline button, earlier button, connections, later button, P2W button,
        // empty or info hints. It schedules nothing; it is synchronized on this page, so rebuilds
        // from run() and from the UI do not interleave.
        Vector rows = new Vector();

        // Cleared on every rebuild; the placeholder text cell shares this array.
        earliestTime = new DateTimeUtil();
        shortTexts[1] = "";
        StringBuffer infoText = new StringBuffer();

        JourneyRequest request = connectionSet.getRequest();

        // Header mit Start und Ziel anzeigen
        if (!(request.getStartLocation().isEmpty() || request.getTargetLocation().isEmpty() || request.getStartLocation()
                .getName().equals("-DummyStart-"))) {

            /* Header mit Start und Ziel */
            favButton = new PageItem(talnolorContext, "");

            // The header appears only when both locations are set and the start is not the
            // placeholder named -DummyStart-. Its favourite icon reflects whether the current
            // request is stored as a favourite.
            if (FavoritesPage.isFavoriteConnection(talnolorContext, connectionSet.getRequest()))
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
            else
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV_OFF"));

            // Two spare cells with the UNKNOWN icon; one or both fill the right column of the info
            // box.
            PageItem stationSBack = new PageItem(talnolorContext, "");
            stationSBack.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons",
                    "UNKNOWN"));

            PageItem stationZBack = new PageItem(talnolorContext, "");
            stationZBack.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons",
                    "UNKNOWN"));

            DualRowInfoBox startZiel;

            // Inside each branch the ternary is fixed: the first branch always shows the start
            // name, the second always the train name. Only the first gets favButton and
            // cmdFavoriteRemove as its action; the train variant has no action and shows both
            // UNKNOWN cells.
            if (request.getTrainName() == null) {
                startZiel = new DualRowInfoBox(
                        talnolorContext,
                        new PageItem[]{
                                new PageItem(talnolorContext, TalnolorTexts.getText("CR_START")),
                                new PageItem(talnolorContext, TalnolorTexts.getText("CR_ZIEL")),
                                favButton
                        },
                        new PageItem[]{
                                new PageItem(talnolorContext, request.getTrainName() == null ? request
                                        .getStartLocation().getName() : request.getTrainName()),
                                new PageItem(talnolorContext, request.getTargetLocation().getName()),
                                stationSBack
                        }, cmdFavoriteRemove, this);
            } else {
                startZiel = new DualRowInfoBox(
                        talnolorContext,
                        new PageItem[]{
                                new PageItem(talnolorContext, TalnolorTexts.getText("CR_START")),
                                new PageItem(talnolorContext, TalnolorTexts.getText("CR_ZIEL")),
                                stationSBack
                        },
                        new PageItem[]{
                                new PageItem(talnolorContext, request.getTrainName() == null ? request
                                        .getStartLocation().getName() : request.getTrainName()),
                                new PageItem(talnolorContext, request.getTargetLocation().getName()),
                                stationZBack
                        }, null, this);
            }

            startZiel.setStyle("TA_INFOBOX");
            // Rows tagged "no select" are never counted by scrollToConnection and match none of
            // the tags onAction reacts to.
            startZiel.setTag("no select");

            rows.addElement(startZiel);

            /* Hinweis fuer Offline-Daten */
            PageItem offlineItem;
            // The offline notice is shown only for offline data; online, an empty compact item
            // still takes the slot under the header.
            if (connectionSet.isOffline()) {
                offlineItem = new PageItem(talnolorContext, "- "
                        + TalnolorTexts.getText("OFFLINE") + " -");
            } else {
                offlineItem = new PageItem(talnolorContext, "");
            }
            offlineItem.setCompact(true);
            offlineItem.setFormats(new String[]{" L"});
            offlineItem.setTag("no select");
            offlineItem.setStyle("TA_LIST_INFO");
            rows.addElement(offlineItem);

        }

        // Set only in the IN_TRAIN case; with a train name in the request, addConnectionRows then
        // blanks the departure columns.
        boolean bmetro = false;

        // Assigned on every path below; true only in the AT_DESTINATION case. It decides whether
        // addConnectionRows adds the SOT_AFTER line under the alternatives heading.
        boolean isArrival;

        // Ueberschrift fuer SOT-Verbindungen
        if (request.isSotRequest()) {
            /* Beschreibung fuer SOT */

            PageItem textSotItem = new PageItem(talnolorContext, TalnolorTexts
                    .getText("SOT_HEAD"));
            textSotItem.setFormats(new String[]{" L"});
            textSotItem.setTag("no select");
            textSotItem.setStyle("TA_LIST_INFO");
            rows.addElement(textSotItem);

            // The SOT time line and all position notes appear only when the list has a plan time.
            DateTimeUtil onute = connectionSet.getPlanTime();
            if (onute != null) {
                PageItem textTimeItem = new PageItem(talnolorContext, TalnolorTexts
                        .getText("SOT_CALCTIME")
                        + ": " + TalnolorTexts.formatDate(talnolorContext, onute) + " " + TalnolorTexts.formatClock(onute));
                textTimeItem.setFormats(new String[]{" L"});
                textTimeItem.setTag("no select");
                textTimeItem.setStyle("TA_LIST_INFO");
                rows.addElement(textTimeItem);

                // The resource's attribute map supplies the SOT mode and the location and train
                // values used in the texts; an absent map or key shows no position note.
                Hashtable attrz = connectionSet.getResource().getAttributeMap();
                if (attrz != null && attrz.containsKey("SOT.sotMode")) {

                    if ("IN_TRAIN".equals(attrz.get("SOT.sotMode"))) {

                        PageItem posItem = new PageItem(talnolorContext, TalnolorTexts
                                .getText("SOT_POS"));
                        posItem.setFormats(new String[]{" L"});
                        posItem.setTag("no select");
                        posItem.setStyle("TA_LIST_INFO");
                        rows.addElement(posItem);

                        // Placeholders get, in order, the cleaned train name, the previous
                        // location and the next location.
                        PageItem positionTextItem = new PageItem(talnolorContext, TalnolorTexts
                                .formatText("SOT_IN_TRAIN", new String[]{StringUtils.cleanTrainName((String) attrz
                                        .get("SOT.TrainName")), (String) attrz.get("SOT.PreviousLoc"),
                                        (String) attrz.get("SOT.NextLoc")}));
                        positionTextItem.setFormats(new String[]{"BL"});
                        positionTextItem.setTag("no select");
                        positionTextItem.setStyle("TA_LIST_INFO");
                        rows.addElement(positionTextItem);

                        bmetro = true;
                        isArrival = false;
                    } else if ("AT_CHANGE_STOP".equals(attrz.get("SOT.sotMode"))) {

                        PageItem posItem = new PageItem(talnolorContext, TalnolorTexts
                                .getText("SOT_POS"));
                        posItem.setFormats(new String[]{" L"});
                        posItem.setTag("no select");
                        posItem.setStyle("TA_LIST_INFO");
                        rows.addElement(posItem);

                        // The current location, followed by "/" and the SOT.FPLoc value when that
                        // key exists; for example current "A" and FPLoc "B" become the text for
                        // "A" plus "/B".
                        String realPos = TalnolorTexts.formatText("SOT_AT_CHANGE_STOP",
                                new String[]{(String) attrz.get("SOT.CurrentLoc")});
                        if (attrz.containsKey("SOT.FPLoc")) {
                            realPos = realPos + "/" + (String) attrz.get("SOT.FPLoc");
                        }

                        PageItem positionTextItem = new PageItem(talnolorContext, realPos);
                        positionTextItem.setFormats(new String[]{"BL"});
                        positionTextItem.setTag("no select");
                        positionTextItem.setStyle("TA_LIST_INFO");
                        rows.addElement(positionTextItem);

                        isArrival = false;

                    } else if ("AT_PASSED_STOP".equals(attrz
                            .get("SOT.sotMode"))) {

                        PageItem posItem = new PageItem(talnolorContext, TalnolorTexts
                                .getText("SOT_POS"));
                        posItem.setFormats(new String[]{" L"});
                        posItem.setTag("no select");
                        posItem.setStyle("TA_LIST_INFO");
                        rows.addElement(posItem);

                        PageItem positionTextItem = new PageItem(talnolorContext, TalnolorTexts
                                .formatText("SOT_AT_PASSED_STOP", new String[]{(String) attrz
                                        .get("SOT.CurrentLoc"), StringUtils.cleanTrainName((String) attrz
                                        .get("SOT.TrainName"))}));
                        positionTextItem.setFormats(new String[]{"BL"});
                        positionTextItem.setTag("no select");
                        positionTextItem.setStyle("TA_LIST_INFO");
                        rows.addElement(positionTextItem);

                        isArrival = false;

                    } else if ("AT_DESTINATION".equals(attrz
                            .get("SOT.sotMode"))) {

                        PageItem posItem = new PageItem(talnolorContext, TalnolorTexts
                                .getText("SOT_POS"));
                        posItem.setFormats(new String[]{" L"});
                        posItem.setTag("no select");
                        posItem.setStyle("TA_LIST_INFO");
                        rows.addElement(posItem);

                        PageItem positionTextItem = new PageItem(talnolorContext, TalnolorTexts
                                .formatText("SOT_AT_DESTINATION", new String[]{(String) attrz
                                        .get("SOT.CurrentLoc")}));
                        positionTextItem.setFormats(new String[]{"BL"});
                        positionTextItem.setTag("no select");
                        positionTextItem.setStyle("TA_LIST_INFO");
                        rows.addElement(positionTextItem);

                        isArrival = true;
                    } else {
                        isArrival = false;
                    }
                } else {
                    isArrival = false;
                }

                // Empty compact row that closes the SOT block whenever a plan time was shown.
                PageItem debugTimeItem = new PageItem(talnolorContext, "");
                debugTimeItem.setCompact(true);
                debugTimeItem.setFormats(new String[]{" L"});
                debugTimeItem.setTag("no select");
                debugTimeItem.setStyle("TA_LIST_INFO");
                rows.addElement(debugTimeItem);
            } else {
                isArrival = false;
            }

        } else {
            isArrival = false;
        }

        // Fussweg anzeigen
        addFussWegRow(rows);

        // Parallel to connectionSet indices: for each connection, the departure name of its first
        // type-2 leg and the arrival name of its last type-2 leg. Without any type-2 leg the names
        // of the first and last legs are kept; addConnectionRows reads both vectors by connection
        // index.
        Vector fromCells = new Vector();
        Vector toCells = new Vector();

        for (int i = 0; i < connectionSet.size(); i++) {
            Connection connection = connectionSet.get(i);

            // Erste Station einer Fahrt suchen
            String startName = connection.getDepartName(0);
            // Example: leg types 1, 2, 2, 1 give the departure of leg 1 as start and the arrival
            // of leg 2 as end.
            for (int j = 0; j < connection.getStopCount(); j++)
                if (connection.getStopType(j) == 2) {
                    startName = connection.getDepartName(j);
                    break;
                }

            // Letzte Station einer Fahrt suchen
            String endName = connection.getArriveName(connection.getStopCount() - 1);
            for (int j = connection.getStopCount() - 1; j >= 0; j--)
                if (connection.getStopType(j) == 2) {
                    endName = connection.getArriveName(j);
                    break;
                }

            fromCells.addElement(startName);
            toCells.addElement(endName);
        }

        PageItem startItem, buttonItem, endItem;

        // Suchkomponente anbieten, solange keine Ergebnisse vorliegen
        if (connectionSet.getFailure() == null && !connectionSet.isComplete()
                && !connectionSet.isPending()) {

            // The search component is created once and reused on later rebuilds, keeping its state
            // while results are outstanding.
            if (connectionAlert == null) {
                connectionAlert = new SearchScreen(talnolorContext, null, null, "", "connection");
            }

            connectionAlert.setHost(this);

            connectionAlert.setTag("no select");
            rows.addElement(connectionAlert);

            // The offline button is offered only online, for non-SOT requests, and when a stored
            // plan or offline data exist for this request.
            if (!connectionSet.isOffline() && !request.isSotRequest()
                    && (RelationListPage.hasPlanFor(talnolorContext, request, null) || OfflinePlanManager.isOfflineAvailable(talnolorContext, request))) {
                PageItem spacer = new PageItem(talnolorContext, "");
                spacer.setCompact(true);
                spacer.setFormats(new String[]{" L"});
                spacer.setTag("no select");
                spacer.setStyle("TA_LIST_INFO");
                rows.addElement(spacer);
                buttonItem = new PageItem(talnolorContext, TalnolorTexts.getText("OFFLINE"));
                buttonItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "CARD"));
                // The "offline" tag is what onAction checks to hand an OfflineAction to the search
                // component.
                buttonItem.setTag("offline");
                buttonItem.setArrowVisible(false);
                buttonItem.setHighlightable(false);
                buttonItem.setStyle("TA_BUTTON_TYPE2");
                buttonItem.setCentered(true);

                rows.addElement(buttonItem);
            }
        }

        // "Nach frueher" anbieten, wenn es keine SOT-Anfrage ist und Verbindungen vorhanden sind
        if (!connectionSet.getRequest().isSotRequest() && connectionSet.size() != 0
                && connectionSet.getRequest().getTrainName() == null) {
            // Tag "before" leads onAction to load earlier connections; the button is omitted for
            // SOT, train-name and empty lists.
            startItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext,
                    "haf_buttons", "EALIER"),
                    TalnolorTexts.getText("CON_BEFORE"));
            startItem.setTag("before");
            startItem.setStyle("TA_UP_DOWN");
            rows.addElement(startItem);
        }

        // Verbindungsindex 0 heraussuchen
        int ownConnectionIndex = -1;
        // ownConnectionIndex ends as the last index with correlation id "CORR_CON-0", or -1 if there is none.
        for (int i = 0; i < connectionSet.size(); i++)
            if ("CORR_CON-0".equals(connectionSet.get(i).getCorrelationId()))
                ownConnectionIndex = i;

        // Verbindungen hinzufuegen
        addConnectionRows(true, rows, ownConnectionIndex, isArrival, fromCells, toCells, false, bmetro);

        // "Fuer spaeter" anbieten, wenn Verbindungen vorhanden sind
        if (connectionSet.size() != 0 && request.getCorrelation() == null) {
            // The later button is also left out for correlated requests and for train-name
            // searches.
            if (request.getTrainName() == null) {
                endItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext,
                        "haf_buttons", "LATER"),
                        TalnolorTexts.getText("CON_AFTER"));
                endItem.setTag("after");
                endItem.setStyle("TA_UP_DOWN");
                rows.addElement(endItem);

            }

        }

        // Button zum Abgleich der Verbindungen anbieten
        if (!(connectionSet.getRequest().isSotRequest() == true) && talnolorContext.getConfig().hasP2wServer()) {
            // The first variant invites a P2W sync for simple routes that have a complete list but
            // no stored or offline plan; the second asks for an update when needsUpdate is set or
            // a failure left the list incomplete. Both carry tag "p2w", which onAction turns into
            // a new search with server type 1.
            if (request.isSimpleRoute() && !RelationListPage.hasPlanFor(talnolorContext, request, null) &&
                    connectionSet.isComplete() && !OfflinePlanManager.isOfflineAvailable(talnolorContext, request)) {
                PageItem spacer = new PageItem(talnolorContext, "");
                spacer.setTag("no select");
                spacer.setStyle("TA_SEPARATOR");
                rows.addElement(spacer);

                startItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext,
                        "haf_buttons", "SYNC"), TalnolorTexts.getText
                        ("CALL_P2W"));
                startItem.setTag("p2w");
                startItem.setStyle("TA_BUTTON_TYPE2");
                rows.addElement(startItem);
            } else if ((request.isSimpleRoute() && (needsUpdate
                    || (!connectionSet.isComplete() && connectionSet.getFailure() != null)))) {
                PageItem spacer = new PageItem(talnolorContext, "");
                spacer.setTag("no select");
                spacer.setStyle("TA_SEPARATOR");
                rows.addElement(spacer);

                startItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext,
                        "haf_buttons", "CARD"), TalnolorTexts.getText
                        ("CALL_P2W_UPDATE"));
                startItem.setTag("p2w");
                startItem.setStyle("TA_BUTTON_TYPE2");
                rows.addElement(startItem);
            }
        }

        // Commands that need a selected connection leave the menu when the list is empty; a later
        // rebuild with connections does not add them back.
        if (connectionSet.size() == 0) {
            // Keine Verbindungen, Funktionen loeschen
            removeMenuItem(cmdWap);
            removeMenuItem(cmdFavorite);
            removeMenuItem(cmdRealtime);
            removeMenuItem(cmdRuns);
            removeMenuItem(cmdExport);
        }

        // Hinweis, wenn Verbindung nicht gefunden wurde
        if ((connectionSet.getFailure() != null || connectionSet.isComplete() || connectionSet
                .isPending())
                && connectionSet.size() == 0) {
            // Shown once any result has arrived without a single connection; the failure message
            // is appended only for offline data with a failure.
            PageItem emptyItem = new PageItem(talnolorContext,
                    TalnolorTexts.getText("OV_NOFOUND")
                            + ((connectionSet.isOffline() && connectionSet.getFailure() != null)
                            ? "\n" + connectionSet.getFailure().getMessage() : ""));
            emptyItem.setStyle("TA_EMPTY");
            rows.addElement(emptyItem);


        }

        // Hinweis, wenn mindestens eine Verbindung angezeigt wird.
        if (connectionSet.size() != 0) {
            // Eigener Hinweis keine Gewaehr
            PageItem infoItem = new PageItem(talnolorContext, TalnolorTexts.getText("CAP_HINT"));
            infoItem.setFormats(new String[]{"BL"});
            infoItem.setTag("no select");
            infoItem.setStyle("TA_LIST_INFO");
            rows.addElement(infoItem);

            if (request.isSotRequest()) {
                infoItem = new PageItem(talnolorContext, TalnolorTexts
                        .getText("SOT_HINT_OV"));
                infoItem.setFormats(new String[]{" L"});
                infoItem.setTag("no select");
                infoItem.setStyle("TA_LIST_INFO");
                rows.addElement(infoItem);
            }

            // The timetable-date hint joins the P2W update button under the same conditions:
            // needsUpdate, or a failure with an incomplete list.
            if (needsUpdate
                    || (connectionSet.getFailure() != null && !connectionSet.isComplete())) {
                // The creation date is the day number of the list's timetable data.
                DateTimeUtil fdt = DateTimeUtil.fromDosDays(connectionSet
                        .getDosDays());
                infoItem = new PageItem(talnolorContext, TalnolorTexts.formatText("OFFLINECREATIONDATE",
                        new String[]{TalnolorTexts.formatDate(talnolorContext, fdt)}));
                infoItem.setFormats(new String[]{" L"});
                infoItem.setTag("no select");
                infoItem.setStyle("TA_LIST_INFO");
                rows.addElement(infoItem);
            }

            infoItem = new PageItem(talnolorContext, TalnolorTexts.getText("NO_GUARANTIE"));
            infoItem.setFormats(new String[]{" L"});
            infoItem.setTag("no select");
            infoItem.setStyle("TA_LIST_INFO");
            rows.addElement(infoItem);
        }

        // Liste aktualisieren
        PageItem[] mainItems = new PageItem[rows.size()];
        // Copies into a local array that shadows the field of the same name, so the constructor's
        // placeholder field stays unchanged.
        rows.copyInto(mainItems);

        int oldSelection = oldSelMain;

        // The old selection is restored by position, so when rows are added above it a different
        // row ends up selected.
        showItemsAt(mainItems, oldSelection);

        // Hervorhebung aktualisieren
        updateHighlight();
        // Evaluated again after the list is shown, using whichever favButton the last header build
        // created.
        if (favButton != null) {
            if (FavoritesPage.isFavoriteConnection(talnolorContext, connectionSet.getRequest()))
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
            else
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV_OFF"));
        }

    }

    /**
     * Triggers a redraw when any listed connection departs now or later. It scans rows whose value
     * is a Connection, builds the departure from the connection's day and first-leg time, and at
     * the first one not before the current time calls invalidateContent and stops. Example: at
     * 10:05, rows departing 09:50 and 10:10 redraw on the second; if every departure is past,
     * nothing is redrawn.
     */
    public void updateHighlight() {
        earliestTime = new DateTimeUtil();
        for (int i = 0; i < getItemCount(); i++) {
            final PageItem item = getItem(i);
            if (item.getValue() != null && item.getValue() instanceof Connection) {
                Connection test = (Connection) item.getValue();
                DateTimeUtil departure = DateTimeUtil.fromDaysAndHhmm(test
                        .getDays(), test.getDepartTime(0));
                // Compared in whole epoch minutes, so a connection leaving in the current minute
                // also counts.
                if (departure.getEpochMinutes() >= earliestTime.getEpochMinutes()) {
                    invalidateContent();
                    return;
                }
            }
        }
    }

    /**
     * Zeigt den Screen an und startet den Aktualisierungstimer.
     */
    @Override
    public void showScreen() {
        // The resumed flag is volatile because it is read from the refresh and background threads
        // as well as the UI.
        super.showScreen();
        resumed = true;

        // Highlight aktualisieren
        updateHighlight();

        // Schaltflaechen erneuern
        if (favButton != null) {

            if (FavoritesPage.isFavoriteConnection(talnolorContext, connectionSet.getRequest())) {
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
            } else {
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV_OFF"));
            }
        }

        // Timer zur naechsten vollen Minute starten
        CallbackTask refreshTask = new CallbackTask(talnolorContext, this);
        // A new Timer is created on each display without cancelling an earlier one here; onLeave
        // and onSelect cancel the current one.
        refreshTimer = new Timer();
        long currentTime = new Date().getTime();
        // The delay reaches the next full minute: at 12:34:20.500 the remainder is 20500 ms,
        // giving 39500 ms. Timer.schedule with only a delay runs the task once, so onSelect
        // reschedules it.
        refreshTimer.schedule(refreshTask,
                60 * 1000L - currentTime % (60 * 1000));

    }

    @Override
    public void onLeave() {
        super.onLeave();

        // Stops the pending minute refresh while another page is shown; showScreen schedules a
        // fresh one.
        if (refreshTimer != null) refreshTimer.cancel();
    }

    /**
     * Behandelt die Menuebefehle und die selektierbaren Elemente der Liste
     *
     * @param cmd ausgeloester Befehl
     */
    @Override
    public void onAction(ActionItem cmd, BaseScreenFragment bs) {
        // The selected row's value is treated as the connection for every command; the walk row
        // from addFussWegRow also carries a Connection, so commands apply to it too.
        Connection connection = null;
        PageItem selectedItem = getSelectedItem();
        if (selectedItem != null && selectedItem.getValue() != null)
            connection = (Connection) selectedItem.getValue();

        // Kalenderexport
        if (cmd == cmdExport && connection != null) {
            CalendarExportHandler ceh = new CalendarExportHandler(talnolorContext,
                    connection);
            ceh.setup(this, this);
        }
        // Zurück
        else if (cmd == backCommand) {
            // Back shows parentScreen again on the current stack instead of closing this page.
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, null, 9);
        }
        // Verknuepfung anlegen
        else if (cmd == cmdShortcut) {
            JourneyRequest request = connectionSet.getRequest();
            // The shortcut label joins start and target names with " -> ".
            String cDesc = request.getStartLocation().getName() + " -> "
                    + request.getTargetLocation().getName();

            ShortcutCreator sc = new ShortcutCreator(talnolorContext, 2, request, cDesc,
                    this);
            talnolorContext.getApp().pushPageOnCurrentStack(sc, this, 7);
        }

        // Favoriten umschalten
        else if (cmd == cmdFavoriteRemove) {
            // Toggles the stored favourite and updates the icon; the message reports the new state
            // derived from the old one, so b true shows FAV_OFF.
            boolean b = FavoritesPage.isFavoriteConnection(talnolorContext, connectionSet.getRequest());

            if (b) {
                FavoritesPage.setFavorite(talnolorContext, connectionSet.getRequest(), false);
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV_OFF"));
            } else {
                FavoritesPage.setFavorite(talnolorContext, connectionSet.getRequest(), true);
                favButton.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
            }

            talnolorContext.getApp().showMessage(
                    b ? TalnolorTexts.getText("FAV_OFF") : TalnolorTexts.getText("FAV_ON"), false);


        }
        // Favoriten hinzufuegen
        else if (cmd == cmdFavoriteAdd) {
            // Stores the request unchanged, then opens the favourites page.
            FavoritesPage.setFavorite(talnolorContext, connectionSet.getRequest(), true);

            talnolorContext.getApp().pushPage(
                    new FavoritesPage(talnolorContext, 1, 2, null), null, "favorites", 12);
        }
        // Abfahren/ankommen
        else if (cmd == cmdFavorite && connection != null) {
            // Stores the request with its time taken from the selected connection: its first
            // departure for departure requests, otherwise its last arrival. setRequestTime changes
            // the shared request object that connectionSet holds.
            DateTimeUtil shortTime = connectionSet.getRequest().isDeparture()
                    ? DateTimeUtil.fromDaysAndHhmm(connection.getDays(),
                    connection.getDepartTime(0))
                    : DateTimeUtil.fromDaysAndHhmm(connection.getDays(),
                    connection.getArriveTime(
                            connection.getStopCount() - 1));

            connectionSet.getRequest().setRequestTime(shortTime);

            FavoritesPage.setFavorite(talnolorContext, connectionSet.getRequest(), true);

            talnolorContext.getApp().pushPage(
                    new FavoritesPage(talnolorContext, 1, 2, null), null, "favorites", 12);
        }
        // Rueckfahrt
        else if (cmd == cmdReturn) {
            // Builds a return request by swapping the stations: the old target goes into slot 1
            // and the old start into slot 4 of the new form.
            ConnectionRequestForm crs = new ConnectionRequestForm(talnolorContext);
            crs.onStationChosen(connectionSet.getRequest().getTargetLocation(), 1);
            crs.onStationChosen(connectionSet.getRequest().getStartLocation(), 4);
        }

        // Produktleiste anzeigen
        else if (cmd == cmdBarGraph) {
            // Each toggle swaps the two menu entries so only the opposite view is offered, then
            // rebuilds the rows with the new setting.
            showDetails = true;

            removeMenuItem(cmdBarGraph);
            addMenuItem(cmdTrainName);

            restartTimer();
        } else if (cmd == cmdTrainName) {
            showDetails = false;
            removeMenuItem(cmdTrainName);
            addMenuItem(cmdBarGraph);
            restartTimer();
        }
        // Haltepunkte der Verbindung
        else if (cmd == cmdRuns && connection != null) {
            // Shows the selected connection's summary in a message dialog.
            talnolorContext.getApp().pushDialog(
                    new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_RUNS"),
                            connection.getSummary(), this, 0));
        }
        // Verbindung ausgewaehlt
        else if (cmd == okCommand) {
            // Fruehere Verbindungen laden
            if (selectedItem != null && selectedItem.getTag().equals("before")) {

                // Online lists ask for an earlier page through a SearchScreen and run() in
                // modeBefore. Offline lists go through ProgressTask while data is pending,
                // otherwise show the earlier entries already in the offline schedule.
                if (!connectionSet.isOffline()) {
                    requestMode = modeBefore;

                    requestTask = new SearchScreen(talnolorContext, null, null, "", true, "connection");
                    ((SearchScreen) requestTask).setHost(this);
                    ((SearchScreen) requestTask).startWait(
                            TalnolorTexts.getText("CP2W_ASK_INET"), this, this, true);
                } else {
                    if (connectionSet.isPending()) {
                        new ProgressTask(this).execute(1);
                    } else {
                        listDirection = 0;

                        // With no earlier data the dialog shows OV_NOFOUND plus the list's failure
                        // message, separated by an empty line.
                        if (!connectionSet.canLoadEarlier()) {

                            // Fehlermeldung anzeigen
                            StringBuffer errorMsg = new StringBuffer();
                            errorMsg.append(TalnolorTexts.getText("OV_NOFOUND"))
                                    .append("\n\n")
                                    .append(connectionSet.getFailure()
                                            .getMessage());

                            talnolorContext.getApp().pushDialog(
                                    new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                                            errorMsg.toString(), this, 0));

                        } else {
                            // Aktualisieren
                            restartTimer();

                            // Zum Anfang scrollen
                            scrollToConnection(0);
                        }

                    }
                }
            }
            // Spaetere Verbindungen laden
            else if (selectedItem != null && selectedItem.getTag().equals("after")) {
                // Mirror of the earlier case with modeAfter, ProgressTask value 2, listDirection 1
                // and scrolling to the last connection.
                if (!connectionSet.isOffline()) {
                    requestMode = modeAfter;

                    requestTask = new SearchScreen(talnolorContext, null, null, "", true, "connection");
                    ((SearchScreen) requestTask).setHost(this);
                    ((SearchScreen) requestTask).startWait(
                            TalnolorTexts.getText("CP2W_ASK_INET"), this, this, true);
                } else {
                    if (connectionSet.isPending()) {
                        new ProgressTask(this).execute(2);
                    } else {
                        listDirection = 1;

                        if (!connectionSet.canLoadLater()) {
                            // Fehlermeldung anzeigen
                            StringBuffer errorMsg = new StringBuffer();
                            errorMsg.append(TalnolorTexts.getText("OV_NOFOUND"))
                                    .append("\n\n")
                                    .append(connectionSet.getFailure()
                                            .getMessage());

                            talnolorContext.getApp().pushDialog(
                                    new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                                            errorMsg.toString(), this, 0));

                        } else {
                            // Aktualisieren
                            restartTimer();

                            // Zum Ende scrollen
                            scrollToConnection(connectionSet.size() - 1);
                        }
                    }
                }
            }
            // Online Verbindungen abgleichen
            else if (selectedItem != null && selectedItem.getTag().equals("sync")) {
                // Sync request through the progress dialog; run() in modeOffline downloads and
                // stores the plan.
                requestMode = modeOffline;
                requestTask = new AbortableProgressDialog(
                        talnolorContext, TalnolorTexts.getText("CP2W_ASK_INET"), this, this, 0);
                talnolorContext.getApp().pushDialog(
                        (AbstractDialogHolder) (AbortableProgressDialog) requestTask);
                // Offline
            } else if (connectionAlert != null && selectedItem != null
                    && selectedItem.getTag().equals("offline")) {
                // Offline laden
                JourneyRequest request = connectionSet.getRequest();

                // Loading offline data happens through the search component's abort action, built
                // for the current request.
                connectionAlert.setAbortAction(new OfflineAction(this, request));
            } else if (selectedItem != null && selectedItem.getTag().equals("p2w")) {
                // Neue Verbindungssuche starten
                JourneyRequest request = connectionSet.getRequest();
                // The request is stored as a favourite and set to server type 1 before the new
                // search starts from parentScreen.
                FavoritesPage.setFavorite(talnolorContext, request, true);
                request.setServerType(1);
                ConnectionSearchTask.searchJourney(talnolorContext, request,
                        parentScreen);
            }
            // Verbindungsdetails anzeigen
            else if (connection != null) {
                // Any other selected row with a connection opens its detail screen, which is also
                // given connectionSet and this page.
                talnolorContext.getApp().pushPageOnCurrentStack(
                        new ConnectionDetailScreen(talnolorContext, connection,
                                connectionSet, this),
                        this, 7);
            }
        }
        // WAP
        else if (cmd == cmdWap && connection != null) {
            // Reads the selected item again instead of the connection variable; both refer to the
            // same row here.
            submitTicketRequest((Connection) getSelectedItem()
                    .getValue(), this);
        } else if (cmd == cmdRealtime) {

            // SOT requests without a correlation are searched again from parentScreen. With a
            // correlation the last connection with id CORR_CON-0 goes through loadRealtimeInfo,
            // and without such a connection nothing happens. Other requests ask for realtime for
            // the whole list.
            if (connectionSet.getRequest().isSotRequest() == true) {
                if (connectionSet.getRequest().getCorrelation() == null) {
                    ConnectionSearchTask.searchJourney(talnolorContext, connectionSet.getRequest(), parentScreen);
                } else {
                    Connection c = null;

                    for (int i = 0; i < connectionSet.size(); i++) {
                        Connection candidate = connectionSet.get(i);
                        if ("CORR_CON-0".equals(candidate.getCorrelationId())) {
                            c = candidate;
                        }
                    }

                    if (c != null)
                        loadRealtimeInfo(c, null);
                }
            } else {
                // All-null arguments make run() derive the time window from the listed connections
                // and keep no selection.
                requestRealtime(null, null, selectedFlags, null);
            }

        }
    }

    /**
     * Fragt Echtzeitinformationen fuer die Verbindungsliste ab.
     */
    void requestRealtime(DateTimeUtil onuShort, Connection selectedConnection, boolean[] flags, ConnectionDetailScreen cds) {
        // Stores the arguments for the sync branch of run() and pushes the progress dialog. A null
        // onuShort makes run() derive the time window from listDirection; a non-null
        // selectedConnection is searched for in the new schedule and opened in a detail screen.
        requestMode = modeSync;
        firstDeparture = onuShort;
        focusConnection = selectedConnection;
        this.selectedFlags = flags;
        this.pendingAction = cds;
        requestTask = new AbortableProgressDialog(talnolorContext,
                TalnolorTexts.getText("RT_ASK_INET"), this, this, 0);
        talnolorContext.getApp().pushDialog(
                (AbstractDialogHolder) (AbortableProgressDialog) requestTask);
    }

    /**
     * Fuegt den Fussweg zur Verbindungsliste hinzu, wenn einer vorhanden ist
     */
    public void addFussWegRow(Vector rows) {
        // Adds one row for the list's walk leg, if any, ahead of the connection rows.
        Connection walkConnection = connectionSet.getWalkLeg();

        // Fussweg anzeigen, wenn einer verfuegbar ist
        if (walkConnection != null) {
            String fw = TalnolorTexts.getText("OV_FUSSWEG");

            // The minutes come from the walk leg's first section. A negative value leaves only the
            // label; 1 uses the singular text, so 1 gives the DET_1MIN text and 7 the DET_MIN
            // text.
            int time = walkConnection.getSectionDuration(0);
            if (time >= 0) {
                fw += " " + time + " ";
                if (time == 1)
                    fw += TalnolorTexts.getText("DET_1MIN");
                else
                    fw += TalnolorTexts.getText("DET_MIN");
            }

            PageItem listItem = new PageItem(talnolorContext, fw);

            listItem.setForeground(ButtonMode.STYLE_SECONDARY);
            // Tag "iv" is neither "con" nor one of onAction's tags, so the row is opened as a
            // connection through the fallback in onAction.
            listItem.setTag("iv");
            listItem.setStyle("TA_LIST_MEMBER");

            listItem.setValue(walkConnection);

            // The icon is added only with server data; any failure to load it leaves the row
            // without icon.
            if (connectionSet.getResource() != null) {
                try {
                    listItem.setIcon(new BitmapLoader(talnolorContext, "haf_rt", "UNKNOWN"));
                } catch (Exception e) {
                }
            }

            rows.addElement(listItem);
        }
    }

    @Override
    public void onSelect(final int index) {
        // Same redraw check as updateHighlight, but it keeps going to restart the refresh timer
        // after a match.
        earliestTime = new DateTimeUtil();
        for (int i = 0; i < getItemCount(); i++) {
            final PageItem item = getItem(i);
            if (item.getValue() != null && item.getValue() instanceof Connection) {
                Connection test = (Connection) item.getValue();
                DateTimeUtil departure = DateTimeUtil.fromDaysAndHhmm(test
                        .getDays(), test.getDepartTime(0));
                if (departure.getEpochMinutes() >= earliestTime.getEpochMinutes()) {
                    invalidateContent();
                    break;
                }
            }
        }
        // Timer neu starten
        if (refreshTimer != null)
            refreshTimer.cancel();
        // Cancels the old timer and schedules a new one-shot task at the next full minute, using
        // the same delay formula as showScreen.
        CallbackTask refreshTask = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        long currentTime = new Date().getTime();
        refreshTimer.schedule(refreshTask, 60 * 1000L
                - currentTime % (60 * 1000));

    }

    /**
     * Baut die Ticket-URL fuer die Verbindung auf und laedt sie.
     */
    public void submitTicketRequest(Connection connection, BaseScreenFragment sender) {
        // Builds the ticket URL for one connection and starts the WAP login with it; when
        // getBestIndices returns null nothing happens. Extra server parameters are read in pairs
        // URL_TICKET_KEY_n and URL_TICKET_VAL_n, counting n from 0 while VAL_n exists, so a gap in
        // the numbering ends the list.
        int opt = 0;

        // Server holen
        ServerConfig server = talnolorContext.getConfig();

        // URL-Builder mit Basis-URL und Dokument initialisieren
        UrlBuilder url = new UrlBuilder(server.getValue("URL_TICKET_SERVER"),
                server.getValue("URL_TICKET_DOCUMENT"));

        // Mandant einsetzen
        url.addVersion(talnolorContext);


        // Weitere Serverparameter
        for (int key = 0; server.hasKey("URL_TICKET_VAL_" + key); key++)
            url.addParam(server.getValue("URL_TICKET_KEY_" + key), server
                    .getValue("URL_TICKET_VAL_" + key));

        // Beste Verbindungsabschnitte ermitteln
        int[] dots = connection.getBestIndices();

        // dots[0] is the leg giving start station and departure time, dots[1] the leg giving the
        // target station.
        if (dots != null) {
            // Zeit- und Stationsparameter hinzufuegen
            url.addParam(server.getValue("URL_TICKET_START"),
                    "" + connection.getDepartStationId(dots[0]));
            url.addParam(server.getValue("URL_TICKET_ZIEL"),
                    "" + connection.getArriveStationId(dots[1]));
            url.addParam(server.getValue("URL_TICKET_TIME"), DateTimeUtil.fromDaysAndHhmm(
                    connection.getDays(), connection.getDepartTime(dots[0]))
                    .toCompactString());


            // The parameters after this point are appended to the finished URL by hand, each
            // ending with "&"; only the connection code is passed through UrlBuilder.encode.
            String urlPath = UrlBuilder.applyLanguage(talnolorContext, url.toUrl());
            // Verbindungscode
            urlPath += server
                    .getValue("URL_TICKET_VHIN")
                    + "="
                    + UrlBuilder.encode(buildConnectionCode(connection, true))
                    + "&";


            // Via parameters are numbered from 1 in the URL, so via index 0 becomes the name from
            // URL_TICKET_V followed by 1; empty via slots are skipped without closing the gap.
            for (int i = 0; i < ConnectionRequestForm.viaCount; i++)
                if (connectionSet.getRequest().getViaLocation(i) != null) {
                    urlPath += server.getValue("URL_TICKET_V")
                            + (i+1) + "="
                            + connectionSet.getRequest().getViaLocation(i)
                            .parseQueryNumber() + "&";
                }

            // Verkehrsmittel
            String oditz = null;
            // Product string fallback: the request's products, then the server's VERB_DEF, then
            // fourteen ones.
            if (connectionSet.getRequest().getProducts() != null)
                oditz = connectionSet.getRequest().getProducts();
            if ((oditz == null || oditz.equals("")) && server.hasKey("VERB_DEF"))
                oditz = server.getValue("VERB_DEF");
            if (oditz == null || oditz.equals(""))
                oditz = "11111111111111";

            // Each '1' at position d sets bit d, and positions after 14 are ignored. Example:
            // "1010" sets bits 0 and 2, giving 5; fourteen ones give 16383.
            int val = 0;
            for (int d = 0; d < 14; d++)
                if (d < oditz.length() && oditz.charAt(d) == '1')
                    val = val | (1 << d);
            urlPath += server.getValue("URL_TICKET_PRODUCTS") + "=" + val + "&";



            // Optimierung und Optionen
            urlPath += server.getValue("URL_TICKET_OPTIMIZE") + "=0&";
            // Options: bike adds 8, direct connection adds 1, so both give 9 and neither gives 0.
            if (connectionSet.getRequest().isBikeAllowed())
                opt = 8;
            int options = connectionSet.getRequest().isDirectConnection() ? opt + 1 : opt;
            urlPath += server.getValue("URL_TICKET_OPTIONS") + "="
                    + options + "&";
            // The minimum change time is sent only when it is positive.
            if (connectionSet.getRequest().getMinChangeTime() > 0)
                urlPath += server.getValue("URL_TICKET_CHANGE") + "="
                        + connectionSet.getRequest().getMinChangeTime() + "&";


            // The ticket screen takes the finished URL and the sender it returns to.
            TicketProfileScreen cts = new  TicketProfileScreen(
                    talnolorContext, urlPath, sender);
            cts.startWapLogin();

        }
    }

    /**
     * Fuehrt die angeforderte Hintergrundanfrage aus.
     */

    @Override
    public void run() {
        // Alternativen zur aktuellen Verbindung suchen
        if (requestMode == modeP2w) {
            // Originalanfrage bilden
            JourneyRequest jRequest = connectionSet.getRequest();
            // Copies the request through toBytes so the alternative search does not change the
            // listed request.
            JourneyRequest newRequest = new JourneyRequest(jRequest.toBytes());
            newRequest.setAlternativeSearch(true);
            newRequest.setCorrectionMode(false);

            // Non-SOT requests always use true; SOT requests use true only when the focused
            // connection has correlation id CORR_CON-0.
            boolean beforeVia = true;

            if (jRequest.isSotRequest()) {
                beforeVia = false;
                if ("CORR_CON-0".equals(focusConnection.getCorrelationId()))
                    beforeVia = true;
            }

            // The VN parameter carries the focused connection in the encoding of
            // buildConnectionCode.
            newRequest.setVnParameter(buildConnectionCode(focusConnection, true), beforeVia);


            // Errors and results go to the detail screen when loadRealtimeInfo received one,
            // otherwise to this page.
            ResponsePage nextPage = (pendingAction != null) ? pendingAction
                    : this;

            // Anfrage im Hintergrund
            final ResourceFile resource = ConnectionSearchTask
                    .requestConnections(talnolorContext,
                            requestTask.getRequest(), newRequest,
                            nextPage, "connection", null);
            // Error class 100 with code 8 shows a server error in mode 2. Any other non-null
            // result opens a new overview; a null result does nothing further.
            if (resource != null && resource.getErrorClass() == 100
                    && resource.getErrorCode() == 8) {
                // Serverfehler ausgeben
                talnolorContext.getApp().pushDialog(
                        new MessageDialog(
                                talnolorContext,
                                TalnolorTexts.getText("CAP_ERROR"),
                                TalnolorTexts.getText("TALNOLOR_SERVER_ERROR") + " ("
                                        + resource.getErrorClass() + " "
                                        + resource.getErrorCode() + ")", this,
                                2));
            } else if (resource != null) {
                // Parameter sichern
                RecordStoreCache kpfe = RecordStoreCache.open(talnolorContext, "alternatives");
                // The raw plan and the serialized request are kept in the "alternatives" record
                // store cache before the new overview is built.
                kpfe.put("hafasplan", resource.getRawData());
                kpfe.putString("rp", newRequest.serialize());
                BaseScreenFragment newScr;
                // Correlated requests return to parentScreen; the rest return to nextPage.
                if (jRequest.getCorrelation() != null)
                    newScr = parentScreen;
                else
                    newScr = nextPage;

                // The new overview gets its own list built from the copied request; selectTime
                // builds its rows and selects the first day of the schedule before the pages are
                // shown.
                ServiceDaysSchedule schedule = new ServiceDaysSchedule(jRequest, resource,
                        null);
                ConnectionList cl = new ConnectionList(
                        newRequest, schedule, null, null);
                ConnectionOverview newCons = new ConnectionOverview(
                        talnolorContext, cl, newScr);
                cl.setStartTime(schedule.getFirstDay());
                newCons.selectTime(schedule.getFirstDay());
                talnolorContext.getApp().showPages(newCons, newScr, "connection", 7, false);
                talnolorContext.getApp().showMessage(TalnolorTexts.getText("SOT_TOAST"), true);
            }
        } else if (requestMode == modeSync) {
            // Echtzeitauskunft

            boolean partial = false;
            // Partial means a failure left the list incomplete; it decides below whether
            // needsUpdate is set.
            if (connectionSet.getFailure() != null && !connectionSet.isComplete()) {
                partial = true;
            }

            // Zeitraum der bisherigen Verbindungen ermitteln
            DateTimeUtil onuOffset = null;
            // Without a given start, the window spans up to 11 listed connections. listDirection 1
            // takes the last ones, otherwise the first. Example with 25 connections: direction 1
            // gives indices 15 to 24, direction 0 gives 0 to 10.
            if (firstDeparture == null) {
                int first = 0;
                int last = 0;
                if (listDirection == 1) {
                    first = Math.max(0, connectionSet.size() - 10);
                    last = connectionSet.size() - 1;
                } else {
                    first = 0;
                    last = Math.min(10, connectionSet.size() - 1);
                }
                // Departure requests start the window at the first connection's departure and end
                // it at the last one's. Arrival requests swap roles: onuOffset is the first
                // connection's final arrival and firstDeparture the last one's.
                if (connectionSet.getRequest().isDeparture()) {
                    Connection c = connectionSet.get(first);
                    firstDeparture = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                            .getDepartTime(0));
                    c = connectionSet.get(last);
                    onuOffset = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                            .getDepartTime(0));
                } else {
                    Connection c = connectionSet.get(first);
                    onuOffset = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                            .getArriveTime(c.getStopCount() - 1));
                    c = connectionSet.get(last);
                    firstDeparture = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                            .getArriveTime(c.getStopCount() - 1));
                }
            }

            // Verbindungen im Hintergrund nachladen
            ResponsePage targetPage = (pendingAction != null) ? pendingAction
                    : this;

            // The first page is requested for the window start; a null result skips the update,
            // and only the web bug below is still sent.
            ResourceFile resource = ConnectionSearchTask.requestConnections(talnolorContext, requestTask.getRequest(),
                    connectionSet.getRequest(), targetPage, "connection",
                    firstDeparture);


            if (resource != null) {

                ServiceDaysSchedule schedule = new ServiceDaysSchedule(connectionSet.getRequest(),
                        resource, firstDeparture);

                // Weitere Seiten laden, bis der bisherige Zeitraum abgedeckt ist
                while (onuOffset != null
                        && ((connectionSet.getRequest().isDeparture() && schedule
                        .getLastDay().getEpochMinutes() < onuOffset
                        .getEpochMinutes()) || (!connectionSet
                        .getRequest().isDeparture() && schedule.getFirstDay()
                        .getEpochMinutes() > onuOffset.getEpochMinutes()))) {
                    // Further pages are fetched while the schedule does not reach onuOffset: for
                    // departures while its last day is earlier, for arrivals while its first day
                    // is later. A scroll context of "---" is passed as null.
                    String selection = resource.getScrollContext();
                    if (selection.equals("---"))
                        selection = null;
                    resource = ConnectionSearchTask.requestNextPage(
                            talnolorContext,
                            requestTask.getRequest(),
                            resource.getRequestId(),
                            resource.getSequence(),
                            selection,
                            connectionSet.getRequest().isDeparture(),
                            targetPage,
                            connectionSet.getRequest().isSotRequest());
                    // A failed follow-up page ends run() at once, leaving the old list and sending
                    // no web bug.
                    if (resource == null)
                        return;
                    schedule = new ServiceDaysSchedule(connectionSet.getRequest(),
                            resource, firstDeparture);
                }
                // The reference time is the window start, after all follow-up pages have been
                // merged into the schedule.
                schedule.setReferenceTime(firstDeparture);

                // Bisher ausgewaehlte Verbindung im neuen Plan suchen
                Connection selectCon = null, altStateMatch = null;

                // The old selection is found again by id. A match in alternative state 2 goes to
                // altStateMatch instead, so no detail screen is opened for it. Any exception during
                // the search ends run() silently.
                if (focusConnection != null) {
                    try {
                        for (int i = 0; i < schedule.getDayCount(); i++) {
                            Connection c = schedule.getDay(i);
                            if (c.getId().equals(focusConnection.getId())) {
                                selectCon = c;
                                if (c.getAltState() == 2) {
                                    altStateMatch = c;
                                    selectCon = null;
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }
                }

                // Collects the realtime message as HTML-like text shown in the dialog or toast.
                StringBuffer compText = new StringBuffer("<br>");

                // Bei nur partiellen Daten Aktualisierungshinweis setzen
                if (partial && selectCon == null && focusConnection != null) {
                    // On partial data a lost selection only marks the list for update; the detail
                    // screen is not opened.
                    needsUpdate = true;
                } else {
                    // Otherwise a selection not found again falls back to the old connection
                    // object, unless the search matched it in alternative state 2.
                    if (selectCon == null && focusConnection != null && altStateMatch == null) {
                        selectCon = focusConnection;
                    }
                }
                // Neuen Verbindungsplan setzen
                connectionSet.setSchedule(schedule);
                // The new schedule comes from the server, so the list is marked online again.
                connectionSet.setOffline(false);

                // The list's start time becomes the window start used for the request.
                connectionSet.setStartTime(firstDeparture);

                // Verbindungsliste aktualisieren
                restartTimer();

                // Zum Anfang scrollen
                scrollToConnection(0);

                // Mode 0 makes the closing dialog return to this page via onComplete; mode 2 opens
                // pendingAction instead.
                int mode = 0;
                ResponsePage nextPage = this;

                if (selectCon != null) {
                    this.pendingAction = new ConnectionDetailScreen(
                            talnolorContext, selectCon, connectionSet, this);

                    ConnectionDetailScreen cds = pendingAction;
                    mode = 2;

                    // When loadStopovers returns true, run() stops here, without the realtime
                    // message or the web bug.
                    if (this.pendingAction.loadStopovers(this, requestTask.getRequest(), selectedFlags)) {
                        return;
                    }
                    nextPage = cds;
                }

                // Echtzeitmeldung zusammenstellen
                compText.append(TalnolorTexts.getText("RT_MSG_"
                        + schedule.getMaxLevel())).append(", ");
                // The summary starts with the RT_MSG text for the schedule's highest realtime
                // level, followed by whether HIM messages exist.
                compText
                        .append(resource.hasHimMessages() ? TalnolorTexts
                                .getText("RT_HIM_1") : TalnolorTexts
                                .getText("RT_HIM_0")).append(
                        "<br><br>");

                // Any message key means a dialog with all messages; the "---" text is skipped, the
                // bold title is kept.
                boolean newInfo = resource.getMessageKeys()
                        .hasMoreElements();
                for (Enumeration en = resource.getMessageKeys(); en
                        .hasMoreElements(); ) {
                    int index = ((Integer) en.nextElement())
                            .intValue();
                    compText.append("<b>")
                            .append(resource.getMessageTitle(index))
                            .append("</b><br>");

                    final String messageText = resource.getMessageText(index);
                    if (!messageText.equals("---"))
                        compText.append(messageText).append("<br>");
                    compText.append("<br>");

                }

                // With messages a dialog is shown and its mode decides the next page; without them
                // the next page is pushed directly and the short summary shown as a toast.
                if (newInfo) {
                    talnolorContext.getApp().pushDialog(
                            new MessageDialog(talnolorContext, TalnolorTexts
                                    .getText("RT_GEFINFO"),
                                    compText.toString(), this, mode));
                } else {
                    talnolorContext.getApp().pushPage(nextPage, this, "connection", 7);
                    // Informationen per Toast.
                    talnolorContext.getApp().showMessage(compText.toString(), true);
                }

            }

            // Webbug senden
            WebBugTask.sendWebBug(talnolorContext, 3);

        } else if (requestMode == modeBefore) {
            // Startzeit ermitteln
            Connection c = connectionSet.get(0);

            // Start time of the current first connection, taken before the schedule is replaced
            // and used as the new list start.
            DateTimeUtil onuOffset = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                    .getDepartTime(0));
            // Paging reuses the request id, sequence and scroll context of the current resource;
            // false asks for the earlier page, and the after branch passes true.
            String selection = connectionSet.getResource().getScrollContext();
            if (selection.equals("---"))
                selection = null;
            // Weitere Verbindungen im Hintergrund laden
            final ResourceFile result = ConnectionSearchTask.requestNextPage(
                    talnolorContext,
                    requestTask.getRequest(),
                    connectionSet.getResource().getRequestId(),
                    connectionSet.getResource().getSequence(),
                    selection,
                    false,
                    this,
                    connectionSet.getRequest().isSotRequest());

            // Erfolgreich?
            if (result != null) {
                // On success the schedule is replaced and the list rebuilt; a null result leaves
                // everything as it was.
                ServiceDaysSchedule schedule = new ServiceDaysSchedule(connectionSet.getRequest(),
                        result, null);
                connectionSet.setSchedule(schedule);
                connectionSet.setStartTime(onuOffset);

                // Verbindungsliste aktualisieren
                restartTimer();

                // Erstes Element anwaehlen
                scrollToConnection(0);

                talnolorContext.getApp().showPages(this, null, "connection", 9, false);
            }
        } else if (requestMode == modeAfter) {
            // Startzeit ermitteln
            Connection c = connectionSet.get(0);

            // Same as the earlier branch, but with the later page and scrolling to the last
            // connection.
            DateTimeUtil onuOffset = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c
                    .getDepartTime(0));
            String selection = connectionSet.getResource().getScrollContext();
            if (selection.equals("---"))
                selection = null;
            // Weitere Verbindungen im Hintergrund laden
            final ResourceFile result = ConnectionSearchTask.requestNextPage(
                    talnolorContext,
                    requestTask.getRequest(),
                    connectionSet.getResource().getRequestId(),
                    connectionSet.getResource().getSequence(),
                    selection,
                    true,
                    this,
                    connectionSet.getRequest().isSotRequest());

            // Erfolgreich?
            if (result != null) {
                ServiceDaysSchedule schedule = new ServiceDaysSchedule(connectionSet.getRequest(),
                        result, null);
                connectionSet.setSchedule(schedule);
                connectionSet.setStartTime(onuOffset);

                // Verbindungsliste aktualisieren
                restartTimer();

                // Letztes Element anwaehlen
                scrollToConnection(connectionSet.size() - 1);

                talnolorContext.getApp().showPages(this, null, "connection", 9, false);
            }
        } else if (requestMode == modeOffline) {
            // Zeitraum der angezeigten Verbindungen ermitteln
            DateTimeUtil rangeStart;
            DateTimeUtil rangeEnd;
            // The time range of the listed connections is kept so the offline schedule can be
            // limited to it.
            if (connectionSet.getRequest().isDeparture()) {
                Connection c = connectionSet.get(0);
                rangeStart = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getDepartTime(0));
                c = connectionSet.get(connectionSet.size() - 1);
                rangeEnd = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getDepartTime(0));
            } else {
                Connection c = connectionSet.get(0);
                rangeStart = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getArriveTime(c.getStopCount() - 1));
                c = connectionSet.get(connectionSet.size() - 1);
                rangeEnd = DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getArriveTime(c.getStopCount() - 1));
            }
            new TalnolorSyncScreen(talnolorContext, this);
            StringBuffer syncText = new StringBuffer();
            JourneyRequest request = connectionSet.getRequest();
            // The shared request is switched to server type 1 before syncing.
            request.setServerType(1);
            // The offline plan replaces the list only after a successful sync and when hasPlanFor
            // confirms a plan; otherwise the list stays but is still rebuilt.
            if (TalnolorSyncScreen.runSync(talnolorContext, requestTask.getRequest(), this, request, syncText)) {
                // A ChannelDataHolder failure shows its message in mode 1 and returns before the
                // rebuild.
                if (RelationListPage.hasPlanFor(talnolorContext, connectionSet.getRequest(), firstDeparture)) {
                    ChannelDataHolder offlineSchedule;
                    // A construction failure shows its message in mode 1, which onComplete maps to
                    // returning to parentScreen.
                    try {
                        offlineSchedule = new ChannelDataHolder(talnolorContext, connectionSet.getRequest());
                    } catch (Throwable e) {
                        talnolorContext.getApp().pushDialog(
                                new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), e.getMessage(), this, 1));
                        return;
                    }
                    connectionSet.setSchedule(offlineSchedule);
                    connectionSet.setOffline(true);
                    connectionSet.setTimeRange(rangeStart, rangeEnd);
                }
                // After the sync the list is rebuilt, the last connection selected and the sync
                // report shown.
                restartTimer();
                scrollToConnection(connectionSet.size() - 1);
                talnolorContext.getApp().pushDialog(
                        new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), syncText.toString(), this, 0));
            }
        }
    }

    /**
     * Zeigt das Ergebnis des Kalenderexports an.
     */
    @Override
    public void onValue(int result) {
        // Maps the calendar result: -1 not saved, 1 saved, 2 timezone note; any other value, for
        // example 0, shows the PIM error.
        MessageDialog dialog = result == -1
                ? new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), TalnolorTexts.getText("CAL_NOSAVED"), this, 0)
                : result == 1 ? new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), TalnolorTexts.getText("CAL_SAVED"), this, 0)
                : result == 2 ? new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), TalnolorTexts.getText("CAL_TIMEZONE"), this, 0)
                : new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("CAL_PIM_FEHLER"), this, 0);
        talnolorContext.getApp().pushDialog(dialog);
    }

    /**
     * Encodes the legs of a connection as "$"-separated fields per leg, with "§" after every
     * emitted leg other than the leg at the last index. Each leg starts with its kind (T$ for type
     * 2, TF$ for type 3, W$ for type 1 inside the used range), then two station fields, departure
     * and arrival in compact form, and for type 2 the station name.
     */
    private String buildConnectionCode(Connection c, boolean first) {
        String s = "";

        // minStart and incStart stay 0 when the start location is type 1 or has no type-2 leg;
        // otherwise they hold the first type-2 leg and its departure station id.
        int minStart = 0;
        int incStart = 0;

        // Ersten Fahrtabschnitt ermitteln
        if (connectionSet.getRequest().getStartLocation().getType() != 1) {
            for (int i = 0; i < c.getStopCount(); i++)
                if (c.getStopType(i) == 2) {
                    minStart = i;
                    incStart = c.getDepartStationId(i);
                    break;
                }
        }

        // Letzten Fahrtabschnitt ermitteln
        int minZiel = c.getStopCount() - 1;
        // minZiel defaults to the last leg; for a target that is not type 1 it and incZiel take
        // the last type-2 leg and its arrival station id.
        int incZiel = 0;
        if (connectionSet.getRequest().getTargetLocation().getType() != 1) {
            for (int i = c.getStopCount() - 1; i >= 0; i--)
                if (c.getStopType(i) == 2) {
                    minZiel = i;
                    incZiel = c.getArriveStationId(i);
                    break;
                }
        }

        // Abschnitte uebernehmen
        for (int i = 0; i < c.getStopCount(); i++) {
            // Types other than 1, 2 and 3 are left out of the code.
            switch (c.getStopType(i)) {
                case 1:
                    // Fussweg
                    if (i >= minStart && i <= minZiel) {
                        // Example: types 1, 2, 1, 2, 1 with non-type-1 endpoints give minStart 1
                        // and minZiel 3, so only the middle walk is written as W$.
                        s += "W$";
                        break;
                    }
                    // With first false, a type-1 leg at either end outside the range writes G@F$
                    // when that endpoint is not type 1; with first true, as in both calls here,
                    // such legs are skipped by continue.
                    if (!first
                            && (i == 0 || i == c.getStopCount() - 1 || i >= minStart && i <= minZiel)) {
                        if (i == 0
                                && connectionSet.getRequest().getStartLocation().getType() != 1) {
                            s += "G@F$";
                            break;
                        }
                        if (i == c.getStopCount() - 1
                                && connectionSet.getRequest().getTargetLocation().getType() != 1) {
                            s += "G@F$";
                        }
                        break;
                    }
                    continue;
                // The first and last legs use the request's location codes and the remembered ids
                // when that endpoint is not type 1; other legs use their own station ids.
                case 2:
                    // Zug
                    s += "T$";
                    break;
                case 3:
                    // Transfer
                    s += "TF$";
                    break;
                default:
                    continue;
            }

            // Start- und Zielkennung fuer ersten und letzten Abschnitt einsetzen
            if (i == 0 && connectionSet.getRequest().getStartLocation().getType() != 1)
                s += connectionSet.getRequest().getStartLocation().getCode() + "$"
                        + incStart + "$";
            else if (i == c.getStopCount() - 1
                    && connectionSet.getRequest().getTargetLocation().getType() != 1)
                s += incZiel + "$"
                        + connectionSet.getRequest().getTargetLocation().getCode() + "$";
            else
                s += c.getDepartStationId(i) + "$"
                        + c.getArriveStationId(i)
                        + "$";

            // Times are built from the connection's day and the leg's departure and arrival in
            // compact form.
            s += DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getDepartTime(i))
                    .toCompactString()
                    + "$";
            s += DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getArriveTime(i))
                    .toCompactString()
                    + "$";

            // Only type-2 legs add a station name; the field stays empty for the other kinds.
            if (c.getStopType(i) == 2)
                s += c.getStationName(i);

            // Trennzeichen anfuegen
            if (i != c.getStopCount() - 1)
                s += "§";
        }

        // An unchanged empty string results when no leg passes the type filter.
        return s;
    }

    /**
     * Ergebnis der Rueckfrage zur gespeicherten Anfrage
     *
     * @param success
     * @param value
     */
    @Override
    public void onResult(boolean success, int value) {
        // Success searches the pending request again with this page as target; otherwise its URL
        // opens in a ticket profile screen.
        if (success) {
            ConnectionSearchTask.searchJourney(talnolorContext, pendingRequest, this);

        } else {
            talnolorContext.getApp().pushPageOnCurrentStack(
                    new TicketProfileScreen(talnolorContext, pendingRequest.getUrl(),
                            this), this, 7);
        }
    }

    public SearchScreen getConnectionAlert() {
        return connectionAlert;
    }

    /**
     * Reagiert auf das Complete Events eines Progressdialogs
     */
    @Override
    public void onComplete(int mode) {
        // Mode 0 shows this page again, 1 returns to parentScreen, 2 opens pendingAction; other
        // values do nothing.
        switch (mode) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
                break;
            case 2:
                // Zur Detailansicht
                talnolorContext.getApp().pushPageOnCurrentStack(pendingAction, this, 7);
                break;
        }

    }

    /**
     * Prepares the modeP2w branch of run() for connection c and pushes the progress dialog; cds,
     * which may be null, becomes the page that receives results and errors.
     */
    public void loadRealtimeInfo(Connection c, ConnectionDetailScreen cds) {
        requestMode = modeP2w;
        focusConnection = c;
        this.pendingAction = cds;
        requestTask = new AbortableProgressDialog(talnolorContext,
                TalnolorTexts.getText("RT_ASK_INET"), this, this, 0);
        talnolorContext.getApp().pushDialog(
                (AbstractDialogHolder) (AbortableProgressDialog) requestTask);
    }

    /**
     * Fuegt Verbindungen tabellarisch an.
     */
    private boolean addConnectionRows(boolean mainScreen, Vector rows, int ownConnectionIndex, boolean isArrival, Vector fromCells, Vector toCells, boolean isArrWalk, boolean bmetro) {
        // Appends heading, date and connection rows to rows and always returns false. mainScreen
        // only decides whether the connection rows themselves are added; headings are added either
        // way.
        int oldDays = 0;
        boolean drawHeadline = false;
        boolean alternativesShown = false;

        JourneyRequest refRequest = connectionSet.getRequest();

        // Ermittle maximale Reisedauer in Minuten
        int maxDel = 0;
        // Longest duration in minutes, passed to ProductBarRow so bars share one scale.
        for (int i = 0; i < connectionSet.size(); i++) {
            Connection c = connectionSet.get(i);
            int b = c.getDuration();
            // Durations are hhmm-style numbers: 135 becomes 1 * 60 + 35 = 95 minutes.
            b = b / 100 * 60 + b % 100;
            if (maxDel < b)
                maxDel = b;
        }

        // The pass starts at -1. When the request has a correlation, pass -1 shows connection ownConnectionIndex
        // first under an original-plan heading. When ownConnectionIndex is -1, pass -1 equals ownConnectionIndex and is
        // skipped, so get(-1) is never reached. The normal pass skips index ownConnectionIndex.
        for (int index = -1; index < connectionSet.size(); index++) {

            // Eigene Kombi-Verbindung wird gesondert angezeigt
            if (index == ownConnectionIndex) {
                continue;
            }

            int num;
            if (index == -1) {
                // Without a correlation pass -1 adds nothing; with one it adds the original-plan
                // heading and shows the own connection first.
                if (refRequest.getCorrelation() == null)
                    continue;

                // The heading text depends on whether the request uses planned times.
                String separator = refRequest.isPlannedTime() ? TalnolorTexts
                        .getText("SOT_ORIGINAL_SOLL") : TalnolorTexts
                        .getText("SOT_ORIGINAL_IST");
                PageItem sepIt = new PageItem(talnolorContext, separator);
                sepIt.setFormats(new String[]{"BL"});
                sepIt.setTag("no select");
                sepIt.setStyle("TA_LIST_INFO");
                rows.addElement(sepIt);

                num = ownConnectionIndex;
            } else {
                num = index;
            }

            // Eigene Zusammenstellung der Verbindungen
            Vector children = new Vector();

            int[] colors = {ButtonMode.STYLE_MUTED, ButtonMode.STYLE_MUTED, ButtonMode.STYLE_MUTED,
                    ButtonMode.STYLE_MUTED, ButtonMode.STYLE_MUTED, ButtonMode.STYLE_MUTED};

            Connection c = connectionSet.get(num);

            // Datum einfuegen wenn noetig
            if (oldDays != c.getDays()) {
                // A date row appears whenever the day changes; since oldDays starts at 0, the
                // first connection gets one unless its day value is 0.
                oldDays = c.getDays();
                PageItem dateItem = new PageItem(talnolorContext,
                        TalnolorTexts
                                .formatDate(talnolorContext,
                                        DateTimeUtil
                                                .fromDosDays(oldDays)));
                dateItem.setTag("no select");
                dateItem.setStyle("TA_LIST_INFO");
                dateItem.setColors(new int[]{
                        ButtonMode.STYLE_ACCENT});

                rows.addElement(dateItem);
            }

            // Spaltenleiste beim ersten Anfuegen
            if (drawHeadline == false) {
                // The column headline is added once, before the first connection row.
                PageItem headline = new PageItem(talnolorContext, null, headerTexts,
                        rowMaskB);
                headline.setRowType(1);
                headline.setTag("no select");
                headline.setStyle("TA_LIST_INFO");

                // Wenn zu schmal, Produktspalte unterdruecken
                if (headline.getRequiredWidth() > getContentWidth() || !showDelays) {
                    // When the headline is too wide, or debug columns are off, the flag stays
                    // false and the seventh header is blanked; header texts belong to the page, so
                    // the blank lasts for later rebuilds.
                    showDelays = false;
                    headerTexts[6] = "";
                }

                rows.addElement(headline);
                drawHeadline = true;
            }

            // Strings fuer Start, Ziel, Umsteigen, Datum und Dauer erzeugen
            String[] columns = new String[7];

            // Erster Fahrtabschnitt
            int firstStop = 0;

            // Integer.MIN_VALUE marks "no delay". A negative raw delay also becomes "no delay";
            // otherwise minutes are derived from the planned time and converted for display.
            int stop0Delay = Integer.MIN_VALUE;

            // firstStop ends at the first type-2 leg, or at the stop count if there is none, which
            // skips the delay lookup.
            while (firstStop < c.getStopCount())
                if (c.getStopType(firstStop) == 2)
                    break;
                else
                    firstStop++;

            if (c.hasDelayInfo() && firstStop < c.getStopCount()) {
                stop0Delay = c.getDelayAt(firstStop, true);
                stop0Delay = stop0Delay < 0 ? Integer.MIN_VALUE
                        : StringUtils.toDelayValue(StringUtils.toDelayMinutes(
                        stop0Delay, c.getDepartTime(firstStop)));
            }

            // The shown time is the first leg's departure, even when it is a walk, while the delay
            // belongs to the first type-2 leg.
            columns[0] = TalnolorTexts.formatTime(c.getDepartTime(0));
            if (stop0Delay != Integer.MIN_VALUE) {
                columns[1] = StringUtils.formatDelay(c
                                .getDepartTime(firstStop),
                        stop0Delay, false,
                        c.isPlatformChanged(firstStop));
                colors[1] = StringUtils.delayColor(stop0Delay);
            } else {
                columns[1] = "";
            }

            // For SOT in-train data with a train name, the departure columns stay empty.
            if (refRequest.getTrainName() != null && bmetro) {
                // Ausblenden
                columns[0] = "";
                columns[1] = "";
            }


            // Same search from the end: lastStop is the last type-2 leg or -1, and its arrival
            // delay is shown next to the final arrival time.
            int lastStopDelay = Integer.MIN_VALUE;
            int lastStop = c.getStopCount() - 1;

            while (lastStop >= 0)
                if (c.getStopType(lastStop) == 2)
                    break;
                else
                    lastStop--;
            if (c.hasDelayInfo() && lastStop >= 0) {
                lastStopDelay = c.getDelayAt(lastStop, false);
                lastStopDelay = lastStopDelay < 0 ? Integer.MIN_VALUE
                        : StringUtils.toDelayValue(StringUtils.toDelayMinutes(
                        lastStopDelay, c.getArriveTime(lastStop)));
            }
            columns[2] = TalnolorTexts.formatTime(c.getArriveTime(c.getStopCount() - 1));
            if (lastStopDelay != Integer.MIN_VALUE) {
                columns[3] = StringUtils.formatDelay(c
                                .getArriveTime(lastStop),
                        lastStopDelay, false,
                        c.isPlatformChanged(lastStop));
                colors[3] = StringUtils.delayColor(lastStopDelay);
            } else {
                columns[3] = "";
            }

            // Change count as "2x"; zero changes show "-".
            if (c.getChangeCount() != 0) {
                columns[4] = c.getChangeCount() + "x";
            } else {

                columns[4] = "-";
            }
            columns[5] = TalnolorTexts.formatTimeValue(c.getDuration(), true);

            // The debug column needs showDelays and non-compact mode; otherwise it is empty.
            if (showDelays && !compactMode) {
                columns[6] = c.getDebugInfo();

            } else {

                columns[6] = "";

            }

            // rowMaskA has one format per column, and colors sets the delay colours computed
            // above.
            PageItem connectionItem = new PageItem(talnolorContext, null, columns, rowMaskA);

            connectionItem.setRowType(1);

            connectionItem.setColors(colors);

            if (compactMode) {

                // Produktleiste eintragen

                int walkStartTime = -1;
                // walkEndTime receives the summed trailing walk minutes only when the trailing
                // walk block is incomplete; it stays -1 otherwise.
                int walkEndTime = -1;
                Vector stationTexts = new Vector();
                Vector formats = new Vector();
                Vector images = new Vector();
                Vector indices = new Vector();

                // walkTime ends as the leading walk total or -1. A leading block whose legs are
                // all complete is skipped without icon and leaves walkStartTime at -1; an
                // incomplete block keeps its icon and its minutes, e.g. walks of 3 and 4 give 7,
                // which walkStartTime then carries through the type-2 legs.
                int walkTime = -1;
                boolean iconsFailed = false;

                for (int k = 0; k < c.getStopCount(); k++) {
                    // Only type-2 legs and type-1 legs at the first or last position become icons;
                    // walks in the middle are left out of the strip.
                    if (!(c.getStopType(k) == 2
                            || (c.getStopType(k) == 1 && (k == 0
                            || k == c.getStopCount() - 1)))) {
                        continue;
                    }

                    if (c.getStopType(k) == 1) {
                        if (k == 0) {
                            // Fusswege am Anfang zusammenfassen
                            boolean good = true;
                            walkTime = 0;
                            for (int i = 0; i < c.getStopCount()
                                    && c.getStopType(i) == 1; i++) {
                                if (!c.isLegComplete(i)) {
                                    good = false;
                                }
                                walkTime += c.getSectionDuration(i);
                            }
                            if (good == true) {
                                continue;
                            }
                        } else {
                            // Fusswege am Ende zusammenfassen
                            boolean good = true;
                            int trailingWalkTime = 0;
                            for (int i = c.getStopCount() - 1; i >= 0
                                    && c.getStopType(i) == 1; i--) {
                                if (!c.isLegComplete(i)) {
                                    good = false;
                                }
                                trailingWalkTime += c.getSectionDuration(i);
                            }
                            if (good == true) {
                                continue;
                            }
                            // For an incomplete trailing walk, walkTime falls back to the leading
                            // total, while walkEndTime takes the trailing sum.
                            walkTime = walkStartTime;
                            walkEndTime = trailingWalkTime;
                        }
                    } else {
                        // Type-2 legs do not change the carried walk time; they reassign the same
                        // value below.
                        walkTime = walkStartTime;
                    }

                    // Any icon failure drops all icons and stops the loop; the station texts
                    // collected so far are still shown.
                    try {
                        images.addElement(StringUtils.createLegIcon(talnolorContext, c, k, true));
                    } catch (Exception e) {
                        // Ohne Icons keine Produktleiste
                        images = new Vector();
                        indices = new Vector();
                        iconsFailed = true;
                        break;
                    }
                    // Each icon records the text index it stands before, i.e. the number of texts
                    // collected so far.
                    indices.addElement(new Integer(formats
                            .size()));

                    if (c.getStopType(k) == 2) {
                        // Anzeige mit Gleis
                        String sText = c.getStationName(k);

                        // Stations with a platform read "Name / platform".
                        String pl = c.getPlatformName(k);
                        if (pl != null) {
                            sText += " / " + pl;
                        }

                        stationTexts.addElement(sText);
                        formats.addElement(" L");
                        walkStartTime = walkTime;
                    } else if (c.getStopType(k) == 1
                            && k == c.getStopCount() - 1) {
                        // mit leerem Text ausfuellen
                        stationTexts.addElement("");
                        formats.addElement(" L");
                        walkStartTime = walkTime;
                    } else {
                        // A leading walk shows, as its text, the departure time of the first
                        // type-2 leg; without such a leg it adds no text.
                        if (c.getStopType(k) == 1 && k == 0) {
                            int i = 0;
                            while (i < c.getStopCount()
                                    && c.getStopType(i) != 2) {
                                i++;
                            }
                            if (i < c.getStopCount()) {
                                stationTexts.addElement(TalnolorTexts.formatTime(c
                                        .getDepartTime(i)));
                                formats.addElement(" L");
                            }
                        }
                        walkStartTime = walkTime;
                    }
                }
                // After an icon failure walkTime keeps the value it had at the break instead of
                // the carried leading total.
                if (!iconsFailed) {
                    walkTime = walkStartTime;
                }


                String[] stationCells = new String[stationTexts.size()];
                stationTexts.copyInto(stationCells);

                String[] formatTags = new String[formats.size()];
                formats.copyInto(formatTags);

                PageItem l = new PageItem(talnolorContext, null, stationCells, formatTags);

                l.setStyle("TA_CONNECTION_MIDDLE");

                int iindex = 0;
                int[] arr = new int[indices.size()];

                // Unboxes the recorded text positions into the int array setImages expects.
                while (iindex < indices.size()) {
                    arr[iindex] = (Integer) indices.elementAt(iindex);

                    iindex++;
                }

                BitmapLoader[] ar = new BitmapLoader[images.size()];
                images.copyInto(ar);

                l.setImages(ar, null, arr);

                l.setCompact(true);
                // With showDetails the product bar replaces the station strip; only one of the two
                // is added.
                if (showDetails) {
                    PageItem productBarItem = new ProductBarRow(
                            talnolorContext, c, maxDel);

                    productBarItem.setStyle("TA_CONNECTION_MIDDLE");

                    children.addElement(productBarItem);
                } else {
                    children.addElement(l);
                }

                // restartTimer passes false here, so these rows come only from calls that ask for
                // them: SOT in-train rows with a train name, otherwise walk rows to the first and
                // from the last station.
                if (isArrWalk == true) {
                    if (refRequest.getTrainName() != null && bmetro) {

                        // Weiterfahrt im Zug einfuegen
                        String[] cells = new String[]{
                                TalnolorTexts.getText("SOT_CONTINUEJOURNEY"),
                                c.getStationName(0)};
                        PageItem listItemTrain = new PageItem(talnolorContext,
                                null, cells, new String[]{"  ", " B"});
                        listItemTrain.setCompact(true);
                        listItemTrain.setStyle("TA_CONNECTION_MIDDLE");

                        children.addElement(listItemTrain);

                        // Ankunft einsetzen
                        int[] arrColors = {ButtonMode.STYLE_STRONG, ButtonMode.STYLE_STRONG};
                        String[] arrCells = new String[2];
                        arrCells[0] = c.getArriveName(0);
                        arrCells[0] += " - " + TalnolorTexts.getText("ARRIVAL") + " ";
                        arrCells[0] += TalnolorTexts.formatTime(c.getArriveTime(0));
                        // A negative raw delay stays negative and leaves the delay cell empty.
                        int stop2Delay = c.getDelayAt(0, false);
                        if (stop2Delay >= 0) {
                            stop2Delay = StringUtils.toDelayValue(StringUtils.toDelayMinutes(
                                    stop2Delay, c.getArriveTime(0)));
                        }

                        arrCells[1] = "";
                        if (stop2Delay >= 0) {
                            arrCells[1] = StringUtils.formatDelay(c.getDepartTime(0),
                                    stop2Delay, false, false);
                            arrColors[1] = StringUtils.delayColor(stop2Delay);
                        }

                        listItemTrain = new PageItem(talnolorContext, null,
                                arrCells, new String[]{"  ", "  "});


                        listItemTrain.setCompact(true);
                        listItemTrain.setColors(arrColors);
                        listItemTrain.setStyle("TA_CONNECTION_MIDDLE");

                        children.addElement(listItemTrain);
                    } else {


                        // Fussweg zum Startbahnhof
                        String[] cells = new String[]{
                                (String) fromCells.elementAt(num), ""};
                        // Minutes appear only for a known walk time, and the walk icon only when
                        // that text is not empty; an icon failure leaves the row without icon.
                        if (walkTime >= 0)
                            cells[1] = walkTime + " "
                                    + TalnolorTexts.getText("OV_MIN");

                        PageItem listItemTrain = new PageItem(talnolorContext, null,
                                cells, suffixCells);
                        listItemTrain.setCompact(true);

                        if (cells[1].length() != 0) {
                            try {
                                listItemTrain
                                        .setImages(new BitmapLoader[]{StringUtils
                                                        .createLegIcon(talnolorContext,
                                                                c, 0,
                                                                true)}, null,
                                                new int[]{1});
                            } catch (Exception e) {
                            }
                        }
                        listItemTrain.setStyle("TA_CONNECTION_MIDDLE");

                        children.addElement(listItemTrain);
                    }
                    // The walk row from the target is left out for in-train SOT data with a
                    // single-leg connection.
                    if (!(refRequest.getTrainName() != null && bmetro && c.getStopCount() == 1)) {
                        // Fussweg vom Zielbahnhof
                        String[] cells = new String[]{(String) toCells.elementAt(num),
                                ""};
                        if (walkEndTime >= 0)
                            cells[1] = walkEndTime
                                    + " " + TalnolorTexts.getText("OV_MIN");

                        PageItem listItemTrain = new PageItem(talnolorContext, null, cells,
                                suffixCells);
                        listItemTrain.setCompact(true);

                        if (cells[1].length() != 0) {
                            try {
                                listItemTrain
                                        .setImages(new BitmapLoader[]{StringUtils
                                                        .createLegIcon(talnolorContext, c,
                                                                c.getStopCount() - 1,
                                                                true)}, null,
                                                new int[]{1});
                            } catch (Exception e) {
                            }
                        }
                        listItemTrain.setStyle("TA_CONNECTION_MIDDLE");

                        children.addElement(listItemTrain);
                    }
                }

            }

            // Realtime notes are added only when the list has server data and the connection has
            // delay information.
            String alertA = null;

            // Echtzeitmeldungen nur bei vorhandenen Serverdaten anzeigen
            if (connectionSet.getResource() != null) {
                String alertText = "UNKNOWN";

                if (c.hasDelayInfo()) {

                    // Modifizierte Verbindung
                    int altState = c.getAltState();
                    // Alternative state 2 shows RT_HASALT, 1 shows RT_ISALT; alertA is cleared
                    // afterwards so the cancellation check starts fresh.
                    if (altState == 2) {
                        alertA = TalnolorTexts.getText("RT_HASALT");
                        alertText = "hasalt";
                    } else if (altState == 1) {
                        alertA = TalnolorTexts.getText("RT_ISALT");
                        alertText = "isalt";
                    }
                    if (alertA != null) {
                        PageItem alertItem = new PageItem(talnolorContext, new BitmapLoader(
                                talnolorContext, "haf_rt", alertText), alertA);
                        alertItem.setCompact(true);
                        alertItem.setFormats(new String[]{" L"});
                        alertItem.setStyle("TA_CONNECTION_MIDDLE");
                        children.addElement(alertItem);

                        alertA = null;
                    }

                    // Ausfall oder Verspaetung
                    int stateRow = c.getRealtimeState();
                    // A cancelled connection always shows HAS_RTINFO, whatever the state; state -2
                    // alone shows RT_CANCEL and state 5 TOLATE. Cancel notes get the alert colour.
                    if (stateRow == -2 && c.isCancelled()) {
                        alertA = TalnolorTexts.getText("HAS_RTINFO");
                        alertText = "cancel";
                    } else if (c.isCancelled()) {
                        alertA = TalnolorTexts.getText("HAS_RTINFO");
                        alertText = "cancel";
                    } else if (stateRow == -2) {
                        alertA = TalnolorTexts.getText("RT_CANCEL");
                        alertText = "cancel";
                    } else if (stateRow == 5) {
                        alertA = TalnolorTexts.getText("TOLATE");
                        alertText = "tolate";
                    }

                    if (alertA != null) {
                        PageItem alertItem = new PageItem(talnolorContext, new BitmapLoader(
                                talnolorContext, "haf_rt", alertText), alertA);
                        if (alertText.equals("cancel"))
                            alertItem
                                    .setColors(new int[]{
                                            ButtonMode.STYLE_ALERT});
                        alertItem.setCompact(true);
                        alertItem.setFormats(new String[]{" L"});
                        alertItem.setStyle("TA_CONNECTION_MIDDLE");

                        children.addElement(alertItem);
                    }

                    // Weitere Meldungen eintragen, doppelte nur einmal
                    if (c.hasMessages()) {
                        // Messages follow a chain starting at getMessageLink(0) until a link is 0.
                        // Trimmed text plus type is the key, so a repeated message is shown once;
                        // a message whose row fails to build is skipped and not recorded.
                        Hashtable shownMessages = new Hashtable();

                        for (int m = c.getMessageLink(0); m != 0; m = c.getMessageLink(m)) {
                            if (!shownMessages.containsKey(c.getMessageText(m)
                                    .trim()
                                    + c.getMessageType(m))) {
                                try {
                                    String type = c.getMessageType(m);
                                    BitmapLoader img = new BitmapLoader(talnolorContext,
                                            "haf_rt", type);

                                    PageItem alertItem = new PageItem(talnolorContext,
                                            img,
                                            c.getMessageText(m).trim()
                                    );

                                    alertItem.setFormats(new String[]{" L"});
                                    alertItem.setCompact(true);

                                    alertItem.setStyle("TA_CONNECTION_MIDDLE");

                                    children.addElement(alertItem);
                                    shownMessages.put(c.getMessageText(m).trim()
                                            + c.getMessageType(m), "");
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }

            // Children become the expandable part of the connection row.
            PageItem[] childItems = new PageItem[children.size()];

            children.copyInto(childItems);

            // The last child gets the bottom style. In compact mode children always holds the
            // product row, so it is not empty.
            childItems[childItems.length - 1].setStyle("TA_CONNECTION_BOTTOM");

            connectionItem.setChildren(childItems);

            connectionItem.setValue(c);
            // Tag "con" is what scrollToConnection counts, and the value is what onAction and the
            // highlight check read back.
            connectionItem.setTag("con");
            connectionItem.setStyle("TA_CONNECTION_TOP");

            // Only rows for the main screen are added; child rows are built either way.
            if (mainScreen) {
                rows.addElement(connectionItem);
            }


            // Ueberschrift fuer die Alternativen nach der eigenen Verbindung
            if (ownConnectionIndex != -1 && alternativesShown == false && refRequest.getCorrelation() != null) {
                // The alternatives heading appears once, after the first row emitted. With a
                // correlation, that is the ownConnectionIndex row from pass -1. It is followed by SOT_AFTER when
                // isArrival is set, or by SOT_NO_ALTERNATIVES when the set holds only one
                // connection.
                alternativesShown = true;

                PageItem separatorItem = new PageItem(talnolorContext, "");
                separatorItem.setCompact(true);
                separatorItem.setFormats(new String[]{" L"});
                separatorItem.setTag("no select");
                separatorItem.setStyle("TA_LIST_INFO");
                rows.addElement(separatorItem);

                PageItem sotHeader = new PageItem(talnolorContext, TalnolorTexts
                        .getText("SOT_ALTERNATIVES"));
                sotHeader.setFormats(new String[]{"BL"});
                sotHeader.setTag("no select");
                sotHeader.setStyle("TA_LIST_INFO");
                rows.addElement(sotHeader);

                if (isArrival) {
                    PageItem alternativeIntroduction = new PageItem(talnolorContext,
                            TalnolorTexts.getText("SOT_AFTER"));
                    alternativeIntroduction.setFormats(new String[]{" L"});
                    alternativeIntroduction.setTag("no select");
                    alternativeIntroduction.setStyle("TA_LIST_INFO");
                    rows.addElement(alternativeIntroduction);

                    alternativesShown = true;
                } else if (connectionSet.size() == 1) {
                    PageItem alternativeIntroduction = new PageItem(talnolorContext, TalnolorTexts
                            .getText("SOT_NO_ALTERNATIVES"));
                    alternativeIntroduction.setFormats(new String[]{" L"});
                    alternativeIntroduction.setTag("no select");
                    alternativeIntroduction.setStyle("TA_LIST_INFO");
                    rows.addElement(alternativeIntroduction);
                }
            }
        }

        // The result is a constant false; restartTimer ignores it.
        return false;
    }


}
