/*
 * Builds and runs the departure or arrival board form: a station field, a date and time field, and
 * an expandable group of product and direction filters that ends in a search button. The
 * constructor creates every item, restores the last station that resolved, and calls resetForm;
 * after that, refreshScreen recomputes state, the search button's extras and the menu from the
 * current field values. onAction sends each command or selected row to a handler, and most
 * handlers finish by calling refreshScreen. buildRequest and buildSummary turn the fields into a
 * JourneyRequest; loadFromRequest does the reverse. anabValue, anabParam and summaryText cache the
 * last result read from anabInput.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public final class DepartureArrivalForm extends InputScreen implements ActionListener, StationListener,
        BooleanIntListener {
    /**
     * The three STATE_ values are only written into state by refreshScreen; onAction reads state
     * only to test for STATE_NO_STATION before a search.
     */
    private static int STATE_SHOW_CARD = 1;
    private static int STATE_HIDE_CARD = 2;
    private static int STATE_NO_STATION = 3;
    private int state;
    private ActionItem refreshButton = new ActionItem(TalnolorTexts.getText("CMD_CR_UPDATE"), ActionItem.ACTION_DOWN, 5);
    private ActionItem homeButton = new ActionItem(TalnolorTexts.getText("REQ_HOME"), ActionItem.ACTION_DOWN, 3);
    /**
     * Each array holds one mode per text part of departureArrivalToggle (departure label,
     * separator, arrival label), so the primary mask enables the departure label and greys out the
     * arrival label, and the secondary mask does the opposite.
     */
    private int[] stateMaskPrimary = new int[]{ButtonMode.ENABLED, ButtonMode.ENABLED, ButtonMode.DISABLED};
    private int[] stateMaskSecondary = new int[]{ButtonMode.DISABLED, ButtonMode.ENABLED, ButtonMode.ENABLED};
    private ActionItem toggleMoreButton = new ActionItem(TalnolorTexts.getText("CMD_START_STATIONS"),
            ActionItem.ACTION_DOWN, 40);
    /**
     * Only setDateTime assigns a value here after construction; the other code paths write the
     * date straight into dateField.
     */
    private DateTimeUtil selectedDateTime = null;
    private String anabValue = "";
    private String anabParam = "";
    private String summaryText = "";
    /**
     * Holds the product summary captured once in the constructor, before any user edit;
     * refreshScreen shows resetProductsButton whenever summaryText differs from it, and
     * buildSummary falls back to it while the panel is collapsed.
     */
    private String originalSummary = "";
    private int counter = 0;
    private final int defaultState;
    private ActionItem offlineSearchButton;
    private PageItem searchButton;
    private PageItem productButton;
    private TextInputField directionField;
    private TextInputField textField;
    private PageItem resetDirectionButton;
    private PageItem resetProductsButton;
    private PageItem nowButton;
    private PageItem othersButton;
    private PageItem favoriteButton;
    private PageItem departureArrivalToggle;
    private BaseScreenFragment callbackPage;
    private AnabSelector anabInput;
    private TextInputField stationField;
    private DateTimeInputElement dateField;
    private ExpandableListItem moreOptionsPanel;

    // -----------------------------------------------------------------------------------------
    // --- INIT METHODS
    // -----------------------------------------------------------------------------------------

    public DepartureArrivalForm(TalnolorContext context, BaseScreenFragment callbackPage) {
        super(context);
        defaultState = 0;

        offlineSearchButton = new ActionItem(TalnolorTexts.getText("CR_SEARCH_OFFLINE"), ActionItem.ACTION_DOWN, 3);
        TalnolorUtils.executeRequest(refreshButton, new BitmapLoader(talnolorContext, "haf_options", "REFRESH"));
        TalnolorUtils.executeRequest(offlineSearchButton, new BitmapLoader(talnolorContext, "haf_options", "OFFLINE"));

        searchButton = new PageItem(talnolorContext, TalnolorTexts.getText("CR_SEARCH"));

        productButton = new PageItem(talnolorContext, TalnolorTexts.getText("CR_PROD"));

        directionField = new TextInputField(talnolorContext, null, "dirItem", "", 6, 0, this);
        textField = new TextInputField(talnolorContext, TalnolorTexts.getText("AN_AB_TEXT"), "texItem", "", 0, 100, this);

        resetDirectionButton = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "DELETE"),
                TalnolorTexts.getText("AN_AB_RESET_DIRECTION"));
        resetProductsButton = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "DELETE"),
                TalnolorTexts.getText("AN_AB_RESET_PRODUCTS"));

        nowButton = new PageItem(
                talnolorContext,
                new BitmapLoader(talnolorContext, "haf_buttons",
                        "JETZT"), TalnolorTexts.getText("TIM_NOW")
        );
        othersButton = new PageItem(
                talnolorContext,
                new BitmapLoader(talnolorContext, "haf_buttons",
                        "OTHERS"), TalnolorTexts.getText("REQ_TITLE")
        );
        favoriteButton = new PageItem(
                talnolorContext,
                new BitmapLoader(talnolorContext, "haf_menu",
                        "FAV"), TalnolorTexts.getText("FAVORITEN")
        );
        departureArrivalToggle = new PageItem(talnolorContext,
                new BitmapLoader[]{new BitmapLoader(talnolorContext, "haf_buttons", "UNKNOWN")},
                new String[]{TalnolorTexts.getText("DEPARTURE"), " | ", TalnolorTexts.getText("ARRIVAL")},
                new String[]{"BR", "  ", "BL"});

        selectedDateTime = new DateTimeUtil();

        this.callbackPage = callbackPage;
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);

        anabInput = new AnabSelector(talnolorContext, this, 0, this, false);
        anabInput.setText("");
        // The configured ANAB_DEF value, when present, becomes the initial product selection, and
        // its derived value, param and summary are cached just below.
        if (talnolorContext.getConfig().hasKey("ANAB_DEF")) {
            anabInput.setEntry(0, talnolorContext.getConfig().getValue("ANAB_DEF"));
        }

        anabValue = anabInput.getValue();
        summaryText = anabInput.toString();
        this.originalSummary = summaryText;
        anabParam = anabInput.getParam();

        setItem(
                new PageItem(
                        talnolorContext,
                        TalnolorApp.instance,
                        TalnolorTexts.getText("ANAB_TITLE")
                )
        );

        Vector inputElements = new Vector();

        stationField = new TextInputField(talnolorContext, null, "locItem", "", 6, 0, this);

        stationField.setTitle(TalnolorTexts.getText("LOC_STATION"));
        stationField.setHint("1");
        stationField.setStyle("TA_ANAB_DEP");
        stationField.setFilterIds(new int[]{1});
        stationField.setIcon(new BitmapLoader(talnolorContext, "haf_halt"));
        stationField.setIcon(new BitmapLoader(talnolorContext, "haf_currpos"));
        stationField.setCommand(homeButton);

        // The same "station" key is written by refreshScreen, so the form reopens on the last
        // station that resolved in StationRegistry. A stored name that no longer resolves is
        // ignored and the field stays empty.
        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "AbfahrtRequest");

        String station = recordStore.getString("station");

        if ((station != null) && (StationRegistry.getStation(talnolorContext, station) != null)) {
            stationField.setValue(StationRegistry.getStation(talnolorContext, station));
        }

        directionField.setIcon(new BitmapLoader(talnolorContext, "haf_direction"));
        directionField.setTitle(TalnolorTexts.getText("AN_AB_DIRECTION"));

        directionField.setHint("3");

        directionField.setFilterIds(new int[]{1});

        // The longer of the two label texts is built into each format prefix, so the station, text
        // and direction fields all share one label width.
        String s = StringUtils.longestOf(new String[]{TalnolorTexts.getText("LOC_STATION"),
                TalnolorTexts.getText("AN_AB_DIRECTION")
        });

        stationField.setFormats(new String[]{"BL" + s + "  ", "  "});
        textField.setFormats(new String[]{"BL" + s + "  ", "  "});
        directionField.setFormats(new String[]{"BL" + s + "  ", "  "});

        inputElements.addElement(stationField);

        dateField = new DateTimeInputElement(
                talnolorContext,
                TalnolorTexts.getText("CAL_TIMEDATE") + "   ",
                "inputDate", "", true, "", "", this
        );

        // dateField must exist before restartTimer runs, because restartTimer writes the new time
        // into it.
        restartTimer();

        dateField.setFormats(new String[]{"BL", "  "});

        dateField.setStyle("TA_DATE_TIME");

        inputElements.addElement(dateField);

        departureArrivalToggle.setStyle("TA_DATE_TIME_ANAB");

        // These four rows belong to the panel, but each is also added to the visible list below;
        // the panel's expanded flag decides which filters buildRequest and buildSummary use.
        Vector subItems = new Vector();

        subItems.addElement(productButton);
        subItems.addElement(resetProductsButton);
        subItems.addElement(directionField);
        subItems.addElement(resetDirectionButton);
        moreOptionsPanel = new ExpandableListItem(talnolorContext, false, subItems);
        dateField.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "MEHR"));
        dateField.setCommand(toggleMoreButton);
        inputElements.addElement(productButton);
        inputElements.addElement(resetProductsButton);
        inputElements.addElement(directionField);
        inputElements.addElement(resetDirectionButton);
        searchButton.setStyle("TA_SHOW");
        inputElements.addElement(searchButton);

        PageItem separator = new PageItem(talnolorContext, "");
        separator.setTag("no select");
        separator.setStyle("TA_SEPARATOR");
        inputElements.addElement(separator);

        // The favourites row is appended only when the menu bar mode is 0.
        if (TalnolorUtils.getMenuBarMode(talnolorContext) == 0) {
            favoriteButton.setStyle("TA_BUTTON_TYPE2");
            favoriteButton.setDisplayMode(1);
            inputElements.addElement(favoriteButton);
        }

        PageItem[] items = new PageItem[inputElements.size()];
        inputElements.copyInto(items);
        showItems(items);
        selectItemOf(stationField);
        searchButton.setStyle("TA_SHOW");
        // resetForm runs last because it writes into anabInput, productButton, directionField and
        // textField, which must all exist by then.
        resetForm();
    }

    // -----------------------------------------------------------------------------------------
    // --- DATA METHODS
    // -----------------------------------------------------------------------------------------

    private void restartTimer() {
        DateTimeUtil now = new DateTimeUtil();
        dateField.setValue(now);
    }

    /**
     * Clears the search button's extras first, so the card and offline action only reappear when
     * the current state is STATE_SHOW_CARD again.
     */
    public void refreshScreen() {
        searchButton.setSubItems(null, null, false, this);
        if (moreOptionsPanel.isExpanded()) {
            // The reset-direction row is shown when the direction field has typed text or a value
            // other than the empty string, and hidden when the value is "" and no text is typed.
            if (((directionField.getText() != null) && (directionField.getText().length() > 0)) ||
                    !("".equals(directionField.getValue()))) {
                resetDirectionButton.setVisible(true);
            } else if (("".equals(directionField.getValue())) &&
                    ((directionField.getText() == null) || (directionField.getText().length() == 0))) {
                resetDirectionButton.setVisible(false);
            }

            resetProductsButton.setVisible(!originalSummary.equals(summaryText));

            // The direction field takes the last-row style only when the reset row below it is
            // hidden, so the last visible row of the group gets that style.
            directionField.setStyle(resetDirectionButton.isVisible() ? "TA_EXPANDABLE_MEMBER" : "TA_EXPANDABLE_LAST");

            onPrepare();
            searchButton.setStyle("TA_SHOW");
        }

        productButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "LISTE"));
        productButton.setSubtitle(summaryText);

        // A station is saved only when it resolves in StationRegistry, so free text typed by the
        // user never replaces the stored name.
        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "AbfahrtRequest");

        if (StationRegistry.getStation(talnolorContext, (String) stationField.getValue()) != null) {
            recordStore.putString("station", (String) stationField.getValue());
        }

        // An empty or null station means no search is possible, so refresh and offline search
        // leave the menu.
        if ((stationField.getValue() == null) || (((String) stationField.getValue()).length() == 0)) {
            state = STATE_NO_STATION;
            removeMenuItem(refreshButton);
            removeMenuItem(offlineSearchButton);
        } else {
            JourneyRequest journeyRequest = buildRequest();

            // The card is hidden when the station does not resolve or has no stored plan for this
            // request, and no offline plan exists either. For example, a station that resolves but
            // has no plan, with offline data available, still gets the card.
            if (((StationRegistry.getStation(talnolorContext, (String) stationField.getValue()) == null) ||
                    ((StationRegistry.getStation(talnolorContext, (String) stationField.getValue()) !=
                            null) && (!RelationListPage.hasPlanFor(talnolorContext, journeyRequest, null)))) &&
                    (!OfflinePlanManager.isOfflineAvailable(talnolorContext, journeyRequest))) {
                state = STATE_HIDE_CARD;
                searchButton.setStyle("TA_SHOW");
                removeMenuItem(offlineSearchButton);
                removeMenuItem(refreshButton);
            } else {
                // With a card, the search button is split: a card icon on its right and the
                // offline search action, plus refresh in the menu. Offline search is also added to
                // the menu only when the realtime-always setting is on.
                state = STATE_SHOW_CARD;

                PageItem relationCardLabel = new PageItem(talnolorContext, "");
                relationCardLabel.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "CARD"));
                relationCardLabel.setStyle("TA_SHOW_RIGHT");
                searchButton
                        .setSubItems(new PageItem[]{relationCardLabel}, new ActionItem[]{offlineSearchButton}, false,
                                this
                        );
                searchButton.setStyle("TA_SHOW_LEFT");
                addMenuItem(refreshButton);

                if (SettingsScreen.isRealtimeAlways(talnolorContext)) {
                    addMenuItem(offlineSearchButton);
                }
            }
        }

        // Colours the toggle's three text parts from the masks: departure highlights the first
        // label, arrival the last.
        if (dateField.isDeparture()) {
            departureArrivalToggle.setColors(stateMaskPrimary);
            departureArrivalToggle.setSubTextColors(stateMaskPrimary);
        } else {
            departureArrivalToggle.setColors(stateMaskSecondary);
            departureArrivalToggle.setSubTextColors(stateMaskSecondary);
        }

        invalidateContent();
    }

    /**
     * Builds the request from the current fields. A station name that does not resolve becomes a
     * new bookmarked LocationItem of type 1 built from the typed text, and the direction field is
     * handled the same way.
     */
    public JourneyRequest buildRequest() {
        LocationItem start = StationRegistry.getStation(talnolorContext, (String) stationField.getValue());

        if (start == null) {
            start = new LocationItem((String) stationField.getValue());

            start.setBookmarked(true);

            start.setType(1);
        }

        // The direction argument here is the full summary from buildSummary, not just the
        // direction field's text.
        JourneyRequest res = new JourneyRequest(start, getDirectionText(), (DateTimeUtil) dateField.getValue());

        // The chosen products, text filter and destination only count while the panel is open.
        // When it is closed, the request gets the configured ANAB_DEF products, or none if that
        // key is missing.
        if (moreOptionsPanel.isExpanded()) {
            res.setProducts(anabParam);
            res.setTextFilter((String) textField.getValue());

            if ((directionField.getValue() != null) && (((String) directionField.getValue()).length() != 0)) {
                LocationItem destination = StationRegistry.getStation(talnolorContext,
                        (String) directionField.getValue()
                );

                if (destination == null) {
                    destination = new LocationItem((String) directionField.getValue());

                    destination.setBookmarked(true);

                    destination.setType(1);
                }

                res.setPossibleDestinations(new LocationItem[]{destination});
            }
        } else {
            if (talnolorContext.getConfig().hasKey("ANAB_DEF")) {
                res.setProducts(talnolorContext.getConfig().getValue("ANAB_DEF"));
            }
        }

        res.setDeparture(dateField.isDeparture());

        return res;
    }

    // -----------------------------------------------------------------------------------------
    // --- COMMAND ACTIONS
    // -----------------------------------------------------------------------------------------

    @Override
    public void onAction(ActionItem action, BaseScreenFragment caller) {
        // The selected row is read once, before any handler can change the selection, because the
        // okCommand branches compare against it.
        PageItem selectedItem = getSelectedItem();

        if (action.equals(backCommand)) {

            talnolorContext.getApp().pushPageOnCurrentStack(callbackPage, this, 9);

        } else if ((action != placeholderCommand) && ((action != okCommand) || (selectedItem != moreOptionsPanel))) {

            if (action == toggleMoreButton) {
                // Toggling the panel swaps the date field's icon between WENIGER (open) and MEHR
                // (closed), and refreshScreen then updates the reset rows and the summary.
                moreOptionsPanel.setExpanded(!moreOptionsPanel.isExpanded());
                dateField
                        .setIcon(
                                new BitmapLoader(
                                        talnolorContext,
                                        "haf_buttons",
                                        moreOptionsPanel.isExpanded() ? "WENIGER" : "MEHR"
                                )
                        );
                refreshScreen();
            } else if (action == homeButton) {
                // A LocationItem of type 98 is passed to resolveConnectionDefault; a non-null
                // result goes on to onStationChosen with id 0, which opens the map result screen
                // for it.
                LocationItem mockRequest = new LocationItem();

                mockRequest.setType(98);

                LocationItem home = TalnolorUtils.resolveConnectionDefault(talnolorContext, mockRequest, this, this, 0);

                if (home != null) {
                    onStationChosen(home, 0);
                }
            } else if (action == confirmCommand) {

                // Only a confirm coming from the product selector copies its value, param and
                // summary into the cached fields; a confirm from any other caller just refreshes.
                if (caller == anabInput) {
                    anabValue = anabInput.getValue();
                    anabParam = anabInput.getParam();
                    summaryText = anabInput.toString();
                    productButton.setSubtitle(summaryText);
                }

                refreshScreen();

            } else if (action.equals(okCommand)) {

                if (selectedItem == searchButton) {
                    // In STATE_NO_STATION a dialog reports the incomplete input, with a
                    // RetryCallback of id 7, instead of starting a search.
                    if (state == STATE_NO_STATION) {

                        MessageDialog noStationDialog = new MessageDialog(
                                talnolorContext, TalnolorTexts.getText("CR_TITEL"), TalnolorTexts.getText("CR_UNVOLLST"),
                                new RetryCallback(talnolorContext, this, null, 7), 0
                        );
                        talnolorContext.getApp().pushDialog(noStationDialog);

                    } else {
                        WebBugTask.sendWebBug(talnolorContext, 2);
                        talnolorContext.getApp().pushPage(this, null, null, 12);
                        ConnectionSearchTask.searchJourney(talnolorContext, buildRequest(), this);
                    }
                } else if (selectedItem == resetDirectionButton) {
                    directionField.setValue((Object) null);
                    refreshScreen();
                } else if (selectedItem == productButton) {
                    anabInput.setText(anabValue);
                    talnolorContext.getApp().pushPageOnCurrentStack(anabInput, this, 7);
                } else if (selectedItem == resetProductsButton) {
                    resetAnabInput();
                    refreshScreen();
                } else if (selectedItem == nowButton) {
                    setDateTime(new DateTimeUtil());
                } else if (selectedItem == othersButton) {
                    talnolorContext.getApp().goBack();
                } else if (selectedItem == favoriteButton) {
                    FavoritesPage favPage = new FavoritesPage(talnolorContext, 2, 2, null);
                    talnolorContext.getApp().pushPage(favPage, null, "favorites", 12);
                } else if (selectedItem == departureArrivalToggle) {
                    // Flipping the departure flag changes the request direction, the summary
                    // prefix and the toggle colours, so the screen is refreshed right away.
                    dateField.setDeparture(!dateField.isDeparture());
                    refreshScreen();
                }

            } else {
                // Offline search builds the same request as the normal search but sets the
                // optional flag on it before searching.
                if (action == offlineSearchButton) {
                    JourneyRequest offlineRequest = buildRequest();
                    offlineRequest.setOptionalFlag(true);
                    talnolorContext.getApp().pushPage(this, null, null, 12);
                    ConnectionSearchTask.searchJourney(talnolorContext, offlineRequest, this);
                } else if (action.equals(refreshButton)) {
                    // Stored relations for this start and target, for any date (a null date is
                    // passed), are deleted before the search, so the results come from a fresh
                    // search.
                    JourneyRequest refreshRequest = buildRequest();
                    //Refresh always deletes matching elements
                    RelationListPage.deleteRelations(
                            talnolorContext, refreshRequest.getStartLocation(), refreshRequest.getTargetLocation(),
                            (DateTimeUtil) null
                    );
                    WebBugTask.sendWebBug(talnolorContext, 2);
                    talnolorContext.getApp().pushPage(this, null, null, 12);
                    ConnectionSearchTask.searchJourney(talnolorContext, buildRequest(), this);
                }
            }
        } else {
            // The placeholder command restarts the time only when the date field is not selected,
            // so a time the user is editing is kept.
            if ((action == placeholderCommand) && (selectedItem != dateField)) {
                restartTimer();
            }
            refreshScreen();
        }
    }

    @Override
    public void showScreen() {
        // refreshScreen runs after super.showScreen each time the page is shown, so state and menu
        // match fields changed while the page was away.
        super.showScreen();
        refreshScreen();
    }

    @Override
    public void onResult(boolean result, int id) {
        // Only a true result with id 0 copies the selector's value, param and summary; in every
        // case the form page is pushed back onto the current stack.
        if (result && (id == 0)) {
            anabValue = anabInput.getValue();
            anabParam = anabInput.getParam();
            summaryText = anabInput.toString();
            productButton.setSubtitle(summaryText);
        }
        talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
    }

    @Override
    public void onStationChosen(LocationItem station, int id) {
        // Id 0 opens MapResultScreen for the station, passing this form twice with ids 1 and 2.
        // Ids 1 and 3 set the station or the direction, reset the time and return to the form; ids
        // 2 and 4 only set the field. Ids 1 and 3 skip a null station, while 2 and 4 assign it as
        // given.
        if (id == 0) {
            talnolorContext.getApp()
                    .pushPageOnCurrentStack(
                            new MapResultScreen(talnolorContext, station, this, 1, this, 2, ""), this, 7
                    );
        } else if (id == 1) {
            restartTimer();
            if (station != null) {
                stationField.setValue(station);
            }
            selectItemOf(searchButton);
            talnolorContext.getApp().pushPage(this, null, "departure", 12);
        } else if (id == 3) {
            restartTimer();
            if (station != null) {
                directionField.setValue(station);
            }
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        } else if (id == 2) {
            stationField.setValue(station);
        } else if (id == 4) {
            directionField.setValue(station);
        }
    }

    private String getDirectionText() {
        return buildSummary((String) directionField.getValue());
    }

    /**
     * Builds the label from its parts. For example, a departure with the panel open, summary "S",
     * direction "D" and text "T" gives the departures label, ": S, ", the direction label and "
     * D", then ", ", the MAP_TEXT label and " T". With the panel closed, the result is the label
     * followed only by originalSummary.
     */
    public String buildSummary(String direction) {
        StringBuffer tmp = new StringBuffer();

        tmp.append(
                dateField.isDeparture() ? TalnolorTexts.getText("AN_AB_ABFAHRTEN") : TalnolorTexts.getText("AN_AB_ANKUNFT"))
                .append(": ");

        if (moreOptionsPanel.isExpanded()) {
            if (summaryText.length() > 0) {
                tmp.append(summaryText);
            }
            if ((direction != null) && (direction.length() != 0)) {
                if (tmp.length() > 0) {
                    tmp.append(", ");
                }

                // For arrivals the direction part uses the OV_HEAD_ANDIR text instead of
                // AN_AB_DIRECTION.
                tmp.append(TalnolorTexts.getText(dateField.isDeparture() ? "AN_AB_DIRECTION" : "OV_HEAD_ANDIR"))
                        .append(' ').append(direction);
            }
            if ((textField.getValue() != null) && (((String) textField.getValue()).length() != 0)) {
                if (tmp.length() > 0) {
                    tmp.append(", ");
                }

                tmp.append(TalnolorTexts.getText("MAP_TEXT")).append(' ').append((String) textField.getValue());
            }
        } else if (originalSummary.length() > 0) {
            tmp.append(originalSummary);
        }

        return tmp.toString();
    }

    /**
     * Restores default products and clears the direction and the text filter; the station and the
     * date are left as they are.
     */
    private void resetForm() {
        resetAnabInput();
        directionField.setValue((Object) null);
        textField.setValue((Object) "");
    }

    /**
     * Clearing the text before applying ANAB_DEF means a missing key leaves an empty selection
     * rather than the previous one. The cached value, param and summary and the product subtitle
     * are then refreshed from the selector.
     */
    private void resetAnabInput() {
        anabInput.setText("");

        if (talnolorContext.getConfig().hasKey("ANAB_DEF")) {
            anabInput.setEntry(0, talnolorContext.getConfig().getValue("ANAB_DEF"));
        }

        anabValue = anabInput.getValue();
        summaryText = anabInput.toString();
        anabParam = anabInput.getParam();
        productButton.setSubtitle(summaryText);
    }

    // -----------------------------------------------------------------------------------------
    // --- LOAD
    // -----------------------------------------------------------------------------------------

    public void setDateTime(DateTimeUtil value) {
        selectedDateTime = value;

        dateField.setValue(selectedDateTime);

        // Moving the selection to the search button makes the next okCommand start a search.
        selectItemOf(searchButton);
    }

    public void loadFromRequest(JourneyRequest request) {
        stationField.setValue(request.getStartLocation());

        String requestProductString = request.getProducts();
        anabInput.setText("");
        boolean openMoreOptions = false;

        // The product rules, in order: a request value that differs from the configured ANAB_DEF
        // is used and opens the panel; with no ANAB_DEF, a request value containing '0' is used
        // and opens the panel; otherwise the ANAB_DEF value is used when present, and with neither
        // the selection stays empty.
        if ((requestProductString != null) && (talnolorContext.getConfig().hasKey("ANAB_DEF")) &&
                (!requestProductString.equals(talnolorContext.getConfig().getValue("ANAB_DEF")))) {
            anabInput.setEntry(0, requestProductString);
            openMoreOptions = true;
        } else if (!talnolorContext.getConfig().hasKey("ANAB_DEF") && (requestProductString != null) &&
                (requestProductString.indexOf('0') != -1)) {
            anabInput.setEntry(0, requestProductString);
            openMoreOptions = true;
        } else if (talnolorContext.getConfig().hasKey("ANAB_DEF")) {
            anabInput.setEntry(0, talnolorContext.getConfig().getValue("ANAB_DEF"));
        }

        anabValue = anabInput.getValue();
        anabParam = anabInput.getParam();
        summaryText = anabInput.toString();

        // Only the first possible destination is read, and only when it has a name; otherwise the
        // direction is cleared, so a direction from earlier input does not carry over.
        if ((request.getPossibleDestinations() != null) && (request.getPossibleDestinations()[0] != null) &&
                (request.getPossibleDestinations()[0].getName() != null)) {
            directionField.setValue(request.getPossibleDestinations()[0]);
            openMoreOptions = true;
        } else {
            directionField.setValue((Object) null);
        }

        if (request.getTextFilter() != null) {
            textField.setValue((Object) request.getTextFilter());
            openMoreOptions = true;
        }

        // The panel is opened with the WENIGER icon first, then closed again with the MEHR icon
        // when no product, direction or text filter value came from the request.
        moreOptionsPanel.setExpanded(true);
        dateField.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "WENIGER"));

        if (!openMoreOptions) {
            moreOptionsPanel.setExpanded(false);
            dateField.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "MEHR"));
        }

        dateField.setDeparture(request.isDeparture());

        // A request without a time leaves the date field's current value in place.
        if (request.getRequestTime() != null) {
            dateField.setValue(request.getRequestTime());
        }

        selectItemOf(searchButton);
    }
}
