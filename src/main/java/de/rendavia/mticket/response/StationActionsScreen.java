/*
 * Builds and drives an action menu for one station: starting or ending a trip there, nearby
 * places, map, follow-up connections, site plan, external navigation and a photo or feedback page.
 * The constructor picks the list items from the station's type, the optional form text, the
 * optional connection and the configuration, then styles them as one list group. onAction turns
 * the selected item into a call to openLocation or to onStationChosen, and each mode value chooses
 * which page is pushed next. openLocation first tries to resolve a station that has no query, then
 * calls back onStationChosen on the listener. run() builds the site-plan page and, when a
 * connection is set, fetches a track-specific plan file through the progress dialog's request.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Items: StationList|Text<br>
 * * Abfahrt ab ...<br>
 * * Nahe liegende Haltestellen (nearby stations)<br>
 * * Anschluss finden (Follow up connections)<br>
 * * Lageplan (Map)<br>
 * * Verbindung suchen (Search connection)<br>
 */
public class StationActionsScreen extends ResponsePage implements ActionListener,
        IntCompleteListener, StationListener, Runnable {

    /**
     * modePoi and modePoiForward hold the same values as modeLocation (1) and modeRoute (2), so
     * onStationChosen handles the nearby item in its modeLocation branch.
     */
    private final int modePoi = 1;
    private final int modePoiForward = 2;

    /**
     * These values are passed as the mode argument of onStationChosen, and each one picks a branch
     * there.
     */
    private final int modeLocation = 1;
    private final int modeRoute = 2;
    private final int modeDeparture = 3;
    private final int modeArrival = 4;

    /**
     * requestCode is the request code for every page this screen pushes; when it comes back as a
     * mode, onStationChosen opens a new action screen for the chosen station.
     */
    private final int requestCode = 7;

    private final int modeMapSearch = 8;
    private final int modeMapHint = 9;
    /**
     * modeRouteFrom and modeRouteTo are used only by the direct-connection item; modeShowMap is
     * used only by the navigation item.
     */
    private final int modeRouteFrom = 100;
    private final int modeRouteTo = 101;
    private final int modeShowMap = 201;

    public static BaseScreenFragment sourceScreen = null;
    public static LocationItem lastSelectedStation = null;

    private boolean hasSearchText = false;

    /**
     * searchCommand is the action of the station box when there is no form text, and it opens the
     * station search; its own id is modeArrival (4).
     */
    private ActionItem searchCommand = new ActionItem(TalnolorTexts.getText(""), ActionItem.ACTION_DOWN, modeArrival);
    private AbortableProgressDialog loadDialog;
    /**
     * refreshPending stops showScreen from firing outsideCommand; onStationChosen sets it to false
     * when it swaps in a new station.
     */
    private boolean refreshPending;

    private PageItem pendingItem = null;
    /**
     * stationGroupItem is set only when there is no form text; OK on it opens the station search.
     */
    private PageItem stationGroupItem = null;
    /**
     * directConnectionItem stays null unless a connection is given for a type 1 station and one of
     * the two conditions in the constructor holds.
     */
    private PageItem directConnectionItem = null;
    /**
     * planCache is loaded lazily by hasPlanCached and then passed to PlatformPlanChooser.
     */
    private Hashtable planCache = null;
    private Connection connection = null;
    private BaseScreenFragment returnScreen;
    /**
     * connectionIndex selects the stop within connection; a timeOffset of -1 means no time was
     * given, which affects both the direct-connection item and run().
     */
    private int connectionIndex;
    private int timeOffset;

    /**
     * outsideCommand matches no menu action and reaches the empty last branch of onAction.
     */
    private final ActionItem outsideCommand = new ActionItem(
            TalnolorTexts.getText(""), ActionItem.ACTION_OUTSIDE, requestCode);

    private PageItem mapItem;
    private PageItem connectionItem;
    private PageItem planItem;
    private PageItem nearbyItem;
    private PageItem departureItem;
    private PageItem arrivalItem;
    private PageItem nearbyMapItem;
    private DistanceArrowScreen arrowScreen;
    private LocationItem station;
    private LocationTracker locationTracker;

    /**
     * planId is the key for LagePlanConfig lookups, for the plan file name in run() and for the
     * preselected index in openLocation.
     */
    private int planId;
    private PageItem navigationItem;
    private PageItem groupMemberItem;

    private PageItem groupLastItem;
    private PageItem photoItem;

    /**
     * Delegates with no form text and a query id of 0, so planId comes from the station itself.
     */
    public StationActionsScreen(TalnolorContext context, final LocationItem station, BaseScreenFragment returnScreen) {
        this(context, station, null, 0, returnScreen);
    }

    /**
     * Delegates with no connection, index 0 and timeOffset -1, which turns off the
     * connection-based plan fetch in run().
     */
    public StationActionsScreen(TalnolorContext context, final LocationItem station, String formText, int queryId, BaseScreenFragment returnScreen) {
        this(context, station, formText, queryId, returnScreen, null, 0, -1);
    }

    public StationActionsScreen(TalnolorContext context, final LocationItem station, String formText, int queryId,
                                BaseScreenFragment returnScreen, Connection connection, int connectionIndex, int timeOffset) {
        super(context);

        this.returnScreen = returnScreen;
        this.connection = connection;
        this.connectionIndex = connectionIndex;
        this.timeOffset = timeOffset;
        addMenuItem(okCommand);
        addMenuItem(backCommand);

        setMenuListener(this);

        mapItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "MAP"), TalnolorTexts.getText("LINFO_MAP"), TalnolorTexts.getText("LINFO_MAP_HELP"));
        connectionItem = new PageItem(context, TalnolorTexts.getText("ANAB_TITLE"), TalnolorTexts.getText("ANAB_LOC_HELP"));
        planItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "LAG"), TalnolorTexts.getText("LINFO_PLAN"), TalnolorTexts.getText("LINFO_PLAN_HELP"));
        nearbyItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "POI"), TalnolorTexts.getText("GPS_NEAR"), TalnolorTexts.getText("GPS_NEAR_HELP"));
        departureItem = new PageItem(context, TalnolorTexts.getText("LINFO_START"), TalnolorTexts.getText("LINFO_SE_HELP"));
        arrivalItem = new PageItem(context, TalnolorTexts.getText("LINFO_END"), TalnolorTexts.getText("LINFO_SE_HELP"));
        nearbyMapItem = new PageItem(context, TalnolorTexts.getText("GPS_MAP_NEAR"), TalnolorTexts.getText("GPS_MAP_NEAR_HELP"));
        arrowScreen = new DistanceArrowScreen(context, null,  TalnolorTexts.getText("GPS_RADAR"), true, 255);

        this.station = station;
        locationTracker = LocationTracker.getInstance(context);

        // A nonzero queryId overrides the parsed number; for example queryId 4711 wins over any
        // number parsed from the station.
        planId = this.station.parseQueryNumber();
        if (queryId != 0) {
            planId = queryId;
        }

        Vector<PageItem> screenItems = new Vector<PageItem>();

        // A type 98 station gets the generic from-position subtitle instead of its name.
        if (this.station.getType() == 98) {
            departureItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "START"),
                    TalnolorTexts.getText("TO_CR"), TalnolorTexts.getText("GPS_VONPOS"));
        } else {
            departureItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "START"),
                    TalnolorTexts.getText("TO_CR"), TalnolorTexts.getText("FROM") + " " + this.station.getName());
        }

        arrivalItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "ZIEL"),
                TalnolorTexts.getText("TO_CR"), TalnolorTexts.getText("TO") + " " + this.station.getName());

        // Only type 1 stations show their own name in the connection subtitle; the others get the
        // general help text.
        connectionItem = new PageItem(context, new BitmapLoader(context, "haf_menu", "ANAB"),
                TalnolorTexts.getText("ANAB_TITLE1"),this.station.getType() == 1 ?
                TalnolorTexts.getText("FOR") + " " + this.station.getName() : TalnolorTexts.getText("ANAB_HELP"));

        navigationItem =
                new PageItem(
                        context, new BitmapLoader(context, "haf_buttons", "EXT_NAV"),
                        TalnolorTexts.getText("LINFO_NAVIGATION"),
                        TalnolorTexts.formatText("LINFO_NAVIGATION_HELP", new String[]{this.station.getName()}));

        // With offline data, a matching offline station replaces the passed one and is saved as a
        // favourite, so every item added after this works on the offline copy.
        if (context.getConfig().hasOfflineData()) {
            LocationItem offlineStation = OfflinePlanManager.findStation(queryId, this.station.getName());
            if (offlineStation != null) {
                this.station = offlineStation;
                this.station.setFavorite(true);
                StationRegistry.saveStation(context, this.station);
            }
        }

        // Needs a position; coordinates (0,5) count as available, and only (0,0) or type 98 hide
        // the distance arrow.
        boolean distanceAvail = this.station.getType() != 98 && (this.station.getPosX() != 0 || this.station.getPosY() != 0);
        if (distanceAvail) {
            arrowScreen.setTarget(this.station);
            arrowScreen.setShowDistance(true);
            arrowScreen.setTag("no select");
            arrowScreen.setArrowEnabled(false);
            arrowScreen.setStyle("TA_RADAR");
        }

        groupMemberItem = new PageItem(context, null);
        groupMemberItem.setStyle("TA_GROUP_MEMBER");
        groupMemberItem.setTag("no select");
        groupMemberItem.setSelectable(false);

        // A spacer row with an empty text and format R closes the group started by the station
        // box.
        groupLastItem = new PageItem(context, null, new String[]{""}, new String[]{"R"});
        groupLastItem.setStyle("TA_GROUP_LAST");
        groupLastItem.setTag("no select");
        groupLastItem.setSelectable(false);

        photoItem = new PageItem(context, new BitmapLoader(context, "haf_buttons", "PHOTO"), TalnolorTexts.getText("PHOTO_ITEM"));
        photoItem.setSelectable(false);

        PageItem[] footer;
        // With form text, the top box shows the station name together with the links parsed from
        // the text, and OK on it goes back, because of its info tag.
        if (formText != null) {
            hasSearchText = true;
            PageItem[] header = new PageItem[1];
            header[0] = new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("REQ_LOCAL"));

            header[0].setBold(true);
            header[0].setFormats(new String[]{"B"});

            // One slot more than the link count leaves room for the trailing unknown-icon item;
            // for example 2 links give an array of 3.
            Vector<PageItem> links = MessageDialog.createLinks(context, formText);
            PageItem[] linkArray = new PageItem[links.size() + 1];
            for (int i = 0; i < links.size(); i++) {
                linkArray[i] = links.elementAt(i);
            }
            linkArray[linkArray.length - 1] = new PageItem(context,
                    new BitmapLoader(context, "haf_buttons", "UNKNOWN"), "");
            PageItem[] acceptItems = new PageItem[]{
                    new PageItem(context, null, new String[]{this.station.getName()}, new String[]{"BL"}),
                    new PageItem(context,
                            new BitmapLoader(context, "haf_buttons", "UNKNOWN"), "")
            };
            // Tagged info below, so onAction treats OK on this box like the back command.
            DualRowInfoBox stationSelectionBox = new DualRowInfoBox(context, acceptItems, linkArray,
                    backCommand, this);
            stationSelectionBox.setStyle("TA_GROUP_TOP");
            stationSelectionBox.setTag("info");

            // The single bold header row becomes the footer passed to setItems at the end of the
            // constructor.
            footer = header;

            screenItems.addElement(stationSelectionBox);

            // Group member, closing row and photo item are added only for type 1 stations,
            // directly below the station box.
            if (this.station.getType() == 1) {
                screenItems.addElement(groupMemberItem);
                screenItems.addElement(groupLastItem);
                screenItems.addElement(photoItem);
            }

            PageItem separator = new PageItem(context, "");
            separator.setTag("no select");
            separator.setStyle("TA_SEPARATOR");

            screenItems.addElement(separator);
            if (distanceAvail) {
                screenItems.addElement(arrowScreen);
            }

            // connection is the constructor parameter here, which is the same object as the field.
            if (connection != null && this.station.getType() == 1) {
                String firstStopName = connection.getStationName(connectionIndex);
                String destinationName = connection.getDirection(connectionIndex);
                // If the station is the connection's stop at connectionIndex, the item offers
                // direct connections toward that stop's direction.
                if (this.station.getName().equals(firstStopName)) {
                    directConnectionItem = new PageItem(context,
                            new BitmapLoader(context, "haf_menu", "DIRECT_CON"),
                            TalnolorTexts.getText("DIRECT_CONNECTIONS"),
                            TalnolorTexts.getText("TO") + " " + destinationName);

                } else if (this.timeOffset != -1 && context.getConfig().hasKey("URL_TID_SERVER")) {
                    // Otherwise the item offers connection links for the line, which needs a given
                    // time and a URL_TID_SERVER entry in the configuration.
                    directConnectionItem = new PageItem(context,
                            new BitmapLoader(context, "haf_menu", "ANAB"),
                            TalnolorTexts.getText("CON_LINKS"),
                            TalnolorTexts.getText("FOR") + " " + connection.getLineName(connectionIndex));
                }
                if (directConnectionItem != null) {
                    screenItems.addElement(directConnectionItem);
                }
            }
        } else {
            PageItem[] header = new PageItem[1];
            header[0] = new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("REQ_LOCAL"));
            header[0].setBold(true);
            header[0].setFormats(new String[]{"B"});

            PageItem[] acceptItems = new PageItem[]{
                    new PageItem(context, null, new String[]{TalnolorTexts.getText("SL_CHOOSESTATION")}, new String[]{"BL"}),
                    new PageItem(context,
                            new BitmapLoader(context, "haf_buttons", "LISTE"), "")
            };

            PageItem[] backItems = new PageItem[]{
                    new PageItem(context, null, new String[]{station.getName()}, new String[]{" L"}),
                    new PageItem(context,
                            new BitmapLoader(context, "haf_buttons", "UNKNOWN"), "")
            };
            // Both the box itself and searchCommand lead to the station search in onAction.
            DualRowInfoBox stationBox = new DualRowInfoBox(context, acceptItems, backItems, searchCommand, this);
            stationBox.setStyle("TA_GROUP_TOP");
            stationGroupItem = stationBox;

            screenItems.addElement(stationBox);
            if (this.station.getType() == 1) {
                screenItems.addElement(groupMemberItem);
                screenItems.addElement(groupLastItem);
                screenItems.addElement(photoItem);
            }

            if (distanceAvail) {
                screenItems.addElement(arrowScreen);
            }

            footer = header;
        }

        // Without form text the arrival item comes before departure; with form text it is added
        // after the map item.
        if (this.station.getType() != 98 && formText == null) {
            screenItems.addElement(arrivalItem);
        }
        screenItems.addElement(departureItem);
        if (context.getConfig().hasLocationServer()) {
            screenItems.addElement(nearbyItem);
        }
        screenItems.addElement(mapItem);

        if (this.station.getType() == 98) {
        }

        // Arrival placed after the map when form text is present.
        if (this.station.getType() != 98 && formText != null) {
            screenItems.addElement(arrivalItem);
        }

        // Follow-up connections are offered only for type 1 stations and only if direct or train
        // search is enabled.
        if (this.station.getType() == 1 &&
                (context.getConfig().isDirectEnabled() || context.getConfig().isTrainEnabled())) {
            screenItems.addElement(connectionItem);
        }

        // The plan item appears if a plan mapping exists for planId, or else if a guidance preview
        // can be shown for the station.
        if (LagePlanConfig.getInstance(context).hasMapping(planId)) {
            screenItems.addElement(planItem);
        } else if (GuidancePreviewPage.canShow(context, station)) {
            screenItems.addElement(planItem);
        }

        if (GuidancePreviewPage.canShow(context, (LocationItem) null)) {

        }

        // Navigation needs a real station, so type 98 is left out.
        if (this.station.getType() != 98) {
            screenItems.addElement(navigationItem);
        }

        // set list-styles
        boolean firstItemForStyle = false;
        int lastDefaultStyleIndex = 0;
        // Items still at the default style become list rows: the first one gets TA_LIST_TOP and
        // later ones TA_LIST_MEMBER, with the index of the last recorded. For example box,
        // arrival, departure and map give TOP at 1, MEMBER at 2 and 3, and lastDefaultStyleIndex
        // 3.
        for (int i = 0; i < screenItems.size(); ++i) {
            PageItem listItem = screenItems.elementAt(i);
            if (listItem.getStyle().equals("default") && !firstItemForStyle) {
                listItem.setStyle("TA_LIST_TOP");
                firstItemForStyle = true;
            } else if (listItem.getStyle().equals("default")) {
                listItem.setStyle("TA_LIST_MEMBER");
                lastDefaultStyleIndex = i;
            }
        }
        // no last item if only one default
        if (screenItems.size() == 1) {
            // A one-item list gets the stand-alone button style; otherwise the row at
            // lastDefaultStyleIndex becomes TA_LIST_LAST, replacing its MEMBER style.
            screenItems.elementAt(lastDefaultStyleIndex).setStyle("TA_LIST_BUTTON");
        } else {
            screenItems.elementAt(lastDefaultStyleIndex).setStyle("TA_LIST_LAST");
        }

        // The Vector is copied to an array because showItems takes a PageItem array.
        PageItem[] screenItemArray = new PageItem[screenItems.size()];
        screenItems.copyInto(screenItemArray);
        showItems(screenItemArray);

        // Footer items are set after the list is shown.
        setItems(footer);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        // Dispatches on the action, and for OK on the selected item, by comparing references with
        // the item fields built in the constructor.
        final PageItem selectedItem = getSelectedItem();

        // OK on the info-tagged station box in the form-text layout is handled exactly like back.
        if (action == backCommand || (action == okCommand && selectedItem.getTag() != null && selectedItem.getTag().equals("info"))) {
            // With no return screen, back opens a fresh action screen for a new type 98 location
            // instead of leaving to nothing; a type 98 screen itself falls to the else branch.
            if (returnScreen == null && station.getType() != 98) {
                LocationItem any_default = new LocationItem();
                any_default.setType(98);
                talnolorContext.getApp().pushPageOnCurrentStack(new StationActionsScreen(talnolorContext, any_default, null), null, modeMapHint);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, returnScreen, modeMapHint);
            }

        } else if (action == okCommand && selectedItem == stationGroupItem || action == searchCommand) {
            // select from site group
            StationSearchScreen sitesearch = new StationSearchScreen(talnolorContext, this, this, requestCode, station);
            // The search returns through onStationChosen with requestCode, which opens a new
            // action screen for the chosen station.
            talnolorContext.getApp().pushPageOnCurrentStack(sitesearch, this, requestCode);
        } else if (action == okCommand) {
            // Link rows from the form text are matched first and are not handled here.
            if (MessageDialog.isLinkable(selectedItem)) {
            } else if (selectedItem == departureItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // A type 98 station with GIS_AVAIL set to 0 goes through openLocation with
                // modeMapHint, which ends in a map result screen feeding a ConnectionRequestForm.
                if (station != null && station.getType() == 98 &&
                        talnolorContext.getConfig().hasKey("GIS_AVAIL") &&
                        talnolorContext.getConfig().getValue("GIS_AVAIL").equals("0")) {
                    openLocation(talnolorContext, station, modeMapHint, this, planId, this);

                } else {
                    // The station is saved only if it has a query and both coordinates are
                    // nonzero.
                    if (station.getQuery() != null && station.getPosX() != 0 && station.getPosY() != 0) {
                        StationRegistry.saveStation(talnolorContext, station);
                    }

                    new ConnectionRequestForm(talnolorContext).onStationChosen(station, modeDeparture);
                }

            } else if (selectedItem == arrivalItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                if (station.getQuery() != null && station.getPosX() != 0 && station.getPosY() != 0) {
                    StationRegistry.saveStation(talnolorContext, station);
                }

                ConnectionRequestForm dep = new ConnectionRequestForm(talnolorContext);
                // Unless GIS_AVAIL is 0, a type 98 location is first set as the start with mode 1,
                // and then the station is set as the destination with modeArrival.
                if (!talnolorContext.getConfig().hasKey("GIS_AVAIL") ||
                        !talnolorContext.getConfig().getValue("GIS_AVAIL").equals("0")) {
                    LocationItem any_default = new LocationItem();
                    any_default.setType(98);
                    dep.onStationChosen(any_default, 1);
                }
                dep.onStationChosen(station, modeArrival);

            } else if (selectedItem == photoItem) {
                talnolorContext.getApp().pushPage(new FeedbackPage(talnolorContext, this, station), this, null, requestCode);
            } else if (selectedItem == nearbyItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // modePoi equals modeLocation (1), so the callback opens POI selection or a map
                // result.
                openLocation(talnolorContext, station, modePoi, this, planId, this);

            } else if (selectedItem == nearbyMapItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                openLocation(talnolorContext, station, modePoiForward, this, planId, this);

            } else if (selectedItem == mapItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // modeDeparture (3) makes onStationChosen open the guidance preview, which serves
                // as the map view.
                openLocation(talnolorContext, station, modeDeparture, this, planId, this);
            } else if (selectedItem == connectionItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // Type 1 stations are resolved through openLocation first; the others go straight
                // to onStationChosen, and both end in the modeArrival branch.
                if (station.getType() == 1) {
                    openLocation(talnolorContext, station, modeArrival, this, planId, this);
                } else {
                    onStationChosen(station, modeArrival);
                }

            } else if (selectedItem == planItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // With a mapping, the plan is built by run(): directly when there is no
                // connection, otherwise behind an abortable progress dialog that is given this
                // screen.
                if (LagePlanConfig.getInstance(talnolorContext).hasMapping(planId)) {
                    if (connection == null) {
                        run();
                    } else {
                        loadDialog = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("FOOTP_LOAD"), this, this, 0);
                        talnolorContext.getApp().pushDialog(loadDialog);
                    }

                } else if (!hasPlanCached()) {
                    // Without a mapping or a cached plan, the guidance preview is shown if it can
                    // load a default; otherwise a hint dialog says no plan is available.
                    final GuidancePreviewPage guidancePreviewPage = new GuidancePreviewPage(talnolorContext, this);
                    guidancePreviewPage.setStation(station);
                    if (guidancePreviewPage.canLoadDefault()) {
                        talnolorContext.getApp().pushPageOnCurrentStack(guidancePreviewPage, this, requestCode);
                    } else {
                        talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                                TalnolorTexts.getText("CAP_HINT"),
                                TalnolorTexts.getText("LAGEPLAN_NOT_AVAIL"), this, 0));
                    }

                } else {
                    // A cached plan entry lets the user pick among the platform plans in
                    // planCache.
                    PlatformPlanChooser picker = new PlatformPlanChooser(talnolorContext, station, planCache, this);
                    talnolorContext.getApp().pushPageOnCurrentStack(picker, this, requestCode);
                }
            } else if (selectedItem == directConnectionItem) {
                WebBugTask.sendWebBug(talnolorContext, requestCode);

                // Compares the connection's stop name with the station's name, matching the way
                // the constructor chose the item's text.
                if (connection.getStationName(connectionIndex).equals(station.getName())) /* from */ {
                    openLocation(talnolorContext, station, modeRouteFrom, this, planId, this);
                } else {
                    openLocation(talnolorContext, station, modeRouteTo, this, planId, this);
                }
            } else if (selectedItem == navigationItem) {
                openLocation(talnolorContext, station, modeShowMap, this, planId, this);
            } else if (selectedItem != arrowScreen) {
                // Any other selectable row returns to returnScreen; the distance arrow is left
                // out.
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, modeMapHint);
            }
        } else if (action == outsideCommand) {
            // dont care
        }
    }

    /**
     * Resolves a station that has no query before calling caller.onStationChosen with modeA.
     * Offline data is tried first, then TalnolorUtils.resolveConnectionDefault, which can end the
     * call by returning null. If there is still no query and a location server is configured, a
     * MapResultScreen takes over and the callback is not made here.
     */
    public static void openLocation(TalnolorContext context, LocationItem station, int modeA, StationListener caller, int stationId, BaseScreenFragment baseScreen) {
        // A station that already has a query skips every step and goes straight to the callback.
        if (station.getQuery() == null) {
            if (context.getConfig().hasOfflineData()) {
                LocationItem offlineStation = OfflinePlanManager.findStation(station.parseQueryNumber(), station.getName());
                if (offlineStation != null) {
                    station = offlineStation;
                }
            }

            if (station.getQuery() == null) {
                // A null result stops the whole call.
                station = TalnolorUtils.resolveConnectionDefault(context, station, baseScreen, caller, modeA);
                if (station == null) {
                    return;
                }

                // The map result screen is pushed with request code 7, the same value as
                // requestCode, and preselects stationId when it is nonzero.
                if (station.getQuery() == null && context.getConfig().hasLocationServer()) {
                    MapResultScreen mapResultScreen = new MapResultScreen(context, station, caller, modeA, baseScreen);
                    if (stationId != 0) {
                        mapResultScreen.setSelectedIndex(stationId);
                    }
                    context.getApp().pushPageOnCurrentStack(mapResultScreen, baseScreen, 7);
                    return;
                }
            }
        }


        // The caller receives the possibly replaced station object, not always the one passed in.
        caller.onStationChosen(station, modeA);
    }

    @Override
    public void onStationChosen(LocationItem station, int mode) {
        // Choosing a type 98 location starts a location fix request, which onLeave stops again.
        if (station.getType() == 98) {
            locationTracker.requestFix(90000L, 60000L);
        }

        // A station search result opens a fresh action screen for that station, keeping the same
        // return screen.
        if (mode == requestCode) {
            talnolorContext.getApp().pushPageOnCurrentStack(new StationActionsScreen(talnolorContext, station, returnScreen), this, modeMapHint);

        } else if (mode == modeArrival) {
            // Type 1 stations are handed straight to the departure form with mode 1; others open
            // the form as a page with the departure tag.
            DepartureArrivalForm d = new DepartureArrivalForm(talnolorContext, null);
            if (station.getType() == 1) {
                d.onStationChosen(station, 1);
            } else {
                talnolorContext.getApp().pushPage(d, null, "departure", 12);
            }

        } else {
            // A different station object replaces the current one, unless the current one is type
            // 98, and refreshPending is cleared before outsideCommand is fired.
            if (this.station.getType() != 98 && this.station != station) {
                refreshPending = false;
                this.station = station;
                onAction(outsideCommand, this);
            }

            // With a POI1 key configured, POI selection is shown; otherwise a map result screen is
            // shown.
            if (mode == modeLocation) {
                if (talnolorContext.getConfig().hasKey("POI1")) {
                    PoiSelectionPage pp = new PoiSelectionPage(talnolorContext, this, this, requestCode, station);
                    // Skipping POIs and map mode depend on whether the chosen object is the same
                    // reference as the static lastSelectedStation.
                    pp.setSkipPois(station == lastSelectedStation);
                    talnolorContext.getApp().pushPageOnCurrentStack(pp, this, requestCode);
                } else {
                    MapResultScreen res = new MapResultScreen(talnolorContext, station, this, requestCode, this, 2, "");
                    res.setMapMode(station == lastSelectedStation);
                    talnolorContext.getApp().pushPageOnCurrentStack(res, this, requestCode);
                }
            } else if (mode == modeRoute) {
                if (talnolorContext.getConfig().hasKey("POI1")) {
                    PoiSelectionPage pp = new PoiSelectionPage(talnolorContext, this, this, requestCode, station);
                    pp.setForward();
                    talnolorContext.getApp().pushPageOnCurrentStack(pp, this, requestCode);
                } else {
                    MapResultScreen res = new MapResultScreen(talnolorContext, station, this, requestCode, this, 2, "");
                    res.requestMap();
                    talnolorContext.getApp().pushPageOnCurrentStack(res, this, requestCode);
                }
            } else if (mode == modeDeparture) {
                // modeDeparture returns early so none of the later mode checks run.
                final GuidancePreviewPage guidancePreviewPage = new GuidancePreviewPage(talnolorContext, this);
                guidancePreviewPage.setStation(station);
                talnolorContext.getApp().pushPageOnCurrentStack(guidancePreviewPage, this, requestCode);

                return;
            } else if (mode == modeRouteFrom) {
                // The title combines the departures label with the direction of the connection at
                // connectionIndex.
                String name = TalnolorTexts.getText("AN_AB_ABFAHRTEN") + ": " +
                        TalnolorTexts.getText("AN_AB_DIRECTION") + " " + connection.getDirection(connectionIndex);

                JourneyRequest journeyRequest = new JourneyRequest(station, name, new DateTimeUtil());

                // A destination falls back to 0,0 when fewer than two coordinates exist; for
                // example {7,8,9} gives x 7 and y 8.
                int[] coords = connection.getCoordinates(connectionIndex);
                LocationItem destination = new LocationItem(connection.getDirection(connectionIndex),
                        connection.getStationId(connectionIndex),
                        coords != null && coords.length >= 2 ? coords[0] : 0,
                        coords != null && coords.length >= 2 ? coords[1] : 0);

                journeyRequest.setPossibleDestinations(new LocationItem[]{destination});
                DepartureArrivalForm d = new DepartureArrivalForm(talnolorContext, null);
                d.loadFromRequest(journeyRequest);
                // The form is pushed before the search starts, and it is the listener that
                // receives the results.
                talnolorContext.getApp().pushPage(d, null, "departure", 12);

                // Server type 0 is set right before searchJourney.
                journeyRequest.setServerType(0);
                ConnectionSearchTask.searchJourney(talnolorContext, journeyRequest, d);

                return;
            } else if (mode == modeRouteTo) {
                // The journey time is built from the connection's days and timeOffset, read as
                // hhmm; arrival uses the stop's own hhmm.
                String name = TalnolorTexts.getText("AN_AB_ABFAHRTEN") + ": " + TalnolorTexts.getText("FOR") + " " + connection.getDestinationName(connectionIndex);
                DateTimeUtil dt = DateTimeUtil.fromDaysAndHhmm(connection.getDays(), timeOffset);

                JourneyRequest journeyRequest = new JourneyRequest(station, name, dt);
                DateTimeUtil arrivalTime = DateTimeUtil.fromDaysAndHhmm(connection.getDays(), connection.getHhmm(connectionIndex));
                // Integer.parseInt throws NumberFormatException if the train number is not
                // numeric.
                journeyRequest.setTrainInfo(connection.getDestinationName(connectionIndex),
                        arrivalTime,
                        Integer.parseInt(connection.getTrainNumber(connectionIndex)),
                        connection.getStationId(connectionIndex));

                journeyRequest.setServerType(0);
                ConnectionSearchTask.searchJourney(talnolorContext, journeyRequest, this);
                return;
            }

            // modeMapSearch opens a map result whose selection comes back with modeArrival.
            if (mode == modeMapSearch) {
                MapResultScreen res = new MapResultScreen(talnolorContext, station, this, modeArrival, this, 2, "");
                talnolorContext.getApp().pushPageOnCurrentStack(res, this, requestCode);
            }

            // modeMapHint hands the map result to a new ConnectionRequestForm with modeDeparture,
            // so the pick becomes a trip start.
            if (mode == modeMapHint) {
                MapResultScreen res = new MapResultScreen(talnolorContext, station, new ConnectionRequestForm(talnolorContext), modeDeparture, this, 2, "");
                talnolorContext.getApp().pushPageOnCurrentStack(res, this, requestCode);

            } else if (mode == modeShowMap) {
                // This screen is pushed again before the external route display is started.
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, modeMapHint);
                talnolorContext.getApp().showRouteInMaps(null, station, false);
            }
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // Each display of a type 98 screen requests a new fix, with the same two values used in
        // onStationChosen.
        if (station.getType() == 98) {
            locationTracker.requestFix(90000L, 60000L);
        }

        // Type 1 stations fire outsideCommand on every display unless refreshPending is set.
        if (station.getType() == 1 && !refreshPending) {
            onAction(outsideCommand, this);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Stops the tracker started by requestFix when the screen is left.
        locationTracker.stop();
    }

    /**
     * Loads the haf_lageplan properties on first use, then looks for a plan entry under the
     * station's key.
     */
    public boolean hasPlanCached() {

        if (planCache == null) {
            planCache = TalnolorTexts.loadProperties(talnolorContext, "haf_lageplan");
        }

        // The key is name, index 0 and language text; for example station Hbf with language text
        // de gives Hbf_0_de.
        String key = station.getName() + "_" + 0 + "_" + TalnolorTexts.getText("CNF_LANG_KEY2");

        if (planCache != null && planCache.get(key) != null) {
            return true;
        }

        return false;
    }

    @Override
    public void onComplete(int code) {
        // The dialogs built in this class pass this screen and code 0, so closing them shows this
        // screen again.
        if (code == 0) {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, modeMapHint);
        }
    }

    @Override
    public void run() {
        // Builds the plan page for planId; only with a connection and timeOffset -1 does it fetch
        // a plan file and set its content.
        int index = connectionIndex;
        String serverUrl = LagePlanConfig.getInstance(talnolorContext).getBaseUrl();
        String mapping = LagePlanConfig.getInstance(talnolorContext).getMapping(planId);
        LagePlanRequest params = new LagePlanRequest(0, 5, 256, mapping, serverUrl);

        BitmapPage planLoadTask = new BitmapPage(talnolorContext, this, params);

        // This fetch reads loadDialog, which onAction creates whenever a connection is set.
        if (connection != null && timeOffset == -1) {
            String fileName = serverUrl + "/" + mapping + "/d/" + planId;

            // The arriving track comes from the previous stop, and the departing track below comes
            // from the current stop.
            if (index - 1 >= 0) {
                String start = connection.getTrack(index - 1, false);
                if (start.equals("---")) {
                    start = connection.getPlatformName(index - 1);
                }

                // A track of --- is left out of the name; otherwise only ASCII letters and digits
                // are kept after _Gleis. For example base URL U, mapping M, planId 5 and tracks 3a
                // and 7 b give U/M/d/5_Gleis3a_5_Gleis7b.
                if (!start.equals("---")) {
                    fileName = fileName + "_Gleis";
                    for (int i = 0; i < start.length(); ++i) {
                        char c = start.charAt(i);
                        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                            fileName = fileName + c;
                        }
                    }
                }
            }

            // planId appears twice, once after /d/ and once between the two track parts.
            fileName = fileName + "_" + planId;

            // The departing track is added only while index is inside the connection's size.
            if (index < connection.getSize()) {
                String dest = connection.getTrack(index, true);
                if (dest.equals("---")) {
                    dest = connection.getTrackName(index);
                }

                if (!dest.equals("---")) {
                    fileName = fileName + "_Gleis";
                    for (int i = 0; i < dest.length(); ++i) {
                        char c = dest.charAt(i);
                        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                            fileName = fileName + c;
                        }
                    }
                }
            }

            byte[] planBytes;
            String planData;

            // A request failure shows an error dialog unless the user cancelled, and then returns
            // without pushing any page.
            try {
                planBytes = loadDialog.getRequest().fetchWithParams(fileName, null);
                planData = "nojson";
            } catch (RequestException e) {
                // No error dialog is shown after a cancel.
                if (!loadDialog.isCancelled()) {
                    talnolorContext.getApp().pushDialog(e.createErrorDialog(talnolorContext, this, 0));
                }

                return;
            }

            // If decoding fails, planData keeps the nojson value set before it.
            try {
                planData = StringUtils.bytesToString(planBytes);
            } catch (Exception ignored) {
            }

            planLoadTask.setContent(planData);
        }

        // The plan page is pushed in every path that gets this far, with or without fetched
        // content.
        talnolorContext.getApp().pushPageOnCurrentStack(planLoadTask, this, requestCode);
    }
}
