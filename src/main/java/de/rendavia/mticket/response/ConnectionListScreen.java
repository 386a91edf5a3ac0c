/*
 * Builds and maintains a list screen of departures or arrivals for one journey request and
 * refreshes its times once a minute. restartTimer rebuilds every list item from connectionSet: the
 * optional departure/arrival toggle, a station or start/target box, paging buttons, day headers
 * and connection rows, then footer notes. updateDelays only rewrites the time and delay columns of
 * rows tagged "con", switching between relative and absolute times by the shared static
 * displayMode. onAction dispatches by command identity and by the selected item's tag, either
 * starting new searches, paging, or opening other screens. load (reached through run) fetches
 * results, replaces connectionSet and rebuilds; the request field links the progress dialog to the
 * listener callbacks, which dereference it.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Implements several listener roles so that the same instance can be handed to menus, sub-item
 * actions, dialogs, the station search and the progress dialog; run() is the Runnable entry point
 * and only calls load with the current request and selectedTime.
 */
public class ConnectionListScreen
    extends ResponsePage
    implements ActionListener, IntSelectListener, IntCompleteListener, StationListener, ChannelResponseListener, Runnable
{

    /**
     * Two row formats for each connection row, one for each of its two texts: the start time text
     * and the operator text.
     */
    private static String[] rowStyles = {
            "BL",
            " L"
    };

    /**
     * Screen returned to by the back command and by completion code 1, and passed as the host to
     * every ConnectionSearchTask.searchJourney call made here.
     */
    BaseScreenFragment parent;

    // request parameters
    private ConnectionList connectionSet;

    /**
     * Set only by load; onComplete code 2 pushes it, so it is null until a load has run.
     */
    private BaseScreenFragment returnScreen = null;

    // list items
    private PageItem departureButton, arrivalButton;

    /**
     * Created only when the config is in departure mode. The departure/arrival buttons, the empty
     * date command and the station choice all read its value as the request time.
     */
    private DateTimeInputElement dateInput;

    // commands
    private ActionItem favoriteCommand = new ActionItem(TalnolorTexts.getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);

    /**
     * Added to the menu only when runs are enabled; in onAction it acts only when the selected
     * item carries a Connection value.
     */
    private ActionItem runsCommand = new ActionItem(TalnolorTexts.getText("CMD_RUNS"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 9);

    /**
     * Added to the menu only when the set is not empty at construction; it opens a progress dialog
     * that becomes the request field.
     */
    private ActionItem realtimeCommand = new ActionItem(TalnolorTexts.getText("CMD_ECHTINF"), ActionItem.ACTION_DOWN, 7);

    /**
     * When dispatched it triggers a full rebuild of the list through restartTimer.
     */
    private ActionItem timetableCommand = new ActionItem(TalnolorTexts.getText("CMD_FAHRPLAN"), ActionItem.ACTION_DOWN, 8);

    /**
     * Shows the target location name in a message dialog, and only when the target location and
     * its name are both present.
     */
    private ActionItem planInfoCommand = new ActionItem(TalnolorTexts.getText("CAP_INFO"), ActionItem.ACTION_DOWN, 11);

    /**
     * Flips the static displayMode between 2 and 3 and rewrites the row times.
     */
    private ActionItem toggleModeCommand = new ActionItem(TalnolorTexts.getText("CAP_INFO"), ActionItem.ACTION_DOWN, 11);

    /**
     * Opens the stop list of the selected connection; ignored when no connection row is selected.
     */
    private ActionItem trainCommand = new ActionItem(TalnolorTexts.getText("TRAIN_EIN"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 5);

    /**
     * Builds a shortcut named after the start and target location names.
     */
    private ActionItem shortcutCommand = new ActionItem(TalnolorTexts.getText("CMD_SHORTCUT"), ActionItem.ACTION_DOWN, 10);

    /**
     * Public and dispatched internally when an item tagged "station" is confirmed; it opens the
     * station search on channel 1.
     */
    public ActionItem selectStationCommand = new ActionItem(TalnolorTexts.getText("SELECT_STATION"), ActionItem.ACTION_SCROLL, 12);

    /**
     * Empty-label action attached to the arrival button as a sub-item of the departure button; in
     * onAction it switches the request to arrival and searches again.
     */
    private ActionItem arrivalCommand = new ActionItem("", ActionItem.ACTION_SCROLL, 1);

    // misc
    private static int displayMode = 3;

    /**
     * Replaced by a new Timer in showScreen and onSelect; onLeave and onSelect cancel the current
     * one.
     */
    private Timer refreshTimer = null;

    /**
     * One-element title item array set in the constructor and built from titleParts[0].
     */
    private PageItem[] titleButtons;

    /**
     * Index 0 is replaced in the constructor by the departure or arrival title; index 1 is reset
     * to empty on every rebuild.
     */
    private String[] titleParts = {
          TalnolorTexts.getText("OV_SHORT"),
          ""
        };

    /**
     * Three formats for the column caption row, paired one to one with the three columnHeaders
     * entries.
     */
    private String[] sectionStyles = {
            "BL00:00",
            "B ZUGNAMEN",
            " R"
    };

    /**
     * Built once in the constructor from isDeparture: time heading, direction heading and platform
     * heading. A later direction change on the request does not rebuild them.
     */
    private String[] columnHeaders = null;

    /**
     * Time used for paging and realtime requests; run() passes it to load.
     */
    private DateTimeUtil selectedTime = null;

    /**
     * Created lazily on the first rebuild that needs it and then reused, so later rebuilds add the
     * same instance again.
     */
    private SearchScreen departureInput = null;

    /**
     * Holds the progress dialog created for a realtime request or the holder passed to load. It is
     * set to null after a successful load and when a station is chosen; setMessage, isCancelled
     * and getRequest call through it, so they require it to be set.
     */
    private RequestHolder request;

    /**
     * Action of the start/target info box built outside departure mode; it toggles the favorite
     * state of the request.
     */
    private ActionItem favoriteToggleCommand = new ActionItem(TalnolorTexts.getText("CMD_FAVORITE"), ActionItem.ACTION_DOWN, 10);

    /**
     * Recreated on each rebuild where the start location exists and is not bookmarked; otherwise
     * it keeps its earlier value, possibly null.
     */
    private PageItem favoriteButton = null;

    /**
     * Switched on in load when the request has a train number other than -1 and
     * URL_EZ_KEY_JOURNEY_ID is configured. It adds per-row reachability icons and a legend;
     * nothing here sets it back to false.
     */
    private boolean showReachability = false;

    /**
     * Stamped with the current time on every rebuild; showScreen compares its epoch minute with
     * now to decide whether times must be recomputed.
     */
    DateTimeUtil refreshTime;

    /**
     * Loads menu icons, derives headings and title from the request direction, and in departure
     * mode replaces the normal menu with back only and builds the departure/arrival toggle and
     * date input. The list itself stays a placeholder until restartTimer runs.
     */
    public ConnectionListScreen( TalnolorContext context, ConnectionList set, BaseScreenFragment parent )
    {
        super(context);

        // load icons
        TalnolorUtils.executeRequest(favoriteCommand, new BitmapLoader(this.talnolorContext, "haf_options", "FAVORIT"));
        TalnolorUtils.executeRequest(realtimeCommand, new BitmapLoader(this.talnolorContext, "haf_options", "REFRESH"));
        TalnolorUtils.executeRequest(planInfoCommand, new BitmapLoader(this.talnolorContext, "haf_options", "PLANINFO"));
        TalnolorUtils.executeRequest(shortcutCommand, new BitmapLoader(this.talnolorContext, "haf_options", "SHORTTIMETABLE"));

        this.parent = parent;
        this.connectionSet = set;
        // Direction-dependent headings: departure requests use the OV_HEAD_AB/OV_HEAD_DIR texts,
        // arrival requests the OV_HEAD_AN/OV_HEAD_ANDIR texts; the platform heading is shared.
        this.columnHeaders = new String[]{
                this.connectionSet.getRequest().isDeparture() ? TalnolorTexts.getText("OV_HEAD_AB")
                                                              : TalnolorTexts.getText("OV_HEAD_AN"),
                this.connectionSet.getRequest().isDeparture() ? TalnolorTexts.getText("OV_HEAD_DIR")
                                                              : TalnolorTexts.getText("OV_HEAD_ANDIR"),
                TalnolorTexts.getText("PLATF")
        };

        addMenuItem(okCommand);
        addMenuItem(backCommand);

        // The favorite menu entry is left out when this screen was opened from a
        // StationActionsScreen.
        if( !(this.parent instanceof StationActionsScreen) )
        {
            addMenuItem(favoriteCommand);
        }

        addMenuItem(shortcutCommand);

        if( this.talnolorContext.getConfig().isRunsEnabled() )
        {
            addMenuItem(runsCommand);
        }
        if( this.talnolorContext.getConfig().isTrainEnabled() )
        {
            addMenuItem(trainCommand);
        }

        // The realtime entry is offered only when the set has results at construction time.
        if( !connectionSet.isEmpty() )
        {
            addMenuItem(realtimeCommand);
        }

        setMenuListener(this);

        interactive = false;
        headerEnabled = false;

        // The same direction check picks the title; it fills titleParts[0] and then becomes the
        // only title item.
        titleParts[0] = this.connectionSet.getRequest().isDeparture() ? TalnolorTexts.getText("AN_AB_ABFAHRTEN")
                                                                      : TalnolorTexts.getText("AN_AB_ANKUNFT");
        titleButtons = new PageItem[1];
        titleButtons[0] = new PageItem(this.talnolorContext, TalnolorApp.instance, titleParts[0]);
        setItems(titleButtons);

        // Placeholder shown as the current item until a rebuild replaces the list.
        setCurrentItem(new PageItem(this.talnolorContext, TalnolorTexts.getText("OV_NOFOUND")));

        // Departure mode drops every menu entry added above except back, and registers with the
        // navigator before the toggle buttons are built.
        if( this.talnolorContext.getConfig().isDepartureMode() )
        {
            clearMenuItems();
            addMenuItem(backCommand);

            getNavigator().register(this);
            departureButton = new PageItem(this.talnolorContext, TalnolorTexts.getText("DEPARTURE"));
            departureButton.setFormats(new String[]{
                    "BC"
            });
            arrivalButton = new PageItem(this.talnolorContext, TalnolorTexts.getText("ARRIVAL"));
            arrivalButton.setFormats(new String[]{
                    "BC"
            });

            // updateTimeButtons dereferences both buttons, so it must run after both are created.
            updateTimeButtons();

            // The arrival button is nested as a sub-item of the departure button with
            // arrivalCommand as its action and this screen as listener, so picking it reaches
            // onAction as arrivalCommand.
            departureButton.setSubItems(new PageItem[]{
                    arrivalButton
                }, new ActionItem[]{
                            arrivalCommand
                    },
            true,
                    this);

            // The longer of the two label texts is embedded into the date input's first format
            // string.
            String s = StringUtils.longestOf(new String[]{
                    TalnolorTexts.getText("LOC_STATION"), TalnolorTexts.getText("AN_AB_DIRECTION") });

            dateInput = new DateTimeInputElement(this.talnolorContext, TalnolorTexts.getText( "CAL_TIMEDATE" ), "inputDate", "", true, "", "", this);
            // The date input starts at the request time of the current set.
            dateInput.setValue(connectionSet.getRequest().getRequestTime());
            dateInput.setFormats(new String[]
                    { "BL" + s + " ",
                       "  " });
            dateInput.setStyle( "TA_DATE_TIME" );
            dateInput.setDepartureArrivalVisible(false);
        }
    }

    /**
     * Stores the chosen date in the connection set and rebuilds the whole list from it.
     */
    public void onTimeSelected(DateTimeUtil datetime)
    {
        connectionSet.setDate(datetime);
        restartTimer();
    }

    /**
     * Despite its name it does not touch refreshTimer: it rebuilds every list item from
     * connectionSet and shows them at the previous selection index. It is synchronized together
     * with updateDelays, so a rebuild and a time update on the same instance never interleave.
     */
    private synchronized void restartTimer()
    {
        // The selection is kept by index, not by item, so after a rebuild the same position is
        // selected even if different items now sit there.
        int selectedIndex = getSelectedIndex();
        Vector outliste = new Vector();

        // Marks this rebuild's minute for the staleness check in showScreen.
        refreshTime = new DateTimeUtil();

        titleParts[1] = "";

        if( departureButton != null )
        {
            outliste.addElement(departureButton);
        }

        Connection conn;
        int size = this.connectionSet.size();
        JourneyRequest request = this.connectionSet.getRequest();
        boolean isDeparture = request.isDeparture();

        // The station or start/target box appears only when a start location exists and is not
        // bookmarked.
        if( request.getStartLocation() != null )
        {
            if( !request.getStartLocation().getBookmarked() )
            {
                this.favoriteButton = new PageItem(this.talnolorContext, "");
                // Favorite icon reflects whether the request is already stored as a favorite.
                if( FavoritesPage.isFavoriteConnection(this.talnolorContext, request) )
                {
                    favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV"));
                }
                else
                {
                    favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV_OFF"));
                }
                PageItem from = new PageItem(this.talnolorContext, "");
                // Without a target name the target cell reuses the empty start item.
                PageItem to = from;
                if( request.getTargetLocation() != null && request.getTargetLocation().getName() != null )
                {
                    to = new PageItem(this.talnolorContext, request.getTargetLocation().getName());
                }

                // Departure mode shows a station box tagged "station" followed by the date input;
                // confirming the "station" item reroutes to selectStationCommand.
                if( this.talnolorContext.getConfig().isDepartureMode() )
                {
                    String station = "";
                    if( request.getStartLocation() != null && request.getStartLocation().getName() != null )
                    {
                        station = request.getStartLocation().getName();
                    }
                    DualRowInfoBox box = new DualRowInfoBox(this.talnolorContext, new PageItem[]{
                            new PageItem(this.talnolorContext, TalnolorTexts.getText("LOC_STATION"), station)
                    },
                            null,
                            null,
                            null);

                    box.setStyle("TA_INFOBOX");
                    box.setTag("station");
                    box.setKeepEmptyRows(false);
                    outliste.addElement(box);
                    outliste.addElement(dateInput);
                }
                else
                {
                    // Otherwise a two-row box: start name with the favorite button, then target
                    // with an icon; its action is favoriteToggleCommand with this screen as
                    // listener.
                    DualRowInfoBox box = new DualRowInfoBox(this.talnolorContext, new PageItem[]{
                            new PageItem(this.talnolorContext, request.getStartLocation().getName()),
                            this.favoriteButton
                    },
                            new PageItem[]{
                            to,
                            new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "UNKNOWN"), "")
                    },
                            this.favoriteToggleCommand,
                            this);

                    box.setStyle("TA_INFOBOX");
                    box.setTag("no select");

                    outliste.addElement(box);
                }
            }
        }

        PageItem offlineInfo = null;
        // The separator is always added; it only carries text when the set is offline.
        if( this.connectionSet.isOffline() )
        {
            offlineInfo = new PageItem(this.talnolorContext, "- " + TalnolorTexts.getText("OFFLINE") + " -");
        }
        else
        {
            offlineInfo = new PageItem(this.talnolorContext, "");
        }
        offlineInfo.setSeparator(true);
        offlineInfo.setFormats(new String[]{ " L" });
        offlineInfo.setTag("no select");
        offlineInfo.setStyle("TA_SEPARATOR");
        outliste.addElement(offlineInfo);

        // The search input is offered only for a live result: no offline info, not cached and not
        // empty.
        if( this.connectionSet.getOfflineInfo() == null && !this.connectionSet.isCached() && !this.connectionSet.isEmpty() )
        {
            if( departureInput == null )
            {
                departureInput = new SearchScreen(this.talnolorContext, null, null, "", "departure");
            }

            departureInput.setHost(this);
            departureInput.setTag("no select");
            outliste.addElement(departureInput);

            // The offline button needs an online result and a plan from either source; it is
            // tagged "offline" and handled in onAction only when departureInput exists.
            if( !this.connectionSet.isOffline() && (RelationListPage.hasPlanFor(this.talnolorContext, request, null) || OfflinePlanManager.isOfflineAvailable(this.talnolorContext, request)))
            {
                PageItem tip = new PageItem(this.talnolorContext, "");
                tip.setSeparator(true);
                tip.setFormats(new String[]{ " L" });
                tip.setTag("no select");
                tip.setStyle("TA_LIST_INFO");
                outliste.addElement(tip);

                PageItem offline = new PageItem(this.talnolorContext, TalnolorTexts.getText("OFFLINE"));
                offline.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "CARD"));
                offline.setTag("offline");
                offline.setSelectable(false);
                offline.setHighlightable(false);
                offline.setStyle("TA_BUTTON_TYPE2");
                offline.setCentered(true);
                outliste.addElement(offline);
            }
        }

        if( size > 0 )
        {
            PageItem realtime = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "WEITER"),
                    TalnolorTexts.getText("CMD_ECHTINF"));
            realtime.setTag("rt");
            realtime.setStyle("TA_BUTTON_TYPE1");
        }

        // enable previous pages option
        if( !this.connectionSet.isCached() && size > 0 && !this.connectionSet.isEmpty() )
        {
            // Earlier-page button, tagged "before", offered only for non-cached, non-empty
            // results.
            PageItem before = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "EALIER"),
                    TalnolorTexts.getText("ANAB_BEFORE"));
            before.setTag("before");
            before.setStyle("TA_UP_DOWN");
            outliste.addElement(before);
        }

        PageItem caption = null;

        // mergeCount counts rows added since the last day header, day holds the last seen day
        // number. Because day starts at 0, the first connection gets a header unless its day value
        // is 0.
        int mergeCount = 0;
        int day = 0;
        for( int i = 0 ; i < size ; i++ )
        {
            conn = this.connectionSet.getConnection(i);

            // new day
            if( day != conn.getDays() )
            {
                // A header item is inserted whenever the day value changes between consecutive
                // connections.
                day = conn.getDays();

                // day header
                PageItem header = new PageItem(this.talnolorContext,
                        TalnolorTexts.formatDate(this.talnolorContext, DateTimeUtil.fromDosDays(day)));
                header.setTag("no select");
                header.setStyle("TA_ANAB_INFO");
                header.setColors(new int[]{ Colors.INFO_TEXT });

                // adapt styles of the items before this one
                if( outliste.size() > 0 && i > 0 )
                {
                    // The previous row was styled TOP or MEMBER when added; now that its group
                    // ends it becomes ALONE (one row) or LAST. Pre-decrementing restores that
                    // row's parity: a group of 3 ends with mergeCount 3, and --mergeCount gives 2,
                    // so 2 % 2 == 0, the same parity the third row got when mergeCount was 2.
                    if( mergeCount == 1 )
                    {
                        ((PageItem)outliste.elementAt(outliste.size() - 1)).applyStyle(isDeparture ? "TA_ANAB_DEP_ALONE" : "TA_ANAB_ARR_ALONE",
                                --mergeCount % 2 == 0);
                    }
                    else
                    {
                        ((PageItem)outliste.elementAt(outliste.size() - 1)).applyStyle(isDeparture ? "TA_ANAB_DEP_LAST" : "TA_ANAB_ARR_LAST",
                                --mergeCount % 2 == 0);
                    }
                }

                outliste.addElement(header);

                // Rows after a header start a new group at position 0.
                mergeCount = 0;
            }

            // The column caption is added once for the whole list, right after the first day
            // header if there is one.
            if( caption == null )
            {
                caption = new PageItem(this.talnolorContext, null, this.columnHeaders, this.sectionStyles);
                caption.setImages(new BitmapLoader[]{ new BitmapLoader(this.talnolorContext, "haf_products", "empty") },
                        null,
                        new int[]{ 1 });

                caption.setTag("no select");
                caption.setStyle("TA_ANAB_CAPTION");

                outliste.addElement(caption);
            }

            BitmapLoader[] icons = null;
            // If the product icon cannot be created the row is still added with null icons.
            try
            {
                icons = new BitmapLoader[]{ StringUtils.createProductIcon(this.talnolorContext, conn, 0) };
            }
            catch( Exception e )
            {
                // nothing
            }

            String targetName = conn.getTargetName(0);

            // set icons, times
            String startHhmmText = conn.getTimeText(0);
            // startHhmm is the formatted scheduled time for the time column; startHhmmText from
            // getTimeText is the row's own first text.
            String startHhmm = TalnolorTexts.formatTime(conn.getHhmm(0));

            StringBuffer detailText = new StringBuffer();
            // Six slots per side; this method sets slot 1 for delay colors and slot 4 for the
            // platform, the rest keep the defaults.
            int[] leftColors = new int[]{
                    Colors.DEFAULT_LEFT,
                    Colors.DEFAULT_LEFT,
                    Colors.DEFAULT_LEFT,
                    Colors.DEFAULT_LEFT,
                    Colors.DEFAULT_LEFT,
                    Colors.DEFAULT_LEFT
            };

            int[] rightColors = new int[]{
                    Colors.DEFAULT_RIGHT,
                    Colors.DEFAULT_RIGHT,
                    Colors.DEFAULT_RIGHT,
                    Colors.DEFAULT_RIGHT,
                    Colors.DEFAULT_RIGHT,
                    Colors.DEFAULT_RIGHT
            };

            // Slot 0 holds the time, slot 1 the delay text and slot 4 the platform; unused slots
            // stay null.
            String[] leftTexts = new String[]{ null, null, null, null, null, null };
            leftTexts[0] = startHhmm;
            // The delay slot is colored on time until realtime data says late or early.
            leftColors[1] = Colors.ON_TIME;
            rightColors[1] = Colors.ON_TIME;

            // time departure
            detailText.append(this.connectionSet.getRequest().isDeparture() ? TalnolorTexts.getText("OV_HEAD_AB")
                                                                            : TalnolorTexts.getText("OV_HEAD_AN")).append(" ").append(startHhmm);

            boolean cancel = false;

            // A raw delay below 0 is treated as "no delay known" and skipped. A known delay is
            // computed against the scheduled time and normalized, and the result may be negative,
            // which the category check maps to EARLY.
            if( conn.hasRealtimeData() )
            {
                int delay = conn.getDelay(0, true);
                if( delay >= 0 )
                {
                    delay = StringUtils.normalizeDelay(StringUtils.computeDelay(delay, conn.getHhmm(0)));

                    if( StringUtils.delayCategory(delay, true) == Colors.LATE )
                    {
                        leftColors[1] = Colors.LATE;
                        rightColors[1] = Colors.LATE;
                    }
                    else if( StringUtils.delayCategory(delay, true) == Colors.EARLY )
                    {
                        leftColors[1] = Colors.EARLY;
                        rightColors[1] = Colors.EARLY;
                    }

                    int scheduled = conn.getHhmm(0);
                    // The sign is written explicitly for zero and positive values: 3 appends " +3
                    // ", 0 appends " +0  ", and -2 appends " -2  " using the number's own minus.
                    if( delay < 0 )
                    {
                        detailText.append(" ").append(delay).append("  ");
                    }
                    else
                    {
                        detailText.append(" +").append(delay).append("  ");
                    }

                    leftTexts[1] = StringUtils.formatDelay(scheduled, delay, false, false);
                }

                if( conn.getStatus() == -2 )
                { // connection cancelled
                    cancel = true;
                }
            }

            String from = TalnolorTexts.getText("FROM");
            if( !this.connectionSet.getRequest().isDeparture() )
            {
                from = TalnolorTexts.getText("TO");
            }

            if( conn.getStartName(0).length() != 0
                 && !conn.getStartName(0).equals(this.connectionSet.getRequest().getStartLocation().getName()) )
            {
            }

            // The start name is appended to the detail text for every row, followed by a line
            // break.
            detailText.append(" ").append(conn.getStartName(0)).append("<br>");

            // Collects extra lines for this row; they become sub-items only if at least one was
            // added.
            Vector additionalInfo = new Vector();

            if( cancel )
            {
                PageItem realTimeInfo = new PageItem(this.talnolorContext, TalnolorTexts.getText("RT_CANCEL"));
                realTimeInfo.setColors(new int[]{ Colors.LATE });
                realTimeInfo.setSeparator(true);
                realTimeInfo.setFormats(new String[]{ " L" });
                realTimeInfo.setStyle("TA_ADDITIONAL");
                additionalInfo.addElement(realTimeInfo);
            }

            // The reachability icon appears only when reachability is enabled and the connection
            // has a value for it.
            if( this.showReachability && conn.getReachability() != null )
            {
                PageItem info = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext,
                        "reachable",
                        conn.getReachability(),
                        2,
                        false), "");
                info.setSeparator(true);
                info.setFormats(new String[]{ " L" });
                info.setStyle("TA_ADDITIONAL");
                additionalInfo.addElement(info);
            }

            if( conn.hasRealtimeData() )
            {
                // Message indices start from getNextRealtimeIndex(0) and the walk stops when it
                // returns 0, so 0 acts as the end marker. A message whose icon cannot be built is
                // skipped silently.
                for( int j = conn.getNextRealtimeIndex(0) ; j != 0 ; j = conn.getNextRealtimeIndex(j) )
                {
                    String key = conn.getRealtimeKey(j);
                    try
                    {
                        PageItem message = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_rt", key),
                                conn.getRealtimeText(j));
                        message.setSeparator(true);
                        message.setFormats(new String[]{ " L" });
                        message.setStyle("TA_ADDITIONAL");
                        additionalInfo.addElement(message);
                    }
                    catch( Exception e )
                    {
                        // nothing
                    }
                }
            }

            // "---" marks a missing platform. The realtime platform wins and is shown in LATE
            // color; otherwise the planned one is used. If both are "---" the platform slot stays
            // null.
            if( conn.hasRealtimeData() && !conn.getRealtimePlatform(0, true).equals("---") )
            {
                leftTexts[4] = conn.getRealtimePlatform(0, true).trim();
                leftColors[4] = Colors.LATE;
                rightColors[4] = Colors.LATE;

                detailText.append(TalnolorTexts.getText("CAL_HEUTE") + " " +
                                  TalnolorTexts.getText("PLATF") + " " +
                                  conn.getRealtimePlatform(0, true).trim() + "<br>");
            }
            else if( !conn.getPlannedPlatform(0).equals("---") )
            {
                leftTexts[4] = conn.getPlannedPlatform(0);

                detailText.append(TalnolorTexts.getText("PLATF") + " " + conn.getPlannedPlatform(0) + "<br>");
            }

            // Notes are appended unless absent or "---".
            if( conn.getNote() != null && !conn.getNote().equals("---") )
            {
                detailText.append(conn.getNote()).append("<br>");
            }

            String operatorText = "";
            String operator = conn.getOperator(0);
            // The operator is shown only when SHOW_OPERATOR is exactly "1". The loop removes one
            // character from the first double space until none remain; for example four spaces
            // shrink to three, then two, then one, and the result is then trimmed.
            if( operator != null && "1".equals(this.talnolorContext.getConfig().getValue("SHOW_OPERATOR")) )
            {
                // remove double spaces
                StringBuffer buf = new StringBuffer(operator);
                while( true )
                {
                    int idx = buf.toString().indexOf("  ");
                    if( idx == -1 )
                    {
                        break;
                    }
                    buf.deleteCharAt(idx);
                }
                operatorText = buf.toString().trim();
                detailText.append("<br>" + buf.toString().trim() + "<br>");
            }

            // Each row carries the icon, the start time text and the operator text, formatted by
            // rowStyles.
            IconTextLineItem newItem = new IconTextLineItem(this.talnolorContext, icons, new String[]{ startHhmmText, operatorText }, rowStyles);
            newItem.setDetailText(detailText.toString());

            // Direction prefix is reversed from the start label: TO for departures and FROM for
            // arrivals.
            String dir = TalnolorTexts.getText("TO");
            if( !this.connectionSet.getRequest().isDeparture() )
            {
                dir = TalnolorTexts.getText("FROM");
            }

            // The subtitle prefers the target name, falls back to the alternative target, and is
            // left unset when both are "---".
            if( !targetName.equals("---") )
            {
                newItem.setSubtitle(dir + " " + targetName);
            }
            else if( !conn.getAltTargetName(0).equals("---") )
            {
                newItem.setSubtitle(dir + " " + conn.getAltTargetName(0));
            }

            // Styling by group position: the first row of a group is TOP, the very last row of the
            // list is LAST, a single final row is ALONE, and everything else is MEMBER. The last
            // row of any earlier group is restyled when the next day header arrives. Parity
            // alternates: mergeCount 0 gives true, 1 false, 2 true.
            if( mergeCount == 0 && i == size - 1 )
            {
                newItem.applyStyle(isDeparture ? "TA_ANAB_DEP_ALONE" : "TA_ANAB_ARR_ALONE", mergeCount % 2 == 0);
            }
            else if( mergeCount == 0 )
            {
                newItem.applyStyle(isDeparture ? "TA_ANAB_DEP_TOP" : "TA_ANAB_ARR_TOP", mergeCount % 2 == 0);
            }
            else if( i == size - 1 )
            {
                newItem.applyStyle(isDeparture ? "TA_ANAB_DEP_LAST" : "TA_ANAB_ARR_LAST", mergeCount % 2 == 0);
            }
            else
            {
                newItem.applyStyle(isDeparture ? "TA_ANAB_DEP_MEMBER" : "TA_ANAB_ARR_MEMBER", mergeCount % 2 == 0);
            }

            // updateDelays finds rows by the "con" tag and reads the value back as the Connection,
            // so both must stay set.
            newItem.setRowType(1);
            newItem.setTag("con");
            newItem.setDetailText(detailText.toString());
            newItem.setValue(conn);

            if( additionalInfo.size() != 0 )
            {
                PageItem[] ai = new PageItem[additionalInfo.size()];
                additionalInfo.copyInto(ai);
                newItem.setSubItems(ai);
            }

            newItem.setLeftColors(leftColors);
            newItem.setRightColors(rightColors);
            newItem.setLeftTexts(leftTexts);
            outliste.addElement(newItem);

            // The counter advances after the row is added, so the next row in the same day gets
            // the next parity.
            mergeCount++;
        } // for size

        // The later-page button, tagged "after", appears whenever there is at least one
        // connection.
        if( size != 0 )
        {
            // a later page
            PageItem later = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "LATER"),
                    this.connectionSet.getRequest().isDeparture() ? TalnolorTexts.getText("AB_AFTER")
                                                                  : TalnolorTexts.getText("AN_AFTER"));
            later.setTag("after");
            later.setStyle("TA_UP_DOWN");
            outliste.addElement(later);
        }

        // The three cases, checked in order, offer a STATION_SYNC button, offer an update button,
        // or explain with P2W_NOT_POSSIBLE that neither is possible. All require a configured
        // server and, for the first two, a simple route.
        if( this.talnolorContext.getConfig().hasP2wServer() )
        {
            // First case: cached result, no plan from RelationListPage and nothing from
            // OfflinePlanManager; the button is tagged "p2w".
            if( request.isSimpleRoute() && !RelationListPage.hasPlanFor(this.talnolorContext, request, null)
                 && this.connectionSet.isCached() && !OfflinePlanManager.isOfflineAvailable(this.talnolorContext, request) )
            {
                PageItem sep = new PageItem(this.talnolorContext, "");
                sep.setTag("no select");
                sep.setStyle("TA_SEPARATOR");
                outliste.addElement(sep);

                PageItem p2w = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "STATION_SYNC"),
                        TalnolorTexts.getText("CALL_P2W"));
                p2w.setTag("p2w");
                p2w.setStyle("TA_BUTTON_TYPE2");
                outliste.addElement(p2w);
            }
            else if( request.isSimpleRoute() && !this.connectionSet.isCached() && this.connectionSet.getOfflineInfo() != null )
            {
                PageItem sep = new PageItem(this.talnolorContext, "");
                sep.setTag("no select");
                sep.setStyle("TA_SEPARATOR");
                outliste.addElement(sep);

                PageItem p2w = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext, "haf_buttons", "STATION_CARD"),
                        TalnolorTexts.getText("CALL_P2W_UPDATE"));
                p2w.setTag("p2w");
                p2w.setStyle("TA_BUTTON_TYPE2");
                outliste.addElement(p2w);
            }
            else
            { // not possible
                // Third case: shown only when runs are enabled, the result is cached and no plan
                // exists.
                if( this.talnolorContext.getConfig().isRunsEnabled() && !RelationListPage.hasPlanFor(this.talnolorContext, request, null) &&
                     this.connectionSet.isCached() )
                {
                    PageItem sep = new PageItem(this.talnolorContext, "");
                    sep.setTag("no select");
                    sep.setStyle("TA_SEPARATOR");
                    outliste.addElement(sep);

                    PageItem noP2W = new PageItem(this.talnolorContext, TalnolorTexts.getText("P2W_NOT_POSSIBLE"));
                    noP2W.setTag("no select");
                    noP2W.setFormats(new String[]{ " L" });
                    noP2W.setStyle("TA_LIST_INFO");
                    outliste.addElement(noP2W);
                }
            }
        }

        // The not-found notice needs an empty set plus at least one of: offline info, a cached
        // result, or an empty flag.
        if( (this.connectionSet.getOfflineInfo() != null || this.connectionSet.isCached() || this.connectionSet.isEmpty()) &&
             this.connectionSet.size() == 0 )
        {
            PageItem nothing = new PageItem(this.talnolorContext, TalnolorTexts.getText("OV_NOFOUND"));
            nothing.setStyle("TA_EMPTY");
            outliste.addElement(nothing);
        }

        // Legend for the reachability icons, using the same "reachable" images as the rows with
        // YES and NO keys.
        if( this.showReachability )
        {
            PageItem separator = new PageItem(this.talnolorContext, "");
            separator.setTag("no select");
            separator.setStyle("TA_SEPARATOR");
            outliste.addElement(separator);

            PageItem green = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext,
                    "reachable",
                    "YES",
                    2,
                    false), TalnolorTexts.getText("LEGEND_GREEN"));
            green.setStyle("FAV_LEGEND");
            green.setTag("no select");
            green.setFormats(new String[]{
                    " L"
            });
            outliste.addElement(green);

            PageItem red = new PageItem(this.talnolorContext, new BitmapLoader(this.talnolorContext,
                    "reachable",
                    "NO",
                    2,
                    false), TalnolorTexts.getText("LEGEND_RED"));
            red.setStyle("FAV_LEGEND");
            red.setTag("no select");
            red.setFormats(new String[]{
                    " L"
            });
            outliste.addElement(red);
        }

        // In departure mode a missing start station name adds a notice instead of results.
        if( this.talnolorContext.getConfig().isDepartureMode() && !hasStation() )
        {
            PageItem e = new PageItem(this.talnolorContext, TalnolorTexts.getText("NO_STATION_SELECTED"));
            e.setStyle("TA_EMPTY");
            outliste.addElement(e);
        }

        // Footer hints appear only with results; the offline creation date converts the offline
        // revision with fromDosDays, the same conversion used for day headers.
        if ( this.connectionSet.size() != 0 )
        {
            PageItem hint = new PageItem( this.talnolorContext, TalnolorTexts.getText( "CAP_HINT" ) );
            hint.setFormats( new String[] { "BL" } );
            hint.setTag( "no select" );
            hint.setStyle( "TA_LIST_INFO" );
            outliste.addElement( hint );

            if ( this.connectionSet.getOfflineInfo() != null && !this.connectionSet.isCached() )
            {
                DateTimeUtil dateTime = DateTimeUtil.fromDosDays(this.connectionSet.getOfflineInfo().getRevision() );
                PageItem offlineDate = new PageItem( this.talnolorContext, TalnolorTexts.formatText( "OFFLINECREATIONDATE", 
                       new String[] { TalnolorTexts.formatDate( this.talnolorContext, dateTime ) } ) );
                offlineDate.setFormats( new String[] { " L" } );
                offlineDate.setTag( "no select" );
                offlineDate.setStyle( "TA_LIST_INFO" );
                outliste.addElement( offlineDate );
            }

            PageItem noWarranty = new PageItem( this.talnolorContext, TalnolorTexts.getText( "NO_GUARANTIE" ) );
            noWarranty.setFormats( new String[] { " L" } );
            noWarranty.setTag( "no select" );
            noWarranty.setStyle( "TA_LIST_INFO" );
            outliste.addElement( noWarranty );
        }
        
        // The list is shown at the saved index first, and only then are the times rewritten,
        // because updateDelays works on the items currently shown.
        PageItem[] finalArray = new PageItem[outliste.size()];

        outliste.copyInto( finalArray );

        showItemsAt( finalArray, selectedIndex );

        onRefresh();
        refreshDisplay();

        // The favorite icon is set again after display, covering a favoriteButton kept from an
        // earlier rebuild.
        if( this.favoriteButton != null )
        {
            if( FavoritesPage.isFavoriteConnection(this.talnolorContext, this.connectionSet.getRequest()) )
            {
                this.favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV"));
            }
            else
            {
                this.favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV_OFF"));
            }
        }
    }

    /**
     * Empty hook called before every time update here; it does nothing in this class.
     */
    public void onRefresh()
    {
    }

    /**
     * Times are recomputed only if no rebuild has happened yet or the minute changed since the
     * last one. The timer is then aligned to the next full minute: at 42000 ms into a minute it
     * waits 18000 ms.
     */
    @Override
    public void showScreen()
    {
        super.showScreen();

        if( this.refreshTime == null || this.refreshTime.getEpochMinutes() != new DateTimeUtil().getEpochMinutes() )
        {
            onRefresh();
            updateDelays();
            displayCurrentLayouts();
        }

        CallbackTask task = new CallbackTask(this.talnolorContext, this);
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(task, 60000 - new Date().getTime() % 60000);
    }

    /**
     * Cancelling stops any pending refresh once the screen is left.
     */
    @Override
    public void onLeave()
    {
        super.onLeave();

        if( this.refreshTimer != null )
        {
            this.refreshTimer.cancel();
        }
    }

    /**
     * The branches are checked in order, so an okCommand on an item tagged "rt" is taken by the
     * realtime branch before the generic okCommand branch. conn is set only when the selected
     * item's value is a Connection.
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment host)
    {
        PageItem item = getSelectedItem();
        Connection conn = null;
        if( item != null && item.getValue() != null && item.getValue() instanceof Connection )
        {
            conn = (Connection)item.getValue();
        }

        if( action == this.backCommand )
        {
            // Back pushes the parent on the current stack with this screen and code 9.
            this.talnolorContext.getApp().pushPageOnCurrentStack(this.parent, this, 9);
        }
        else if( action == this.shortcutCommand )
        {
            JourneyRequest request = this.connectionSet.getRequest();

            // The shortcut name is "start - target", built from both location names.
            String name = request.getStartLocation().getName() + " - " + request.getTargetLocation().getName();
            ShortcutCreator creator = new ShortcutCreator(this.talnolorContext, 1, request, name, this);

            this.talnolorContext.getApp().pushPageOnCurrentStack(creator, this, 7);
        }
        else if( action == this.favoriteCommand )
        {
            // This menu entry always marks the request as a favorite and then opens the favorites
            // page; it never removes one.
            FavoritesPage.setFavorite(this.talnolorContext, this.connectionSet.getRequest(), true);
            FavoritesPage page = new FavoritesPage(this.talnolorContext, 2, 2, null);
            this.talnolorContext.getApp().pushPage(page, null, "favorites", 12);
        }
        else if( action == this.runsCommand && conn != null )
        {
            this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext,
                    TalnolorTexts.getText("CAP_RUNS"),
                    conn.getRunsText(),
                    this,
                    0));
        }
        else if( action == this.favoriteToggleCommand )
        {
            // Flips the stored favorite state, updates the button icon to match, and shows FAV_OFF
            // or FAV_ON accordingly.
            String msg = null;
            if( FavoritesPage.isFavoriteConnection(this.talnolorContext, this.connectionSet.getRequest()) )
            {
                FavoritesPage.setFavorite(this.talnolorContext, this.connectionSet.getRequest(), false);
                this.favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV_OFF"));
                msg = TalnolorTexts.getText("FAV_OFF");
            }
            else
            {
                FavoritesPage.setFavorite(this.talnolorContext, this.connectionSet.getRequest(), true);
                this.favoriteButton.setIcon(new BitmapLoader(this.talnolorContext, "haf_buttons", "FAV"));

                msg = TalnolorTexts.getText("FAV_ON");
            }

            this.talnolorContext.getApp().showMessage(msg, false );
        }
        else if( action == this.realtimeCommand
                 || ( action == okCommand && item != null && item.getTag() != null && item.getTag().equals(
                    "rt") ) )
        {
            // The request time is reused when set, otherwise the current time. The dialog gets
            // this screen both as listener and as the Runnable whose run() calls load with
            // selectedTime.
            this.selectedTime = this.connectionSet.getRequest().getRequestTime();
            if( this.selectedTime == null )
            {
                this.selectedTime = new DateTimeUtil();
            }

            this.request = new AbortableProgressDialog(this.talnolorContext, TalnolorTexts.getText("CMD_ECHTINF"), this, this, 0);
            this.talnolorContext.getApp().pushDialog((AbortableProgressDialog) this.request);
        }
        else if( action == this.timetableCommand )
        {
            restartTimer();
        }
        else if( action == this.toggleModeCommand )
        {
            // displayMode is static, so the toggle affects every instance. In mode 3 updateDelays
            // always shows absolute times; in mode 2 it shows relative times within 90 minutes.
            displayMode = displayMode == 2 ? 3 : 2;
            onRefresh();
            refreshDisplay();
        }
        else if( action == this.trainCommand && conn != null )
        {
            // Opens the stop list by firing the new screen's arrivalButton action on it directly,
            // passing the row's detail text as extra HTML.
            TrainStopsScreen tsm = new TrainStopsScreen(this.talnolorContext, conn, this.connectionSet, this);
            tsm.setExtraInfoHtml(item.getDetailText());
            tsm.onAction(tsm.arrivalButton, tsm);
        }
        else if( action == this.planInfoCommand )
        {
            if( this.connectionSet.getRequest().getTargetLocation() != null
                 && this.connectionSet.getRequest().getTargetLocation().getName() != null )
            {
                this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext,
                        TalnolorTexts.getText("AN_AB_ABFAHRTEN"),
                        this.connectionSet.getRequest().getTargetLocation().getName(),
                        this,
                        0));
            }
        }
        else if( action == okCommand )
        {
            if( item != null && item.getTag() != null && item.getTag().equals("before") )
            {
                // For a cached result, paging earlier starts a new search at the first
                // connection's time with setBikeExtra(true), hosted by parent.
                if( this.connectionSet.isCached() )
                {
                    Connection first = this.connectionSet.getConnection(0);
                    this.selectedTime = DateTimeUtil.fromDaysAndHhmm(first.getDays(), first.getHhmm(0));

                    JourneyRequest request = this.connectionSet.getRequest();
                    request.setRequestTime(this.selectedTime);
                    request.setBikeExtra(true);

                    ConnectionSearchTask.searchJourney(this.talnolorContext, request, this.parent);
                }
                else
                {
                    this.connectionSet.clear();
                    Connection first = this.connectionSet.getConnection(0);
                    this.selectedTime = DateTimeUtil.fromDaysAndHhmm(first.getDays(), first.getHhmm(0));
                    this.connectionSet.setTime(this.selectedTime);
                    selectItem(0);

                    restartTimer();
                }
            }
            else if( item != null && item.getTag() != null && item.getTag().equals("after") )
            {
                // Paging later uses the last connection's time. A cached or empty result starts a
                // new search with setBikeExtra(false); otherwise the set is moved to that time and
                // the list is rebuilt with the first item selected.
                Connection last = this.connectionSet.getConnection(this.connectionSet.size() - 1);
                this.selectedTime = DateTimeUtil.fromDaysAndHhmm(last.getDays(), last.getHhmm(0));
                if( this.connectionSet.isCached() || this.connectionSet.isEmpty() )
                {
                    JourneyRequest request = this.connectionSet.getRequest();
                    request.setRequestTime(this.selectedTime);
                    request.setBikeExtra(false);

                    ConnectionSearchTask.searchJourney(this.talnolorContext, request, this.parent);
                }
                else
                {
                    this.connectionSet.setTime(this.selectedTime);
                    selectItem(0);

                    restartTimer();
                }
            }
            else if( this.departureInput != null && item != null && item.getTag() != null && item.getTag().equals("offline") )
            {
                JourneyRequest request = this.connectionSet.getRequest();
                this.departureInput.setAbortAction(new RefreshTask(this, request));
            }
            else if( item != null && item.getTag() != null && item.getTag().equals("p2w") )
            {
                // The sync button stores the request as a favorite, sets server type 1 and
                // searches again.
                JourneyRequest request = this.connectionSet.getRequest();
                FavoritesPage.setFavorite(this.talnolorContext, request, true);
                request.setServerType(1);
                ConnectionSearchTask.searchJourney(this.talnolorContext, request, this.parent);
            }
            else if( conn != null )
            {
                TrainStopsScreen tsm = new TrainStopsScreen(this.talnolorContext, conn, this.connectionSet, this);
                tsm.setExtraInfoHtml(item.getDetailText());

                if( this.talnolorContext.getConfig().isStopDetailsEnabled() || conn.hasStopDetails() )
                {
                    tsm.onAction(tsm.arrivalButton, tsm);
                }
                else
                {
                    this.talnolorContext.getApp().pushPageOnCurrentStack(tsm, this, 7);
                }
            }
            else
            {
                // The departure toggle labels the target with the departure caption, sets the
                // direction and takes the time from the date input; it searches only if a start
                // station is known, otherwise it just restyles the toggle.
                if( item == this.departureButton )
                {
                    this.connectionSet.getRequest().setTargetLocation(new LocationItem(TalnolorTexts.getText("AN_AB_ABFAHRTEN") + ":"));
                    connectionSet.getRequest().setDeparture(true);
                    connectionSet.getRequest().setRequestTime((DateTimeUtil)this.dateInput.getValue());

                    if( hasStation() )
                    {
                        ConnectionSearchTask.searchJourney(this.talnolorContext, this.connectionSet.getRequest(), this.parent);
                    }
                    else
                    {
                        updateTimeButtons();
                    }

                }
                else if( item != null && item.getTag().equals("station") )
                {
                    onAction(this.selectStationCommand, this);
                }
            }
        }
        else if( action == arrivalCommand )
        {
            // Mirror of the departure toggle for arrivals, triggered by the sub-item action.
            this.connectionSet.getRequest().setTargetLocation(new LocationItem(TalnolorTexts.getText("AN_AB_ANKUNFT") + ":"));
            connectionSet.getRequest().setDeparture(false);
            connectionSet.getRequest().setRequestTime((DateTimeUtil)this.dateInput.getValue());

            if( hasStation() )
            {
                ConnectionSearchTask.searchJourney(this.talnolorContext, this.connectionSet.getRequest(), this.parent);
            }
            else
            {
                updateTimeButtons();
            }

        }
        else if( action == DateTimeInputElement.emptyCommand )
        {
            // Confirming the date input stores the new time and searches only if a start station
            // is known.
            connectionSet.getRequest().setRequestTime((DateTimeUtil)this.dateInput.getValue());

            if( hasStation() )
            {
                ConnectionSearchTask.searchJourney(this.talnolorContext, this.connectionSet.getRequest(), this.parent);
            }
        }
        else if( action == selectStationCommand )
        {
            // The search is opened on channel 1, which is the only channel onStationChosen reacts
            // to.
            StationSearchScreen searchScreen = new StationSearchScreen(this.talnolorContext, TalnolorTexts.getText("SL_CHOOSESTATION"), this, this, 1, null, new int[]{ 1 });
            searchScreen.resetSearch(false);
            this.talnolorContext.getApp().pushPageOnCurrentStack(searchScreen, null, 7);
        }
    }

    @Override
    public void onSelect(int index)
    {
        onRefresh();
        if( displayMode == 2 )
        {
            updateDelays();
        }

        if( this.refreshTimer != null )
        {
            this.refreshTimer.cancel();
        }

        CallbackTask task = new CallbackTask(this.talnolorContext, this);
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(task, 60000 - new Date().getTime() % 60000);
    }

    /**
     * Replaces connectionSet with the loaded result and rebuilds. Cancellation is checked before
     * the rebuild and again after it: if cancelled before, nothing is shown; if cancelled during
     * the rebuild, the list is updated but no dialog or page change follows.
     */
    public void load(RequestHolder request, DateTimeUtil selectedTime, BaseScreenFragment returnScreen)
    {
        this.returnScreen = returnScreen;

        this.request = request;
        JourneyResponseHandler jsi = new JourneyResponseHandler(this.talnolorContext, this.connectionSet.getRequest());

        // connectionSet is replaced by the loaded result. If that result is null, the current set
        // is kept and nothing else happens.
        ConnectionList loaded = jsi.loadJourneys(this);

        if( loaded != null )
        {
            this.connectionSet = loaded;
            // Reachability is enabled here only, based on the loaded request's train number and
            // configuration.
            if( this.connectionSet.getRequest().getTrainNumber() != -1
                 && this.talnolorContext.getConfig().getValue("URL_EZ_KEY_JOURNEY_ID") != null )
            {
                this.showReachability = true;
            }

            if( !this.request.isCancelled() )
            {
                selectItem(0);
                restartTimer();

                if( !this.request.isCancelled() )
                {
                    this.request = null;

                    // Without messages the screen is shown as the "departure" page; with messages
                    // they are joined with blank lines, in the Hashtable's unspecified order, into
                    // one dialog.
                    Hashtable messages = jsi.getMessages();

                    if( messages != null )
                    {
                        String infoText = "";
                        for( Enumeration e = messages.elements() ; e.hasMoreElements() ; )
                        {
                            infoText += ((String)e.nextElement()) + "\n\n";
                        }
                        this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext,
                                TalnolorTexts.getText("RT_GEFINFO"),
                                infoText,
                                this,
                                0));
                    }
                    else
                    {
                        this.talnolorContext.getApp().showPages(this, this.parent, "departure", 7, false);
                    }
                }
            }
        }
    }

    @Override
    public void run()
    {
        // Passes this screen as returnScreen, so completion code 2 later pushes this screen.
        load(this.request, this.selectedTime, this);
    }

    public SearchScreen getDepartureInput()
    {
        return this.departureInput;
    }

    @Override
    public void onComplete(int code)
    {
        // The codes correspond to the last argument of the dialogs created here: 0 pushes this
        // screen, 1 the parent, and 2 returnScreen; other codes are ignored.
        if( code == 0 )
        {
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, null, 7);
        }
        else if( code == 1 )
        {
            this.talnolorContext.getApp().pushPageOnCurrentStack(this.parent, this, 9);
        }
        else if( code == 2 )
        {
            this.talnolorContext.getApp().pushPageOnCurrentStack(this.returnScreen, null, 9);
        }
    }

    @Override
    public void setMessage(String msg)
    {
        // Forwards progress text; it requires request to be set, which is not the case after a
        // finished load or a station choice.
        this.request.setMessage(msg);
    }

    @Override
    public boolean isCancelled()
    {
        return this.request.isCancelled();
    }

    @Override
    public void onData(byte[] data)
    {
    }

    @Override
    public void onError(int code, String message)
    {
        // Code -1 shows the given message with code 2. Codes -2 and -3 pass code 1 when the set
        // has no connections, leading back to the parent, and 0 otherwise, which stays on this
        // screen.
        if( code == -1 )
        {
            this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext,
                    TalnolorTexts.getText("CAP_ERROR"),
                    message,
                    this,
                    2));
        }
        else if( code == -2 )
        {
            this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext,
                    TalnolorTexts.getText("CAP_ERROR"),
                    TalnolorTexts.getText("LINFO_INFO_MSG"),
                    this,
                    this.connectionSet.size() <= 0 ? 1 : 0));
        }
        else if( code == -3 )
        {
            UpdateAskListener.showUpdateAsk(this.talnolorContext, this, this.connectionSet.size() <= 0 ? 1 : 0);
        }
    }

    @Override
    public void onException(RequestException e)
    {
        this.talnolorContext.getApp().pushDialog(e.createErrorDialog(this.talnolorContext, this, 1));
    }

    // --------------------------- time left
    public static int minutesUntilDeparture(Connection conn)
    {
        // Scheduled time minus now in epoch minutes, plus the normalized delay when one is known.
        // For a departure at 14:30 seen at 14:10 with a normalized delay of 5, the result is 20 +
        // 5 = 25. A null connection gives 0.
        if( conn == null )
        {
            return 0;
        }
        else
        {
            int minutes = DateTimeUtil.fromDaysAndHhmm(conn.getDays(), conn.getHhmm(0)).getEpochMinutes() -
                            new DateTimeUtil().getEpochMinutes();
            if( conn.hasRealtimeData() )
            {
                int delay = conn.getDelay(0, true);
                if( delay >= 0 )
                {
                    minutes += StringUtils.normalizeDelay(StringUtils.computeDelay(delay, conn.getHhmm(0)));
                }
            }
            return minutes;
        }
    }

    /**
     * Only forwards to updateDelays.
     */
    private void refreshDisplay()
    {
        updateDelays();
    }

    /**
     * Rewrites slots 0 and 1 of every "con" row in place and then redraws. A "con" row without a
     * Connection value ends the method early, so later rows and the redraw are skipped.
     */
    private synchronized void updateDelays()
    {
        Connection conn;
        IconTextLineItem ditem;
        PageItem listItem;
        String relativeTime;
        int outListLen = getItemCount();

        for( int i = 0 ; i < outListLen ; i++ )
        {
            listItem = getItem(i);

            if( listItem.getTag() != null && listItem.getTag().equals("con") && (listItem instanceof IconTextLineItem) )
            {
                conn = (Connection)listItem.getValue();

                if( conn == null )
                {
                    return;
                }

                ditem = (IconTextLineItem)listItem; // update actual item
                String[] leftTexts = ditem.getLeftTexts();

                // in minutes . . .
                int timeUntilDeparture = minutesUntilDeparture(conn);

                // Relative text is used outside mode 3 when the departure is within 90 minutes
                // either way. For example -5 gives "5'" through ST_VOR, and 12 gives "12'" through
                // ST_IN; the delay slot is cleared because the minutes already include it.
                if( !(displayMode == 3) && timeUntilDeparture <= 90 && timeUntilDeparture >= -90 )
                { // relative

                    if( timeUntilDeparture < 0 )
                    {
                        relativeTime = Math.abs(timeUntilDeparture) + "'";
                        relativeTime = TalnolorTexts.formatText("ST_VOR", new String[]{ relativeTime });
                    }
                    else
                    {
                        relativeTime = timeUntilDeparture + "'";
                        relativeTime = TalnolorTexts.formatText("ST_IN", new String[]{ relativeTime });
                    }

                    leftTexts[0] = relativeTime;
                    leftTexts[1] = "";
                }
                else
                { // absolute

                    // Absolute mode restores the scheduled time and rebuilds the delay text, this
                    // time passing the connection's altered flag.
                    leftTexts[0] = TalnolorTexts.formatTime(conn.getHhmm(0));
                    leftTexts[1] = "";

                    if( conn.hasRealtimeData() )
                    {
                        int delay = conn.getDelay(0, true);
                        if( delay >= 0 )
                        {
                            int ndelay = StringUtils.normalizeDelay(StringUtils.computeDelay(delay, conn.getHhmm(0)));

                            leftTexts[1] = StringUtils.formatDelay(conn.getHhmm(0), ndelay, false, conn.isAltered(0));
                        }
                    }
                }

                ditem.setLeftTexts(leftTexts);
            }
        }
        displayCurrentLayouts();
    }

    // -----------------------------------

    @Override
    public void onStationChosen(LocationItem station, int channelId)
    {
        // On channel 1 the chosen station becomes the start location and a new search runs with
        // the date input's time; other channels are ignored.
        if(channelId == 1)
        {
            this.connectionSet.getRequest().setStartLocation(station);
            connectionSet.getRequest().setRequestTime((DateTimeUtil)this.dateInput.getValue());
            request = null;
            ConnectionSearchTask.searchJourney(this.talnolorContext, this.connectionSet.getRequest(), this.parent);
        }
    }

    /**
     * True when the start location has a non-empty name; the start location itself must not be
     * null.
     */
    private boolean hasStation()
    {
        LocationItem start = this.connectionSet.getRequest().getStartLocation();
        return start.getName() != null && start.getName().length() > 0;
    }

    /**
     * Gives the button for the current direction the active style and the other one the plain
     * style.
     */
    private void updateTimeButtons()
    {
        boolean isDeparture = this.connectionSet.getRequest().isDeparture();

        this.departureButton.setStyle(isDeparture ? "TA_DT_AB_ACT" : "TA_DT_AB");
        this.arrivalButton.setStyle(!isDeparture ? "TA_DT_AN_ACT" : "TA_DT_AN");
    }

    /**
     * Forwards to the holder in request, so it needs request to be set.
     */
    @Override
    public TalnolorHttpClient getRequest()
    {
        return this.request.getRequest();
    }

}
