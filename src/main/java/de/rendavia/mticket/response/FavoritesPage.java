/*
 * Shows a list page of either stored journey requests or stored locations, keeps both stores, and
 * lets the user open, mark, delete, filter or hand back an entry. Requests live as serialized
 * bytes in the "favoritenlist_reqp" store, keyed by connectionKey, with per-key "ISFAVORITE" and
 * "TIMESTAMP" strings in "favoritenlist_data"; marked locations are keys in "favoritenloc". The
 * static mutators bump the shared lastModified stamp, and showScreen compares it with the stamp of
 * the last load to decide whether to rebuild. Rebuilding runs loadList on a background thread
 * chosen by the task field, which onResult sets after a confirm dialog. loadList calls
 * addConnectionItem or addLocationItem, and both place rows through insertSorted and comesAfter.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Acts as its own menu listener, dialog callback (onResult, onComplete), station picker callback
 * and background Runnable; run works on whatever task the caller set just before starting the
 * thread.
 */
public class FavoritesPage extends InputScreen
        implements ActionListener, IntCompleteListener, StationListener, BooleanIntListener, Runnable {
    /**
     * Shared by every instance and set to the current millis by the static store mutators and by
     * the request branch of the mark toggle. It starts at 1, so a new page, whose loadedTimestamp
     * is 0, always finds getDataTimestamp newer and loads on its first showScreen in request mode.
     */
    private static long lastModified = 1;
    private ChoicePanel editPanel;
    /**
     * Sorted data rows only, without the rows loadList adds around them; its indices trail the
     * on-screen positions by headerCount, which the re-sort after a mark toggle relies on.
     */
    private Vector listItems;
    private PageItem homeItem;
    private PageItem currentPositionItem;
    private PageItem currentTripItem;
    private PageItem homeConnectionItem;
    /**
     * Set by addConnectionItem when an added row carries the sync icon; decides whether syncItem
     * is shown, at the top for listType other than 0 and after the separator for listType 0.
     * loadList resets it only in request mode.
     */
    boolean hasSyncedItems;
    /**
     * Background job for run: 1 deletes deleteKey, 2 deletes every stored request, 3 only reloads.
     * While 1 or 2 is set, showScreen skips its request-mode reload; task 2 and a completed task 1
     * reset it to 0, task 3 leaves it at 3.
     */
    private int task;
    /**
     * Device longitude (currentX) and latitude (currentY) as read from LocationTracker in
     * loadList; comesAfter measures squared distances from them when sortMode is 3.
     */
    private int currentX;
    private int currentY;
    /**
     * Full array last handed to showItems by loadList, including separators and legend rows;
     * filterItems always filters this array, so each new filter text starts from the complete list
     * rather than from the previous result.
     */
    private PageItem[] items;
    /**
     * True until loadList finishes and again while a task started by onResult runs; onAction
     * ignores row commands while it is set, so no row of a half-built list is acted on.
     */
    private boolean loading;
    /**
     * Key of the request waiting for delete confirmation; set in onAction, read and cleared by
     * task 1 in run.
     */
    private String deleteKey;
    private final int sortByStart;
    private final int sortByDestination;
    private final int sortByDistance;
    private BaseScreenFragment parentScreen;
    /**
     * Chooses content and ok behaviour: 3 lists locations; -1 builds a shortcut from the chosen
     * request; -2 returns it through resultListener and lists only requests with a stored plan; 0
     * lists all requests, 1 those whose request type is not 1, 2 those whose request type is 1;
     * any other value lists no requests.
     */
    private int screenMode;
    /**
     * listType 1 shows request dates in subtitles, opens forms with the stored time and is what
     * the history row opens; listType 2 keeps only marked entries and appends the history row;
     * listType 0 sorts marked entries first, unless sortMode is 1 or 2, and gets the leading
     * current-position, trip or home rows under a SearchFragment parent.
     */
    private int listType;
    private ActionItem timeCommand;
    private ActionItem startCommand;
    private ActionItem destCommand;
    private ActionItem deleteCommand;
    private ActionItem deleteAllCommand;
    private ActionItem downloadCommand;
    private ActionItem p2wCommand;
    private LocationItem selectedLocation;
    protected final ActionItem markFavCommand;
    private final ActionItem deleteLocationCommand;
    private final ActionItem editCommand;
    private final ActionItem abortCommand;
    /**
     * Data stamp in force when loadList last ran: StationRegistry's in location mode,
     * getDataTimestamp otherwise; showScreen reloads once the current stamp is larger.
     */
    private long loadedTimestamp;
    ShortcutCreator shortcutCreator;
    /**
     * Number of rows loadList inserted above the data rows but not into listItems (current
     * position, current trip, home connection); added to listItems indices to get screen positions
     * for the move animation.
     */
    private int headerCount;
    private boolean checkHome;
    private FavoriteChoiceListener resultListener;
    private PageItem syncItem;
    private PageItem historyItem;
    /**
     * 0 keeps stored time order, 1 and 2 sort requests by shown text with the target name (1) or
     * start name (2) as tiebreak, 3 sorts by distance from the device. Comes from defaultSortMode
     * and drops to 0 in loadList when no position is known.
     */
    private int sortMode;

    /**
     * Only sets up menu, header and placeholder; no rows are loaded here. scr becomes screenMode,
     * type becomes listType, refPage is where back returns and who may receive a chosen station,
     * and cb receives the result when scr is -2.
     */
    public FavoritesPage(TalnolorContext context, int scr, int type, BaseScreenFragment refPage, FavoriteChoiceListener cb) {
        super(context);
        this.items = null;
        this.loading = true;
        this.deleteKey = null;
        this.sortByStart = 1;
        this.sortByDestination = 2;
        this.sortByDistance = 3;
        this.parentScreen = null;
        this.screenMode = 0;
        this.listType = 0;
        this.timeCommand = new ActionItem(TalnolorTexts.getText("CMD_TIME"),
                ActionItem.ACTION_DOWN, 4);
        this.startCommand = new ActionItem(TalnolorTexts.getText("CMD_START"),
                ActionItem.ACTION_DOWN, 5);
        this.destCommand = new ActionItem(TalnolorTexts.getText("CMD_DEST"),
                ActionItem.ACTION_DOWN, 6);
        this.deleteCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETE"),
                TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 8);
        this.deleteAllCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETEFAVHIS"),
                ActionItem.ACTION_DOWN, 10);
        this.downloadCommand = new ActionItem(TalnolorTexts.getText("CMD_DOWNLOADFAV"),
                ActionItem.ACTION_DOWN, 2);
        this.p2wCommand = new ActionItem(TalnolorTexts.getText("CALL_P2W"),
                TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 3);
        this.selectedLocation = null;
        this.markFavCommand = new ActionItem(
                TalnolorTexts.getText("CMD_MARKFAV"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG,
                0);
        this.deleteLocationCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETE"),
                TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 5);
        this.editCommand = new ActionItem(TalnolorTexts.getText("CMD_EDIT"),
                TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 6);
        this.abortCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"),
                ActionItem.ACTION_CANCEL, 2);
        this.loadedTimestamp = 0L;
        this.shortcutCreator = null;
        this.headerCount = 0;
        this.checkHome = false;
        this.resultListener = cb;

        TalnolorUtils.executeRequest(this.deleteAllCommand, new BitmapLoader(talnolorContext, "haf_options", "DELETE"));

        this.syncItem = new PageItem(talnolorContext, TalnolorTexts.getText("REQ_SYNC_MULTIPLE"));
        this.historyItem = new PageItem(talnolorContext, TalnolorTexts.getText("HISTORY"));
        this.parentScreen = refPage;
        this.screenMode = scr;
        this.listType = type;
        // listType 0 gets sortMode 3, so tracking is started here, giving the tracker time to
        // obtain a position before loadList reads it on the background thread.
        this.sortMode = defaultSortMode();

        if (this.sortMode == 3) {
            LocationTracker.getInstance(talnolorContext).requestFix(90000L, 60000L);
            LocationTracker.getInstance(talnolorContext).startTracking();
        }

        // Shortcut (-1) and result (-2) modes drop inherited menu entries so only back and ok
        // remain; the other modes add their own entries below.
        if (this.screenMode == -1 || this.screenMode == -2)
            clearMenuItems();
        addMenuItem(backCommand);
        addMenuItem(okCommand);

        if (this.screenMode != -1 && this.screenMode != -2) {
            // Location mode offers commands acting on the selected LocationItem; the request modes
            // get delete, delete-all and mark, plus the parallel-search command only when the
            // configuration has such a server.
            if (3 == this.screenMode) {
                addMenuItem(this.deleteLocationCommand);
                addMenuItem(this.markFavCommand);
                addMenuItem(this.editCommand);
            } else {
                addMenuItem(this.deleteCommand);
                addMenuItem(this.deleteAllCommand);
                addMenuItem(this.markFavCommand);

                if (talnolorContext.getConfig().hasP2wOrTalnolorServer())
                    addMenuItem(this.p2wCommand);
            }
        }

        setMenuListener(this);
        // Placeholder row shown until loadList replaces it with the LIST_INIT item.
        setCurrentItem(
                new PageItem(talnolorContext, TalnolorTexts.getText("AW_MOMENT")));

        String title;
        if (this.listType == 1) {
            title = TalnolorTexts.getText("HISTORY");
        } else {
            title = TalnolorTexts.getText("FAVORITEN");
        }
        // Header text is HISTORY for listType 1 and FAVORITEN for every other listType.
        PageItem header = new PageItem(talnolorContext, TalnolorApp.instance, title);
        header.setHeader(true);
        header.setFormats(new String[] { "B" });
        setItem(header);
    }

    /**
     * Creates a page without a result listener; combined with screenMode -2, run then shows the
     * outdated-version hint instead of loading.
     */
    public FavoritesPage(TalnolorContext context, int scr, int type, BaseScreenFragment refPage) {
        this(context, scr, type, refPage, null);
    }

    @Override
    public void showScreen() {
        // Because && binds tighter than ||, the pending-task test guards only the third clause:
        // the home check and the location-mode stamp comparison start a reload even while a delete
        // task is set. In request mode, task 1 or 2 suppresses the reload, since run calls
        // loadList after those deletes.
        super.showScreen();

        // reload when the underlying data changed and no delete task is pending
        if (this.checkHome && SettingsScreen.loadHomeInfo(talnolorContext) == null
                || 3 == this.screenMode && this.loadedTimestamp < StationRegistry.getLastModified(true)
                || 3 != this.screenMode && this.loadedTimestamp < getDataTimestamp()
                && this.task != 2 && this.task != 1) {
            // The visible list is emptied first so stale rows cannot be picked while the reload
            // runs; loading itself is not set here.
            this.items = new PageItem[0];
            showItems(this.items);
            // task 3 makes run call loadList only, so the list is filled on the new thread, not
            // inside showScreen.
            this.task = 3;
            new Thread(this).start();
        }
    }

    /**
     * Takes the newest of this class's own stamp, the relation list stamp and the last sync time,
     * so a change in any of the three makes showScreen rebuild the request list. Example: stamps
     * 5, 9 and 7 give 9.
     */
    private static synchronized long getDataTimestamp() {
        return Math.max(Math.max(getLastModified(), RelationListPage.getLastModified()),
                TalnolorSyncScreen.getLastSyncTime());
    }

    public static synchronized long getLastModified() {
        return FavoritesPage.lastModified;
    }

    /**
     * Dispatches on command identity: first commands valid at any time, then, only once the list
     * has finished loading, the row commands. ok is told apart by source, confirming a rename when
     * it comes from editPanel and acting on the selected row otherwise.
     */
    @Override
    public void onAction(ActionItem cmd, BaseScreenFragment source) {
        // Back depends on screenMode: -1 cancels a shortcut creation if one was started, -2 tells
        // resultListener via onStart, and every other mode returns to parentScreen.
        if (cmd == backCommand) {
            if (this.screenMode == -1) {
                if (this.shortcutCreator != null) {
                    this.shortcutCreator.cancel();
                }
            } else if (this.screenMode == -2) {
                this.resultListener.onStart();
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(this.parentScreen, this, 9);
            }
        } else if (cmd == this.editCommand) {
            editSelectedLocation();
        } else if ((cmd == okCommand) && (source == this.editPanel)) {
            confirmEdit();
        } else if (cmd == this.deleteLocationCommand) {
            deleteSelectedLocation();
        } else if ((cmd == this.abortCommand) && (source == this.editPanel)) {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        } else if ((cmd == FavoritesPage.confirmCommand) && (this.sortMode != 0)) {
            filterItems(getInputText());
        } else if (cmd == this.deleteAllCommand) {
            talnolorContext.getApp().pushDialog(new ConfirmDialog(talnolorContext,
                    this, TalnolorTexts.getText("RL_ASK_DELETEALL"), 2));
        } else if (cmd == this.timeCommand) {
            // Stores the order under "sortorder" in the "relsettings" store, bumps lastModified,
            // and replaces this page with a fresh one for the same modes; the new page takes its
            // sortMode from defaultSortMode.
            setSortOrder(talnolorContext, 0);
            talnolorContext.getApp().pushPageOnCurrentStack(new FavoritesPage(talnolorContext,
                    this.screenMode, this.listType, this.parentScreen), this, 9);
        } else if (cmd == this.startCommand) {
            setSortOrder(talnolorContext, 1);
            talnolorContext.getApp().pushPageOnCurrentStack(new FavoritesPage(talnolorContext,
                    this.screenMode, this.listType, this.parentScreen), this, 9);
        } else if (cmd == this.destCommand) {
            setSortOrder(talnolorContext, 2);
            talnolorContext.getApp().pushPageOnCurrentStack(new FavoritesPage(talnolorContext,
                    this.screenMode, this.listType, this.parentScreen), this, 9);
        } else if (cmd == this.downloadCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(
                    new TalnolorSyncScreen(talnolorContext, this), this, 7);
        } else if ((cmd != blankCommand) && (cmd != textCommand) && (cmd != FavoritesPage.confirmCommand)
                && !this.loading) {
            PageItem selectedItem = getSelectedItem();

            // ok with nothing selected reports that no entry exists; the dialog's action 1 makes
            // onComplete open a new connection form.
            if ((cmd == okCommand) && (selectedItem == null)) {
                talnolorContext.getApp().pushDialog(new MessageDialog(
                                talnolorContext,
                                TalnolorTexts.getText("CAP_ERROR"),
                                TalnolorTexts.getText("RL_NOREL"),
                                this, 1));
            } else {
                // Any other command without a selection is ignored.
                if (selectedItem == null) {
                    return;
                }

                // The special rows are matched by identity before the stored-entry handling below;
                // the history row opens a new page with listType 1 and this page as its parent.
                if ((cmd == okCommand) && (this.historyItem == selectedItem)) {
                    talnolorContext.getApp().pushPageOnCurrentStack(
                                    new FavoritesPage(
                                            talnolorContext,
                                            this.screenMode,
                                            1, this),
                                    this, 7);
                } else if ((cmd == okCommand) && (this.syncItem == selectedItem)) {
                    talnolorContext.getApp().pushPageOnCurrentStack(
                            new TalnolorSyncScreen(talnolorContext, this),
                            this, 7);
                } else if ((cmd == okCommand) && (this.homeItem == selectedItem)) {
                    StationSearchScreen station = new StationSearchScreen(talnolorContext,
                                    TalnolorTexts.getText("TMH_HOME_SELECT"), this, this,
                                    6, null, null, false, false);
                    talnolorContext.getApp().pushPage(station, null,
                            "favorites", 7);
                } else if ((cmd == okCommand) && (this.currentPositionItem == selectedItem)) {
                    // The LocationItem with type 98 is what is passed for the current-position
                    // row; it is handed over the same way as a chosen location in screenMode 3
                    // below, with index 10 for a ConnectionRequestForm parent, 2 for a
                    // DepartureArrivalForm parent, and otherwise an actions screen.
                    LocationItem posList = new LocationItem();
                    posList.setType(98);

                    if ((this.listType == 0)
                            && (this.parentScreen instanceof StationListener)
                            && (this.parentScreen instanceof ConnectionRequestForm)) {
                        ((StationListener) this.parentScreen).onStationChosen(
                                posList, 10);
                    } else if ((this.listType == 0)
                            && (this.parentScreen instanceof StationListener)
                            && (this.parentScreen instanceof DepartureArrivalForm)) {
                        ((StationListener) this.parentScreen).onStationChosen(
                                posList, 2);
                    } else {
                        talnolorContext.getApp().pushPageOnCurrentStack(
                                new StationActionsScreen(talnolorContext,
                                        posList, this),
                                this, 7);
                    }
                } else if ((cmd == okCommand) && (this.currentTripItem == selectedItem)) {
                    WebBugTask.sendWebBug(talnolorContext, 10);
                    new MatchMeScreen(talnolorContext, this).startMatch(true, this);
                } else if ((cmd == okCommand) && (this.homeConnectionItem == selectedItem)) {
                    ConnectionRequestForm connectionScreen = new ConnectionRequestForm(talnolorContext);
                    connectionScreen.restartTimer();
                } else {
                    if (cmd == okCommand) {
                        // Stored rows carry their store key as tag; rows without a tag are
                        // skipped.
                        String key = selectedItem.getTag();

                        if (key == null) {
                            return;
                        }

                        if (this.screenMode == -1) {
                            // Shortcut mode: the stored request is reloaded by key and its
                            // locations are replaced with the registry entries of the same name
                            // before the shortcut is built.
                            JourneyRequest req = FavoritesPage.loadConnection(
                                    talnolorContext, key);
                            int feature;
                            String summary;

                            // Request type 1 gives shortcut feature 1, every other type feature 2.
                            if (req.getRequestType() == 1) {
                                feature = 1;
                            } else {
                                feature = 2;
                            }

                            req.setStartLocation(StationRegistry.getStation(
                                            talnolorContext, req.getStartLocation()
                                                    .getName()));

                            // Only request type 0 has its target resolved; its summary uses " ->
                            // ", so start A and target B give "A -> B", while other types give "A
                            // - B".
                            if (req.getRequestType() == 0) {
                                req.setTargetLocation(StationRegistry.getStation(
                                                talnolorContext, req.getTargetLocation()
                                                        .getName()));
                                summary = req.getStartLocation()
                                        .getName() + " -> " + req.getTargetLocation()
                                        .getName();
                            } else {
                                summary = req.getStartLocation().getName() + " - "
                                        + req.getTargetLocation().getName();
                            }

                            // Kept in a field so that back in mode -1 can cancel it.
                            this.shortcutCreator = new ShortcutCreator(talnolorContext, feature,
                                    req, summary, this, this.screenMode);
                            talnolorContext.getApp().pushPageOnCurrentStack(this.shortcutCreator, this, 7);
                        } else if (this.screenMode == -2) {
                            // Result mode: the resolved request goes to resultListener.onResult
                            // instead of opening a screen.
                            JourneyRequest req = FavoritesPage.loadConnection(
                                    talnolorContext, key);
                            req.setStartLocation(StationRegistry.getStation(
                                            talnolorContext, req.getStartLocation()
                                                    .getName()));

                            if (req.getRequestType() == 0) {
                                req.setTargetLocation(StationRegistry.getStation(
                                                talnolorContext, req.getTargetLocation()
                                                        .getName()));
                            }

                            this.resultListener.onResult(req);
                        } else if (this.screenMode == 3) {
                            // In location mode the tag is the location's name, so the location is
                            // looked up in StationRegistry again before it is handed to the parent
                            // or to an actions screen.
                            LocationItem item = StationRegistry.getStation(talnolorContext, key);

                            if ((this.listType == 0)
                                    && (this.parentScreen instanceof StationListener)
                                    && (this.parentScreen instanceof ConnectionRequestForm)) {
                                ((StationListener) this.parentScreen).onStationChosen(
                                        item, 10);
                            } else if ((this.listType == 0)
                                    && (this.parentScreen instanceof StationListener)
                                    && (this.parentScreen instanceof DepartureArrivalForm)) {
                                ((StationListener) this.parentScreen).onStationChosen(
                                        item, 2);
                            } else {
                                talnolorContext.getApp().pushPageOnCurrentStack(
                                        new StationActionsScreen(talnolorContext,
                                                item, this),
                                        this, 7);
                            }
                        } else {
                            // Request modes 0, 1 and 2 open the search form for the stored
                            // request.
                            openConnection(key, false);
                        }
                    }

                    // These branches only ever see non-ok commands, since ok never equals p2w,
                    // delete or mark; rows tagged "no select" are ignored by each of them.
                    if (cmd == this.p2wCommand) {
                        String key = selectedItem.getTag();

                        if ((key != null) && (!"no select".equals(key))) {
                            openConnection(key, true);
                        }
                    } else if (cmd == this.deleteCommand) {
                        // The key is kept for task 1; the confirm dialog's action 1 leads through
                        // onResult to the delete in run.
                        this.deleteKey = selectedItem.getTag();

                        if ((this.deleteKey == null)
                                || ("no select".equals(this.deleteKey))) {
                            return;
                        }

                        // Loaded only to name start and target in the question.
                        JourneyRequest req = FavoritesPage.loadConnection(talnolorContext,
                                selectedItem.getTag());
                        talnolorContext.getApp().pushDialog(
                                new ConfirmDialog(talnolorContext, this,
                                        TalnolorTexts
                                                .getText("RL_ASK_DELETE1")
                                                + req.getStartLocation().getName()
                                                + " -> " + req.getTargetLocation().getName()
                                                + TalnolorTexts
                                                .getText("RL_ASK_DELETE2"),
                                        1));
                    } else if (cmd == this.markFavCommand) {
                        String key = selectedItem.getTag();

                        if ((key == null) || ("no select".equals(key))) {
                            return;
                        }

                        // In location mode the mark lives in "favoritenloc"; storeFavoriteLocation
                        // writes only when the name is in StationRegistry, while the icon is
                        // switched regardless.
                        if (this.screenMode == 3) {
                            if (isFavoriteLocation(talnolorContext, key)) {
                                selectedItem.setRightIcon(new BitmapLoader(
                                        talnolorContext, "haf_buttons",
                                        "FAV_OFF"));
                                removeFavoriteLocation(talnolorContext, key);
                            } else {
                                selectedItem.setRightIcon(new BitmapLoader(
                                        talnolorContext, "haf_buttons", "FAV"));
                                storeFavoriteLocation(talnolorContext, key);
                            }

                            this.invalidateContent();
                        } else {
                            // For requests the mark is the ISFAVORITE flag written as "1" or "0";
                            // the stored request itself stays, so unmarking turns it into an
                            // ordinary entry that trimFavorites may later remove.
                            RecordStoreCache cache = RecordStoreCache.open(talnolorContext,
                                    "favoritenlist_data");

                            if (isFavoriteKey(talnolorContext, key)) {
                                selectedItem.setRightIcon(new BitmapLoader(
                                        talnolorContext, "haf_buttons",
                                        "FAV_OFF"));
                                cache.putString(key + "ISFAVORITE", "0");
                            } else {
                                selectedItem.setRightIcon(new BitmapLoader(
                                        talnolorContext, "haf_buttons", "FAV"));
                                cache.putString(key + "ISFAVORITE", "1");
                            }

                            // Bumping the stamp makes the list reload on the next showScreen.
                            FavoritesPage.lastModified = System.currentTimeMillis();
                        }

                        // Needed because with listType 0 comesAfter can put marked rows first, so
                        // a toggled row may belong elsewhere; comesAfter reads the new mark live.
                        // Example: with headerCount 1, moving from listItems index 4 to 0 animates
                        // screen rows 5 to 1.
                        if (this.listType == 0) {
                            // re-sort the toggled item and animate its move
                            int oldIndex = this.listItems.indexOf(selectedItem);
                            this.listItems.remove(oldIndex);
                            int newIndex = insertSorted(this.listItems,
                                    selectedItem);
                            this.animateMove(oldIndex + this.headerCount,
                                    newIndex + this.headerCount);
                        }

                        this.invalidateContent();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole screen list from the stores and leaves it in items: sorted data rows,
     * rows prepended to them, the empty hint, separators, sync and history rows, and the legend at
     * the bottom. Runs on the thread started by showScreen or onResult, or directly from
     * onStationChosen, and clears loading at the end.
     */
    private void loadList() {
        Vector stations_list = new Vector();

        // A position of exactly 0,0 counts as unknown; one request for the last known location is
        // made before falling back.
        if (this.sortMode == 3) {
            LocationTracker tracker = LocationTracker.getInstance(talnolorContext);

            if ((tracker.getLatitude() == 0) && (tracker.getLongitude() == 0)) {
                tracker.requestLastKnownLocation();
            }

            this.currentX = tracker.getLongitude();
            this.currentY = tracker.getLatitude();

            // no position available: fall back to unsorted order
            if ((this.currentY == 0) && (this.currentX == 0)) {
                this.sortMode = 0;
            }
        }

        // Location mode: every registry location becomes a row kept sorted by addLocationItem; the
        // stamp is read before the locations, so a change made during the load still triggers a
        // later reload.
        if (this.screenMode == 3) {
            this.loadedTimestamp = StationRegistry.getLastModified(true);

            LocationItem station;
            Enumeration stations = StationRegistry.getStations(talnolorContext, null).elements();

            while (stations.hasMoreElements()) {
                station = (LocationItem) stations.nextElement();

                addLocationItem(stations_list, station);
            }

            // listItems gets its own Vector of the same rows before any leading row is inserted
            // into stations_list, so at this point the two differ only by the leading rows added
            // next.
            this.listItems = new Vector();

            Enumeration listItems_en = stations_list.elements();

            while (listItems_en.hasMoreElements()) {
                this.listItems.addElement(listItems_en.nextElement());
            }

            this.headerCount = 0;

            // The current-position row, and the current-trip row when the MatchMe server key is
            // configured, appear only for listType 0 under a SearchFragment; each adds one to
            // headerCount.
            if ((this.listType == 0) && (this.parentScreen instanceof SearchFragment)) {
                this.currentPositionItem = new PageItem(talnolorContext,
                        null, new String[] {
                        TalnolorTexts.getText("LOC_CURRENT"), "" },
                        new String[] { "BL", "BR" });

                this.currentPositionItem.setIcon(
                        new BitmapLoader(talnolorContext, "haf_currpos"));
                this.currentPositionItem.setStyle("TA_LIST_MEMBER");
                stations_list.insertElementAt(this.currentPositionItem, 0);
                this.headerCount += 1;

                if (talnolorContext.getConfig().hasKey("URL_MATCHME_SERVER")) {
                    this.currentTripItem = new PageItem(talnolorContext,
                            null, new String[] {
                            TalnolorTexts.getText("CURRENT_TRIP"), "" },
                            new String[] { "BL", "BR" });

                    this.currentTripItem.setIcon(
                            new BitmapLoader(talnolorContext, "haf_buttons", "LASTTRAIN"));
                    this.currentTripItem.setStyle("TA_LIST_MEMBER");
                    stations_list.insertElementAt(this.currentTripItem, 1);
                    this.headerCount += 1;
                }
            }

            // Styles are reassigned after sorting, since insertSorted gives every row
            // TA_LIST_MEMBER: a single row becomes TA_LIST_BUTTON, otherwise the first becomes
            // TA_LIST_TOP and the last TA_LIST_LAST.
            if (stations_list.size() > 0) {
                if (stations_list.size() == 1) {
                    ((PageItem) stations_list.elementAt(0)).setStyle("TA_LIST_BUTTON");
                } else {
                    ((PageItem) stations_list.elementAt(0)).setStyle("TA_LIST_TOP");
                    ((PageItem) stations_list.elementAt(stations_list.size() - 1)).setStyle(
                            "TA_LIST_LAST");
                }
            }
        } else {
            JourneyRequest request;
            // Request mode: the three-way stamp is recorded, and hasSyncedItems is reset so
            // addConnectionItem can set it from scratch.
            this.loadedTimestamp = getDataTimestamp();
            this.hasSyncedItems = false;

            // Each stored key is loaded and kept or skipped according to screenMode before
            // addConnectionItem builds its row.
            Enumeration keys = RecordStoreCache.open(talnolorContext, "favoritenlist_reqp").getKeys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                request = loadConnection(talnolorContext, key);

                if (this.screenMode == -2) {
                    if (RelationListPage.hasPlanFor(talnolorContext, request,
                            null)) {
                        addConnectionItem(stations_list, key, request);
                    }
                } else if ((this.screenMode == 0) || (-1 == this.screenMode)
                        || ((2 == this.screenMode) && (request.getRequestType() == 1))
                        || ((1 == this.screenMode) && (request.getRequestType() != 1))) {
                    addConnectionItem(stations_list, key, request);
                }
            }

            this.listItems = new Vector();

            for (Enumeration itemsEn = stations_list.elements(); itemsEn.hasMoreElements(); this.listItems.addElement(
                    itemsEn.nextElement()));

            this.headerCount = 0;

            // The home-connection row is added only for listType 0, screenMode 1 and a
            // SearchFragment parent, and counts toward headerCount.
            if ((this.listType == 0) && (1 == this.screenMode) && (this.parentScreen instanceof SearchFragment)) {
                this.homeConnectionItem = new PageItem(talnolorContext, null,
                        new String[] { TalnolorTexts.getText("LOC_CURRENT") + "\n"
                        + TalnolorTexts.getText("TMH_HOME_SELECT"), "" },
                        new String[] { "BL", "BR" });

                this.homeConnectionItem.setRightIcon(new BitmapLoader(talnolorContext, "haf_map", "ADDRESS"));
                this.homeConnectionItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "CONNECTION"));
                this.homeConnectionItem.setStyle("TA_LIST_MEMBER");
                stations_list.insertElementAt(this.homeConnectionItem, 0);
                this.headerCount += 1;
            }

            if (stations_list.size() > 0) {
                if (stations_list.size() == 1) {
                    ((PageItem) stations_list.elementAt(0)).setStyle("TA_LIST_BUTTON");
                } else {
                    ((PageItem) stations_list.elementAt(0)).setStyle("TA_LIST_TOP");
                    ((PageItem) stations_list.elementAt(stations_list.size() - 1)).setStyle("TA_LIST_LAST");
                }
            }

            // Outside listType 0 the sync row leads the list and is not counted in headerCount;
            // for listType 0 it is placed after the separator further down.
            if (this.hasSyncedItems && this.listType != 0) {
                this.syncItem.setStyle("TA_NEXT");
                this.syncItem.setSubtitle(null);
                stations_list.insertElementAt(this.syncItem, 0);
            }

            // With no rows at all a non-selectable hint is shown; its text depends on result mode
            // and on history versus favorites.
            if (stations_list.isEmpty()) {
                PageItem empty;
                if (this.screenMode == -2) {
                    empty = new PageItem(talnolorContext, TalnolorTexts.getText("WIDGET_DESCR_ADD"));
                } else {
                    empty = new PageItem(talnolorContext, ((this.listType == 1) ? TalnolorTexts.getText("HISTORY_DESCR_ADD") : TalnolorTexts.getText("FAV_DESCR_ADD")));
                }

                empty.setHeader(true);
                empty.setTag("no select");
                stations_list.addElement(empty);
            }

            // The explanatory rows for result and shortcut mode go above everything, including the
            // empty hint.
            if (this.screenMode == -2) {
                PageItem item = new PageItem(talnolorContext, TalnolorTexts.getText("WIDGET_DESCR"));
                item.setTag("no select");
                stations_list.insertElementAt(item, 0);
            }

            if (this.screenMode == -1) {
                PageItem item = new PageItem(talnolorContext, TalnolorTexts.getText("SHF_DESCR"));
                item.setTag("no select");
                stations_list.insertElementAt(item, 0);
            }
        }

        // listType 2 ends its rows with a separator and the row that opens history, the latter not
        // in shortcut or result mode.
        if (this.listType == 2) {
            PageItem separator = new PageItem(talnolorContext, "");
            separator.setTag("no select");
            separator.setStyle("TA_SEPARATOR");
            stations_list.addElement(separator);

            if ((this.screenMode != -1) && (this.screenMode != -2)) {
                this.historyItem.setStyle("TA_NEXT");
                this.historyItem.setSubtitle(null);
                stations_list.addElement(this.historyItem);
            }
        }

        // Rows tagged "no select" are passed over by the p2w, delete and mark checks in onAction
        // and get an empty secondary key in comesAfter.
        PageItem listItem = new PageItem(talnolorContext, "");
        listItem.setTag("no select");
        listItem.setStyle("TA_SEPARATOR");
        stations_list.addElement(listItem);

        if (this.hasSyncedItems && this.listType == 0) {
            this.syncItem.setStyle("TA_NEXT");
            this.syncItem.setSubtitle(null);
            stations_list.addElement(this.syncItem);
        }

        // Legend block: a top row, then per-icon rows for the request modes, then the mark legend
        // as the last row.
        listItem = new PageItem(talnolorContext,
                TalnolorTexts.getText("LEGEND") + ":");
        listItem.setTag("no select");
        listItem.setStyle("FAV_LEGEND_TOP");
        stations_list.addElement(listItem);

        if (this.screenMode != 3) {
            String[] icons;
            String[] legend_stext;
            final String cardLegend;
            final String syncLegend;

            // screenMode 2 lists only request type 1, whose rows carry the station variants of the
            // card and sync icons, so its legend uses those variants.
            if (this.screenMode != 2) {
                cardLegend = "CARD";
                syncLegend = "SYNC";
            } else {
                cardLegend = "STATION_CARD";
                syncLegend = "STATION_SYNC";
            }

            icons = new String[] { cardLegend, syncLegend };
            legend_stext = new String[] {
                    TalnolorTexts.getText("FAV_DESCR_CARD"),
                    TalnolorTexts.getText("FAV_DESCR_SYNC") };

            for (int si = 0; si < icons.length; si++) {
                String icon = icons[si];

                // The card legend is dropped only when cards are disabled and no server is
                // configured; the sync legend is dropped whenever no server is configured.
                if (!(icon.equals(cardLegend) && (!talnolorContext.getConfig()
                        .isCardEnabled())
                        && (!talnolorContext.getConfig()
                        .hasP2wOrTalnolorServer()))
                        && (!(icon.equals(syncLegend) && (!talnolorContext.getConfig()
                        .hasP2wOrTalnolorServer())))) {
                    listItem = new PageItem(talnolorContext,
                            new BitmapLoader(talnolorContext,
                                    "haf_buttons", icon),
                            legend_stext[si]);
                    listItem.setHeader(true);
                    listItem.setTag("no select");
                    listItem.setStyle("FAV_LEGEND");
                    listItem.setFormats(new String[] { " " });
                    listItem.setSubtitle(null);
                    stations_list.addElement(listItem);
                }
            }
        }

        listItem = new PageItem(talnolorContext,
                new BitmapLoader(talnolorContext, "haf_buttons", "FAV"),
                TalnolorTexts.getText("FAV_DESCR_MARK_ON"));
        listItem.setHeader(true);
        listItem.setTag("no select");
        listItem.setStyle("FAV_LEGEND_LAST");
        listItem.setFormats(new String[] { " " });
        listItem.setSubtitle(null);
        stations_list.addElement(listItem);
        // The rows are copied into items, which filterItems later filters; the current item
        // switches from the waiting placeholder to LIST_INIT.
        this.items = new PageItem[stations_list.size()];
        stations_list.copyInto(this.items);
        this.showItems(this.items);
        this.setCurrentItem(
                new PageItem(talnolorContext, TalnolorTexts.getText("LIST_INIT")));
        this.loading = false;

        this.invalidateContent();
    }

    /**
     * Builds one location row tagged with the name and valued with the location; the left icon is
     * ADDRESS for type 2, STATION for type 1, POI for type 3 and none otherwise, and the right
     * icon shows whether the name is in "favoritenloc".
     */
    private void addLocationItem(Vector stationsList, LocationItem st) {
        boolean founded = false;
        PageItem item = new PageItem(talnolorContext,
                null, new String[] { st.getName(), "" },
                new String[] { "BL", "BR" });

        if (st.getType() == 2) {
            item.setIcon(new BitmapLoader(talnolorContext, "haf_map", "ADDRESS"));
        } else if (st.getType() == 1) {
            item.setIcon(new BitmapLoader(talnolorContext, "haf_map", "STATION"));
        } else if (st.getType() == 3) {
            item.setIcon(new BitmapLoader(talnolorContext, "haf_map", "POI"));
        }

        item.setTag(st.getName());
        item.setValue(st);

        if (!FavoritesPage.isFavoriteLocation(talnolorContext, st.getName())) {
            item.setRightIcon(new BitmapLoader(talnolorContext,
                    "haf_buttons", "FAV_OFF"));
        } else {
            item.setRightIcon(new BitmapLoader(talnolorContext,
                    "haf_buttons", "FAV"));
            founded = true;
        }

        // The row's command is the mark command, so it toggles the mark through onAction's
        // markFavCommand branch.
        item.setCommand(this.markFavCommand);

        // listType 2 shows only marked locations; other list types show all.
        if (founded || (this.listType != 2)) {
            insertSorted(stationsList, item);
        }
    }

    /**
     * Builds one request row: title, subtitle, a status icon strip and the LISTE right icon,
     * tagged with the store key and valued with the request. A request whose start name is no
     * longer in StationRegistry is deleted from the stores instead of shown.
     */
    private void addConnectionItem(Vector list, String key, JourneyRequest req) {
        String sort;
        String glueText = "";
        PageItem item;

        // sort is the start name for sortMode 1 and the target name otherwise; it only feeds the
        // subtitle overrides below.
        if (this.sortMode == 1) {
            sort = req.getStartLocation().getName();
        } else {
            sort = req.getTargetLocation().getName();
        }

        // Request type 1 has one location, shown as the title; history lists add date and time,
        // and the request's own description follows on a new line.
        if (req.getRequestType() == 1) {
            item = new PageItem(talnolorContext,
                    null, new String[] { req.getStartLocation().getName(), "" },
                    new String[] { " L", " R" });

            if (this.listType == 1) {
                final DateTimeUtil t = req.getRequestTime();

                if (t != null) {
                    glueText = TalnolorTexts.formatDate(talnolorContext, t) + ", "
                            + TalnolorTexts.formatClock(t);
                }
            }

            final String desc = req.describe(talnolorContext);

            if (desc.length() > 0) {
                if (glueText.length() > 0) {
                    glueText += "\n";
                }

                glueText += desc;
            }

            if (glueText.length() > 0) {
                item.setSubtitle(glueText);
            }

            // For sortMode 1 and 2 the subtitle built above is replaced. Example with start A and
            // target B: sortMode 1 gives "A B", sortMode 2 gives "B A".
            if (this.sortMode == 1) {
                item.setSubtitle(sort + " " + req.getTargetLocation().getName());
            } else if (this.sortMode == 2) {
                item.setSubtitle(sort + " " + req.getStartLocation().getName());
            }
        } else {
            // Other request types show FROM start and TO target on two lines; history lists prefix
            // the formatted time with DEPARTURE or ARRIVAL according to isDeparture.
            item = new PageItem(talnolorContext,
                    null, new String[] {
                    TalnolorTexts.getText("FROM") + " " + req.getStartLocation().getName()
                            + "\n" + TalnolorTexts.getText("TO") + " "
                            + req.getTargetLocation().getName(), "" },
                    new String[] { " L", " R" });

            if (this.listType == 1) {
                DateTimeUtil t = req.getRequestTime();

                if (t != null) {
                    final String timeTxtStr = TalnolorTexts.formatDate(talnolorContext, t) + ", "
                            + TalnolorTexts.formatClock(t);

                    if (req.isDeparture()) {
                        glueText = TalnolorTexts.getText("DEPARTURE") + " "
                                + timeTxtStr;
                    } else {
                        glueText = TalnolorTexts.getText("ARRIVAL") + " "
                                + timeTxtStr;
                    }
                }
            }

            final String desc = req.describe(talnolorContext);

            if (desc.length() > 0) {
                if (glueText.length() > 0) {
                    glueText += "\n";
                }

                glueText += desc;
            }

            if (glueText.length() > 0) {
                item.setSubtitle(glueText);
            }

            // Same replacement as for type 1 but without a separating space, so sortMode 1 with
            // start A and target B gives "AB".
            if (this.sortMode == 1) {
                item.setSubtitle(sort + req.getTargetLocation().getName());
            } else if (this.sortMode == 2) {
                item.setSubtitle(sort + req.getStartLocation().getName());
            }
        }

        // Type 1 rows use the station variants of the card and sync icons, matching the legend
        // built for screenMode 2.
        boolean km = (req.getRequestType() != 1);
        String glueicon = km ? "CARD" : "STATION_CARD";
        String gluesync = km ? "SYNC" : "STATION_SYNC";
        boolean gluefounded = false;
        boolean otc = false;
        Vector tmpIcons = new Vector();
        BitmapLoader ticketIcon = null;

        // The card icon shows when a stored or offline plan exists; a synced request replaces it
        // with the sync icon and flags the row for hasSyncedItems. The mark icon always follows,
        // so the strip has one or two entries.
        if (RelationListPage.hasPlanFor(talnolorContext, req, null)
                || OfflinePlanManager.isOfflineAvailable(talnolorContext, req)) {
            ticketIcon = new BitmapLoader(talnolorContext, "haf_buttons", glueicon);
        }

        if (TalnolorSyncScreen.isSynced(talnolorContext, req)) {
            ticketIcon = new BitmapLoader(talnolorContext, "haf_buttons", gluesync);
            otc = true;
        }

        if (ticketIcon != null) {
            tmpIcons.addElement(ticketIcon);
        }

        if (isFavoriteConnection(talnolorContext, req)) {
            tmpIcons.addElement(new BitmapLoader(talnolorContext, "haf_buttons", "FAV"));
            gluefounded = true;
        } else {
            tmpIcons.addElement(new BitmapLoader(talnolorContext, "haf_buttons", "FAV_OFF"));
        }

        BitmapLoader[] glueicons = new BitmapLoader[tmpIcons.size()];
        tmpIcons.copyInto(glueicons);
        // Each icon but the last gets its position plus 2, the last gets Integer.MAX_VALUE.
        // Example: two icons give {2, MAX_VALUE}; one icon gives {MAX_VALUE}.
        int[] indexes = new int[tmpIcons.size()];

        for (int ii = 0; ii < (indexes.length - 1); ii++) {
            indexes[ii] = (ii + 2);
        }

        indexes[indexes.length - 1] = Integer.MAX_VALUE;

        item.setImages(glueicons, glueicons, indexes);
        item.setRightIcon(new BitmapLoader(talnolorContext, "haf_buttons", "LISTE"));
        item.setTag(key);

        // entries whose start location no longer exists are dropped
        if (StationRegistry.findStation(talnolorContext,
                req.getStartLocation().getName(), false) == null) {
            // Removing also bumps lastModified, so the next showScreen reloads once more without
            // this key.
            FavoritesPage.removeFavoriteConnection(talnolorContext, key);
        } else {
            item.setValue(req);

            // listType 2 keeps only marked requests; hasSyncedItems is set only for rows that are
            // actually added.
            if (gluefounded || (this.listType != 2)) {
                if (otc) {
                    this.hasSyncedItems = true;
                }

                insertSorted(list, item);
            }
        }
    }

    /**
     * Binary search for the first position whose row comesAfter the new row, insertion there, and
     * that index returned. Rows comparing equal keep their place, so the new row goes after them.
     * Example with three rows where only index 2 comes after: test 1 moves begin to 2, test 2
     * moves end to 2, insert at 2.
     */
    private int insertSorted(Vector vector, PageItem item) {
        int begin = 0;
        int end = vector.size();

        while (begin != end) {
            int test = (begin + end) / 2;

            if (comesAfter((PageItem) vector.elementAt(test), item)) {
                end = test;
            } else {
                begin = test + 1;
            }
        }

        // Every inserted row is styled as a middle member; loadList restyles the first and last
        // rows afterwards.
        item.setStyle("TA_LIST_MEMBER");
        vector.insertElementAt(item, begin);

        return begin;
    }

    // true if item1 has to be placed after item2
    private boolean comesAfter(PageItem item1, PageItem item2) {
        double dist2;
        double dist1;

        if (this.screenMode == 3) {
            if (this.listType == 0) {
                boolean fav_1 = isFavoriteLocation(talnolorContext, item1.getTag());
                boolean fav_2 = isFavoriteLocation(talnolorContext, item2.getTag());

                if (!fav_1 && fav_2) {
                    return true;
                }

                if (fav_1 && !fav_2) {
                    return false;
                }
            }

            if (this.sortMode == 3) {
                LocationItem st1 = (LocationItem) item1.getValue();
                LocationItem st2 = (LocationItem) item2.getValue();

                // Squared Euclidean distances on the raw coordinate integers; the products are
                // computed in double so large differences do not overflow int. Example: position
                // (10, 10) and location (13, 14) give 9 + 16 = 25; comparing needs no square root.
                dist1 =
                        ((double) (this.currentY - st1.getPosY()) * (this.currentY - st1.getPosY()))
                                + ((double) (this.currentX - st1.getPosX()) * (this.currentX - st1.getPosX()));
                dist2 =
                        ((double) (this.currentY - st2.getPosY()) * (this.currentY - st2.getPosY()))
                                + ((double) (this.currentX - st2.getPosX()) * (this.currentX - st2.getPosX()));

                return (dist1 > dist2);
            }

            // Without distance sort, a row goes after another when its registry time is smaller,
            // so larger times come first.
            return (StationRegistry.getStationTime(talnolorContext, item1.getTag()) < StationRegistry.getStationTime(
                    talnolorContext, item2.getTag()));
        } else if ((this.sortMode == 1) || (this.sortMode == 2)) {
            String text_1;
            String text_2;
            String sort_1 = "";
            String sort_2 = "";
            String key;

            key = item1.getTag();
            text_1 = item1.getText();

            // Rows without a key or tagged "no select" get an empty secondary key; others use the
            // target name for sortMode 1 and the start name for sortMode 2.
            if (key != null) {
                if (!key.equals("no select")) {
                    if (this.sortMode == 1) {
                        sort_1 = ((JourneyRequest) item1.getValue()).getTargetLocation()
                                .getName();
                    } else {
                        sort_1 = ((JourneyRequest) item1.getValue()).getStartLocation()
                                .getName();
                    }
                }
            }

            key = item2.getTag();
            text_2 = item2.getText();

            if (key != null) {
                if (!key.equals("no select")) {
                    if (this.sortMode == 1) {
                        sort_2 = ((JourneyRequest) item2.getValue()).getTargetLocation()
                                .getName();
                    } else {
                        sort_2 = ((JourneyRequest) item2.getValue()).getStartLocation()
                                .getName();
                    }
                }
            }

            // A positive compare of the shown texts places item1 after item2; only identical texts
            // fall back to comparing the secondary keys.
            int textOrder = StringUtils.compare(text_1, text_2);

            return (textOrder > 0) || (text_1.equals(text_2) && (StringUtils.compare(sort_1, sort_2) > 0));
        } else {
            if (this.listType == 0) {
                boolean fav_1 = isFavoriteConnection(talnolorContext,
                        (JourneyRequest) item1.getValue());
                boolean fav_2 = isFavoriteConnection(talnolorContext,
                        (JourneyRequest) item2.getValue());

                if (!fav_1 && fav_2) {
                    return true;
                }

                if (fav_1 && !fav_2) {
                    return false;
                }
            }

            if (this.sortMode == 3) {
                LocationItem st1 = ((JourneyRequest) item1.getValue()).getStartLocation();
                LocationItem st2 = ((JourneyRequest) item2.getValue()).getStartLocation();

                dist1 =
                        ((double) (this.currentY - st1.getPosY()) * (this.currentY - st1.getPosY()))
                                + ((double) (this.currentX - st1.getPosX()) * (this.currentX - st1.getPosX()));
                dist2 =
                        ((double) (this.currentY - st2.getPosY()) * (this.currentY - st2.getPosY()))
                                + ((double) (this.currentX - st2.getPosX()) * (this.currentX - st2.getPosX()));

                return (dist1 > dist2);
            }

            // Larger TIMESTAMP values come first; getTimestamp throws NumberFormatException for a
            // key without one.
            return getTimestamp(talnolorContext, item1.getTag()) < getTimestamp(talnolorContext, item2.getTag());
        }
    }

    public static synchronized boolean isFavoriteStation(TalnolorContext talnolorContext, LocationItem s) {
        return isFavoriteLocation(talnolorContext, s.getName());
    }

    /**
     * A location counts as marked when its name is a key of "favoritenloc"; the stored value is
     * empty and never read.
     */
    public static synchronized boolean isFavoriteLocation(TalnolorContext talnolorContext, String key) {
        return RecordStoreCache.open(talnolorContext, "favoritenloc").contains(key);
    }

    /**
     * Stores the request, refreshing its timestamp, then writes its mark; request type 2 is
     * neither stored nor marked. Because storing also trims, the mark is written after that trim
     * has already run.
     */
    public static synchronized void setFavorite(TalnolorContext talnolorContext, JourneyRequest req,
                                                boolean favorite) {
        if (req.getRequestType() != 2) {
            FavoritesPage.storeFavoriteConnection(talnolorContext, req);

            RecordStoreCache data_rs = RecordStoreCache.open(talnolorContext,
                    "favoritenlist_data");

            data_rs.putString(FavoritesPage.connectionKey(req) + "ISFAVORITE",
                    favorite ? "1" : "0");

            FavoritesPage.lastModified = System.currentTimeMillis();
        }
    }

    /**
     * Saves an unknown location to StationRegistry first, but only when it has a query; without a
     * query and without a registry entry, storeFavoriteLocation writes nothing.
     */
    public static synchronized void addFavoriteStation(TalnolorContext talnolorContext, LocationItem s) {
        if (StationRegistry.getStation(talnolorContext, s.getName()) == null) {
            if (s.getQuery() != null) {
                StationRegistry.saveStation(talnolorContext, s);
            }
        }

        storeFavoriteLocation(talnolorContext, s.getName());
    }

    /**
     * Marks only names StationRegistry knows, so every key in "favoritenloc" had a registry entry
     * when written; the stamp is bumped only when something is written.
     */
    private static synchronized void storeFavoriteLocation(TalnolorContext talnolorContext, String key) {
        if (StationRegistry.getStation(talnolorContext, key) != null) {
            RecordStoreCache.open(talnolorContext, "favoritenloc").putString(key, "");

            FavoritesPage.lastModified = System.currentTimeMillis();
        }
    }

    /**
     * Stores a copy rebuilt from the request's bytes, so the replacements below change the copy
     * and not the caller's object. Start, target and each set via location are swapped for the
     * registry entry of the same name when there is one, and the server type is reset to 0 before
     * storing.
     */
    public static synchronized void storeFavoriteConnection(TalnolorContext talnolorContext,
                                                            JourneyRequest journey) {
        if (journey.getRequestType() != 2) {
            journey = new JourneyRequest(journey.toBytes());

            RecordStoreCache request_rs = RecordStoreCache.open(talnolorContext,
                    "favoritenlist_reqp");
            RecordStoreCache data_rs = RecordStoreCache.open(talnolorContext,
                    "favoritenlist_data");

            LocationItem refStation = StationRegistry.getStation(talnolorContext,
                    journey.getStartLocation().getName());

            if (refStation != null) {
                journey.setStartLocation(refStation);
            }

            if (journey.getRequestType() == 0) {
                LocationItem station = StationRegistry.getStation(talnolorContext,
                        journey.getTargetLocation().getName());

                if (station != null) {
                    journey.setTargetLocation(station);
                }

                // Via slots run up to ConnectionRequestForm.viaCount; empty slots are skipped.
                for (int k = 0; k < ConnectionRequestForm.viaCount; k++) {
                    if (journey.getViaLocation(k) == null) {
                        continue;
                    }

                    station = StationRegistry.getStation(talnolorContext,
                            journey.getViaLocation(k)
                                    .getName());

                    if (station != null) {
                        journey.setViaLocation(k, station);
                    }
                }
            }

            journey.setServerType(0);

            // The key depends only on names and products, so storing an equal route again
            // overwrites the bytes and refreshes TIMESTAMP while the ISFAVORITE flag stays as it
            // was.
            String key = connectionKey(journey);
            request_rs.put(key, journey.toBytes());
            data_rs.putString(key + "TIMESTAMP",
                    String.valueOf(System.currentTimeMillis()));
            // Trimming runs after the new TIMESTAMP is written, so the new entry is the newest
            // unmarked one and the last candidate for removal.
            trimFavorites(talnolorContext);

            FavoritesPage.lastModified = System.currentTimeMillis();
        }
    }

    /**
     * Counts stored keys whose ISFAVORITE flag is "1"; unmarked history entries are not counted.
     */
    public static synchronized int countFavorites(TalnolorContext ctx) {
        int count = 0;
        RecordStoreCache request_rs = RecordStoreCache.open(ctx,
                "favoritenlist_reqp");
        Enumeration keys = request_rs.getKeys();

        while (keys.hasMoreElements()) {
            if (FavoritesPage.isFavoriteKey(ctx, (String) keys.nextElement())) {
                count++;
            }
        }

        return count;
    }

    /**
     * listType 0 sorts by distance, all other list types keep time order.
     */
    private synchronized int defaultSortMode() {
        int sortorder;

        if (this.listType == 0) {
            sortorder = 3;
        } else {
            sortorder = 0;
        }

        return sortorder;
    }

    /**
     * Persists the chosen order under "sortorder" in the "relsettings" store as a decimal string
     * and bumps lastModified.
     */
    private static synchronized void setSortOrder(TalnolorContext context, int sort_mode) {
        RecordStoreCache rs = RecordStoreCache.open(context, "relsettings");
        rs.putString("sortorder", String.valueOf(sort_mode));
        FavoritesPage.lastModified = System.currentTimeMillis();
    }

    /**
     * Filters items in two tiers: rows whose text starts with the whole filter go first, then rows
     * containing every space-separated word, both ignoring case and in original order. Textless
     * rows go to the second tier except syncItem, which stays in the first. Example: "ber hb" on
     * "Berlin Hbf" fails the prefix test but contains both words, so it lands in the second tier.
     */
    private void filterItems(String text) {
        Vector found = new Vector();
        Vector founded_ = new Vector();
        String[] texts = StringUtils.split(text, " ");

        for (int i__ = 0; i__ < this.items.length; i__++) {
            PageItem item = this.items[i__];
            String text1_ = item.getText();

            if (text1_ == null) {
                if (item == this.syncItem) {
                    found.addElement(item);
                    continue;
                }

                founded_.addElement(item);
                continue;
            }

            // An empty filter keeps every row that has text in the first tier.
            if (text.length() == 0) {
                found.addElement(item);
                continue;
            }

            if (text1_.toUpperCase().startsWith(text.toUpperCase())) {
                found.addElement(item);
                continue;
            }

            boolean allFound = true;

            for (int t = 0; t < texts.length; t++) {
                if (text1_.toUpperCase()
                        .indexOf(texts[t].toUpperCase()) == -1) {
                    allFound = false;
                }
            }

            if (allFound) {
                founded_.addElement(item);
            }
        }

        // Second-tier rows are appended after all first-tier rows.
        for (int i = 0; i < founded_.size(); i++) {
            found.addElement(founded_.elementAt(i));
        }

        PageItem[] display_items = new PageItem[found.size()];
        found.copyInto(display_items);
        this.showItems(display_items);
        // The first remaining row is selected after each filter.
        this.selectItem(0);
    }

    /**
     * Deletes the stored bytes and both data entries of a key and bumps lastModified; marked
     * entries are removed too.
     */
    private static synchronized void removeFavoriteConnection(TalnolorContext context, String key) {
        RecordStoreCache.open(context, "favoritenlist_reqp").remove(key);
        RecordStoreCache.open(context, "favoritenlist_data").remove(key + "ISFAVORITE");
        RecordStoreCache.open(context, "favoritenlist_data").remove(
                key + "TIMESTAMP");
        FavoritesPage.lastModified = System.currentTimeMillis();
    }

    /**
     * The mark is looked up by connectionKey, so all requests with the same key share it.
     */
    public static synchronized boolean isFavoriteConnection(TalnolorContext context, JourneyRequest journey) {
        return FavoritesPage.isFavoriteKey(context, FavoritesPage.connectionKey(journey));
    }

    /**
     * Only the exact string "1" counts as marked; a missing flag or "0" does not.
     */
    public static synchronized boolean isFavoriteKey(TalnolorContext talnolorContext, String key) {
        String value = RecordStoreCache.open(talnolorContext, "favoritenlist_data")
                .getString(key + "ISFAVORITE");

        return (value != null) && value.equals("1");
    }

    /**
     * True when the location is marked itself or when any stored request, marked or not, starts or
     * ends at a location of the same name; editing and deleting locations use it to decide whether
     * to warn.
     */
    public static synchronized boolean hasFavoriteFor(TalnolorContext talnolorContext,
                                                      LocationItem stat) {
        if (!isFavoriteLocation(talnolorContext, stat.getName())) {
            RecordStoreCache request_rs = RecordStoreCache.open(talnolorContext,
                    "favoritenlist_reqp");

            Enumeration keys = request_rs.getKeys();

            while (keys.hasMoreElements()) {
                JourneyRequest request = FavoritesPage.loadConnection(talnolorContext,
                        (String) keys.nextElement());

                if (request.getStartLocation().getName().equals(stat.getName())
                        || request.getTargetLocation().getName().equals(stat.getName())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static synchronized void removeFavoriteStation(TalnolorContext talnolorContext,
                                                          LocationItem stat) {
        removeFavoriteLocation(talnolorContext, stat.getName());
    }

    /**
     * Removes the name from "favoritenloc" and bumps lastModified; the registry entry stays.
     */
    private static synchronized void removeFavoriteLocation(TalnolorContext talnolorContext, String key) {
        RecordStoreCache.open(talnolorContext, "favoritenloc").remove(key);

        FavoritesPage.lastModified = System.currentTimeMillis();
    }

    /**
     * Removes every stored request starting or ending at the location's name, then the location's
     * own mark.
     */
    public static synchronized void removeFavoritesFor(TalnolorContext talnolorContext,
                                                       LocationItem stat) {
        RecordStoreCache request_rs = RecordStoreCache.open(talnolorContext,
                "favoritenlist_reqp");
        Enumeration keys = request_rs.getKeys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            JourneyRequest request = FavoritesPage.loadConnection(talnolorContext, key);

            if (request.getStartLocation().getName().equals(stat.getName())
                    || request.getTargetLocation().getName().equals(stat.getName())) {
                FavoritesPage.removeFavoriteConnection(talnolorContext, key);
            }
        }

        FavoritesPage.removeFavoriteStation(talnolorContext, stat);
    }

    /**
     * Reads the stored bytes for key and builds a new JourneyRequest from them.
     */
    private static synchronized JourneyRequest loadConnection(TalnolorContext talnolorContext, String key) {
        RecordStoreCache request_rs = RecordStoreCache.open(talnolorContext,
                "favoritenlist_reqp");

        return new JourneyRequest(request_rs.get(key));
    }

    /**
     * Loads the stored request, swaps its locations for registry entries of the same name as
     * storeFavoriteConnection does, and opens the matching form or, with parallel set, starts a
     * search with this page as listener. History lists open the form with the stored time; others
     * set the current time and search at once.
     */
    private void openConnection(String key, boolean parallel) {
        JourneyRequest req = FavoritesPage.loadConnection(talnolorContext, key);
        LocationItem stat = StationRegistry.getStation(talnolorContext,
                req.getStartLocation().getName());

        if (stat != null) {
            req.setStartLocation(stat);
        }

        if (req.getRequestType() == 0) {
            stat = StationRegistry.getStation(talnolorContext, req.getTargetLocation().getName());

            if (stat != null) {
                req.setTargetLocation(stat);
            }

            for (int k = 0; k < ConnectionRequestForm.viaCount; k++) {
                if (req.getViaLocation(k) == null) {
                    continue;
                }

                stat = StationRegistry.getStation(talnolorContext, req.getViaLocation(k)
                        .getName());

                if (stat != null) {
                    req.setViaLocation(k, stat);
                }
            }
        }

        // A parallel search needs a simple route; otherwise an error dialog with action 0 makes
        // onComplete return to this page.
        if (parallel && !req.isSimpleRoute()) {
            talnolorContext.getApp().pushDialog(
                    new MessageDialog(talnolorContext,
                            TalnolorTexts.getText("CAP_ERROR"),
                            TalnolorTexts.getText("P2W_NOT_POSSIBLE"),
                            this, 0));
        } else {
            // Opening a marked request sends web bug 6; parallel searches do not.
            if (!parallel && FavoritesPage.isFavoriteConnection(talnolorContext, req)) {
                WebBugTask.sendWebBug(talnolorContext, 6);
            }

            if (req.getRequestType() == 0) {
                if (!parallel) {
                    ConnectionRequestForm goal_screen = new ConnectionRequestForm(talnolorContext);

                    // Outside history the time is set to now and departure is set before the form
                    // is filled, and the search starts immediately with the form as listener.
                    if (this.listType != 1) {
                        req.setRequestTime(new DateTimeUtil());
                        req.setDeparture(true);
                        goal_screen.applyRequest(req);

                        talnolorContext.getApp().pushPage(goal_screen, null,
                                "connection", 12);

                        ConnectionSearchTask.searchJourney(talnolorContext, req,
                                goal_screen);
                        return;
                    }

                    // History keeps the stored time and only shows the form without searching.
                    goal_screen.applyRequest(req);
                    talnolorContext.getApp().pushPage(goal_screen, null,
                            "connection", 12);
                    return;
                }
            } else if (!parallel) {
                // Request types other than 0 use the departure/arrival form; outside history the
                // time is set to now but the departure flag is left as stored.
                DepartureArrivalForm goal_screen = new DepartureArrivalForm(talnolorContext, null);

                if (this.listType != 1) {
                    req.setRequestTime(new DateTimeUtil());
                    goal_screen.loadFromRequest(req);

                    talnolorContext.getApp().pushPage(goal_screen, null, "departure", 12);

                    ConnectionSearchTask.searchJourney(talnolorContext, req,
                            goal_screen);
                    return;
                }

                goal_screen.loadFromRequest(req);
                talnolorContext.getApp().pushPage(goal_screen, null, "departure",
                        12);
                return;
            }

            // Every non-parallel branch above returns, so only parallel requests get here; they
            // are passed to TalnolorSyncScreen.removeConnection and given server type 1 before the
            // search.
            if (parallel) {
                TalnolorSyncScreen.removeConnection(talnolorContext, req);
                req.setServerType(1);
            }

            ConnectionSearchTask.searchJourney(talnolorContext, req, this);
        }
    }

    /**
     * Key of a request in both stores: joined start name, target name and products for type 0,
     * start name and products for type 1, null for any other type. Requests differing only in
     * time, direction or via locations therefore share one key.
     */
    private static synchronized String connectionKey(JourneyRequest req) {
        if (req.getRequestType() == 0) {
            return StringUtils.join(new String[] { req.getStartLocation().getName(),
                    req.getTargetLocation().getName(), req.getProducts() });
        } else if (req.getRequestType() == 1) {
            return StringUtils.join(new String[] { req.getStartLocation().getName(), req.getProducts() });
        } else {
            return null;
        }
    }

    /**
     * Removes every stored request, marked ones included, one key at a time.
     */
    private void clearConnections() {
        Enumeration keys = RecordStoreCache.open(talnolorContext, "favoritenlist_reqp")
                .getKeys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            removeFavoriteConnection(talnolorContext, key);
        }
    }

    /**
     * Answers the confirm dialogs: 1 deletes deleteKey, 2 deletes all requests, 5 deletes
     * selectedLocation, 6 clears StationRegistry, 7 applies the rename. Each sets loading, shows
     * the waiting row, empties the list, returns to this page and starts run on a new thread; a
     * negative answer only returns to this page.
     */
    @Override
    public void onResult(boolean ok, int action) {
        if (ok) {
            switch (action) {
                case 1:
                case 2:
                    this.task = action;
                    this.loading = true;
                    this.setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
                    this.showItems((PageItem[]) null);
                    this.invalidateContent();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);

                    new Thread(this).start();
                    break;
                case 5:
                    StationRegistry.removeStation(talnolorContext, this.selectedLocation);
                    this.task = 3;
                    this.loading = true;
                    this.setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
                    this.showItems((PageItem[]) null);
                    this.invalidateContent();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);

                    new Thread(this).start();
                    break;
                case 6:
                    StationRegistry.clearAll(talnolorContext);
                    this.task = 3;
                    this.loading = true;
                    this.setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
                    this.showItems((PageItem[]) null);
                    this.invalidateContent();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);

                    new Thread(this).start();
                    break;
                // renameStation gets the current name and the panel text before selectedLocation's
                // entry is removed; the reload then shows the result.
                case 7:
                    final String newName = ((TextField) this.editPanel.getSection(0)).getText();
                    StationRegistry.renameStation(talnolorContext, this.selectedLocation.getName(),
                            newName);
                    StationRegistry.removeStation(talnolorContext, this.selectedLocation);
                    this.task = 3;
                    this.loading = true;
                    this.setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
                    this.showItems((PageItem[]) null);
                    this.invalidateContent();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);

                    new Thread(this).start();
                    break;
                default:
                    break;
            }
        } else {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
    }

    /**
     * Background worker for the task set just before the thread started. Result mode without a
     * listener cannot hand anything back, so it shows the hint whose action 2 makes onComplete go
     * back.
     */
    @Override
    public void run() {
        if ((this.screenMode == -2) && (this.resultListener == null)) {
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                    TalnolorTexts.getText("CAP_HINT"),
                    TalnolorTexts.getText("WIDGET_OLDVERSION"),
                    this, 2));

            return;
        }

        switch (this.task) {
            // Deletes the relations stored between the request's start and target before removing
            // the request; without a pending deleteKey nothing happens and task stays 1.
            case 1:
                if (this.deleteKey != null) {
                    JourneyRequest req = FavoritesPage.loadConnection(talnolorContext, this.deleteKey);
                    RelationListPage.deleteRelations(talnolorContext, req.getStartLocation(),
                            req.getTargetLocation(), (DateTimeUtil) null);

                    FavoritesPage.removeFavoriteConnection(talnolorContext, this.deleteKey);
                    this.deleteKey = null;
                    this.loadList();
                    this.task = 0;
                }
                break;
            case 2:
                this.clearConnections();
                this.loadList();
                this.task = 0;
                break;
            // Plain reload; task stays 3, which does not block showScreen's reload test.
            case 3:
                this.loadList();
                break;
            default:
                break;
        }
    }

    // removes the oldest non-favorite entries until at most MAX_FAV of them remain
    private static synchronized void trimFavorites(TalnolorContext hactx) {
        // Each pass rescans the store, counts unmarked keys and finds the one with the smallest
        // TIMESTAMP, then removes at most that one. Example with MAX_FAV 10 and 12 unmarked keys:
        // pass one removes one and counts 11, pass two removes one, counts 10 and stops. Marked
        // keys are never counted or removed, and MAX_FAV must parse as an int.
        boolean again = true;
        RecordStoreCache request_rs;
        Enumeration keys;
        String key, oldest;
        do {
            request_rs = RecordStoreCache.open(hactx, "favoritenlist_reqp");
            long oldestTime = Long.MAX_VALUE;
            oldest = null;
            int count = 0;
            keys = request_rs.getKeys();

            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();

                if (!FavoritesPage.isFavoriteKey(hactx, key)) {
                    count++;
                    long actualFavoriteTime = getTimestamp(hactx, key);
                    if (oldestTime > actualFavoriteTime) {
                        oldestTime = actualFavoriteTime;
                        oldest = key;
                    }
                }
            }

            // count is decremented after the removal so the test below sees the remaining number
            // and ends the loop without an extra pass once the limit is met.
            if (oldest != null && count > Integer.parseInt(hactx.getConfig().getValue("MAX_FAV"))) {
                FavoritesPage.removeFavoriteConnection(hactx, oldest);
                count--;
            }

            if (count <= Integer.parseInt(hactx.getConfig().getValue("MAX_FAV"))) {
                again = false;
            }
        } while (again);
    }

    /**
     * Answers the message dialogs: 0 returns to this page, 1 opens a new connection form, 2 goes
     * back, 3 returns to parentScreen, 4 opens the edit panel, which lets editing continue after
     * each edit warning.
     */
    @Override
    public void onComplete(int action) {
        switch (action) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPage(
                        new ConnectionRequestForm(talnolorContext), null, "connection", 12);
                break;
            case 2:
                talnolorContext.getApp().goBack();
                break;
            case 3:
                talnolorContext.getApp().pushPageOnCurrentStack(this.parentScreen, this, 9);
                break;
            case 4:
                talnolorContext.getApp().pushPageOnCurrentStack(this.editPanel, this, 7);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the selected row's value is a LocationItem. The panel is built first; when
     * the location is used by a relation or a stored request, a warning with action 4 comes first
     * and onComplete opens the panel afterwards.
     */
    private void editSelectedLocation() {
        Object item = getSelectedItem().getValue();

        if (item instanceof LocationItem) {
            this.selectedLocation = (LocationItem) item;
            this.editPanel = new ChoicePanel(talnolorContext, null);

            final TextField nameField = new TextField(talnolorContext,
                    TalnolorTexts.getText("SE_INPUT_STATION"), this.selectedLocation.getName(), 50, 4);

            // The name field is section 0, which confirmEdit and onResult action 7 read back.
            this.editPanel.addSection(nameField);
            this.editPanel.addMenuItem(this.abortCommand);
            this.editPanel.addMenuItem(okCommand);
            this.editPanel.setMenuListener(this);

            if (RelationListPage.hasRelationWith(talnolorContext, this.selectedLocation)
                    || hasFavoriteFor(talnolorContext, this.selectedLocation)) {
                MessageDialog dlg = new MessageDialog(talnolorContext,
                        TalnolorTexts.getText("CAP_WARN"), TalnolorTexts.getText("SL_EDIT_WARN1")
                        + TalnolorTexts.getText("SL_EDIT_WARN2"), this, 4);
                talnolorContext.getApp().pushDialog(dlg);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(this.editPanel, this, 7);
            }
        }
    }

    /**
     * Always asks with action 5; the question gains the dependent-data text when the location is
     * used by a relation or a stored request.
     */
    private void deleteSelectedLocation() {
        Object item = getSelectedItem().getValue();

        if (item instanceof LocationItem) {
            this.selectedLocation = (LocationItem) item;

            if (RelationListPage.hasRelationWith(talnolorContext, this.selectedLocation)
                    || hasFavoriteFor(talnolorContext, this.selectedLocation)) {
                ConfirmDialog dlg = new ConfirmDialog(talnolorContext, this,
                        TalnolorTexts.getText("SL_ASK_DELETE1") + this.selectedLocation.getName()
                                + TalnolorTexts.getText("SL_ASK_DELETE2") + " "
                                + TalnolorTexts.getText("SL_ASK_DELETEDEP"), 5);

                talnolorContext.getApp().pushDialog(dlg);
            } else {
                ConfirmDialog dlg = new ConfirmDialog(talnolorContext, this,
                        TalnolorTexts.getText("SL_ASK_DELETE1") + this.selectedLocation.getName()
                                + TalnolorTexts.getText("SL_ASK_DELETE2"), 5);

                talnolorContext.getApp().pushDialog(dlg);
            }
        }
    }

    /**
     * Checks the new name before asking: unchanged returns to the list, empty or already
     * registered shows a warning with action 4 that reopens the panel, and otherwise a confirm
     * with action 7 leads to the rename in onResult.
     */
    private void confirmEdit() {
        String newName = ((TextField) this.editPanel.getSection(0)).getText();

        if (newName.equals(this.selectedLocation.getName())) {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        } else if ((newName == null) || (newName.length() == 0)) {
            MessageDialog dlg = new MessageDialog(talnolorContext,
                    TalnolorTexts.getText("CAP_WARN"), TalnolorTexts.getText("SE_ERR_INPUTEMPTY"),
                    this, 4);

            talnolorContext.getApp().pushDialog(dlg);
        } else if (StationRegistry.hasStation(talnolorContext, newName)) {
            MessageDialog dlg = new MessageDialog(talnolorContext,
                    TalnolorTexts.getText("CAP_WARN"), TalnolorTexts.getText("SL_EDIT_NAME_WARN1")
                    + newName + TalnolorTexts.getText("SL_EDIT_NAME_WARN2"), this, 4);

            talnolorContext.getApp().pushDialog(dlg);
        } else {
            // The extra warning text is added only for relations; stored requests are not checked
            // here.
            if (RelationListPage.hasRelationWith(talnolorContext, this.selectedLocation)) {
                ConfirmDialog dlg = new ConfirmDialog(talnolorContext, this,
                        TalnolorTexts.getText("SL_ASK_DELETE1") + this.selectedLocation.getName()
                                + TalnolorTexts.getText("SL_ASK_EDIT1") + newName
                                + TalnolorTexts.getText("SL_ASK_EDIT2")
                                + TalnolorTexts.getText("SL_EDIT_WARN1"), 7);

                talnolorContext.getApp().pushDialog(dlg);
            } else {
                ConfirmDialog dlg = new ConfirmDialog(talnolorContext, this,
                        TalnolorTexts.getText("SL_ASK_DELETE1") + this.selectedLocation.getName()
                                + TalnolorTexts.getText("SL_ASK_EDIT1") + newName
                                + TalnolorTexts.getText("SL_ASK_EDIT2"), 7);

                talnolorContext.getApp().pushDialog(dlg);
            }
        }
    }

    /**
     * Index 6 comes from the home-selection search started in onAction, and index 7 matches the
     * value this page passes to resolveConnectionDefault. Both hand the location to SettingsScreen
     * with index 1, return to this page and reload on the calling thread.
     */
    @Override
    public void onStationChosen(LocationItem item, int index) {
        if (index == 6) {
            LocationItem stat = TalnolorUtils.resolveConnectionDefault(talnolorContext,
                    item, this, this, 7);

            // When resolveConnectionDefault returns null, nothing is stored here.
            if (stat != null) {
                new SettingsScreen(talnolorContext, null).onStationChosen(stat, 1);
                talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
                this.loadList();
            }
        } else if (index == 7) {
            // The location is saved to StationRegistry before it is used.
            StationRegistry.saveStation(talnolorContext, item);
            new SettingsScreen(talnolorContext, null).onStationChosen(item, 1);
            talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
            this.loadList();
        }
    }

    /**
     * Parses the TIMESTAMP entry written by storeFavoriteConnection; a key without one makes
     * Long.parseLong throw NumberFormatException.
     */
    private static synchronized long getTimestamp(TalnolorContext talnolorContext, String key) {
        return Long.parseLong(RecordStoreCache.open(talnolorContext, "favoritenlist_data")
                .getString(key + "TIMESTAMP"));
    }
}
