/*
 * Builds and drives the connection request form: start and target fields, an optional via field, a
 * date and time field, product and option settings grouped in an expandable list, and a search
 * button. The constructor restores the last start, target, time and train from the
 * "ConnectionRequest" record store, and onLeave, onStationChosen, setDepartureTime and
 * setTrainInfo write them back. User commands arrive in onAction, station picks in onStationChosen
 * and dialog answers in onResult; most of them change fields and then call updateView, which
 * recomputes the menu, the search button and the mode field that decides whether a search may
 * start. buildRequest turns the current form into a JourneyRequest, applyRequest does the reverse,
 * and openResults hands a request to ConnectionSearchTask.
 */
package de.rendavia.mticket.response;

import android.content.res.Configuration;

import de.talnolor.main.TalnolorApp;

import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class ConnectionRequestForm extends InputScreen implements ActionListener, IntSelectListener, IntCompleteListener, StationListener, BooleanIntListener {
    /**
     * Number of via fields. The constructor sizes viaItems with it and every loop over the via
     * fields reads it again, so it must not grow after a form has been built or those loops would
     * run past the array.
     */
    public static int viaCount = 1;
    /**
     * Values that updateView stores in mode: MODE_READY when a complete request has a stored or
     * offline plan, MODE_ALT when it is complete but has neither, MODE_INCOMPLETE when start or
     * target is missing. Only MODE_INCOMPLETE makes the search button refuse to search.
     */
    private static int MODE_READY = 1;
    private static int MODE_ALT = 2;
    private static int MODE_INCOMPLETE = 3;

    private final int slotZero;
    private final int slotOne;
    private final int slotTwo;
    private PageItem titleHeader;

    /**
     * search button, pressed to start the request
     */
    private PageItem searchButton;

    /**
     * button to use the time of now for the request
     */
    private PageItem nowButton;

    /**
     * button to open the product selection of the request
     */
    private PageItem productsButton;

    /**
     * opens menu with other options
     */
    private PageItem othersButton;

    /**
     * opens the favorites
     */
    private PageItem favButton;

    /**
     * requests a connection from the current position to the home station
     */
    private PageItem homeButton;

    /**
     * swaps start and target
     */
    private PageItem backButton;

    /**
     * switch time mode for departure and arrival
     */
    private PageItem timeButton;

    /**
     * locate stations near the user's location
     */
    private PageItem localButton;

    /**
     * selection of the minimum change time
     */
    private ChoiceBoxArea changeTimeItem;

    /**
     * opens the news feed
     */
    private PageItem newsButton;

    /**
     * opens the departure board
     */
    private PageItem anabButton;

    /**
     * Colour styles for the three segments of timeButton (departure text, separator, arrival
     * text). In departure mode the first two segments are active, in arrival mode the last two.
     */
    private int[] cellStylesOn;
    private int[] cellStylesOff;

    /**
     * Stations of a stored arrival list, loaded by loadTrainInfo. When set and no train number is
     * set, buildRequest starts from element 0, takes arrivalTime as search time and attaches the
     * whole list as train stops.
     */
    private LocationItem[] arrivalStations;

    /**
     * Slot code, 1 or 2, that a station chosen with source 10 is forwarded to; onStationChosen and
     * showScreen switch it so the next pick fills the field that is still open.
     */
    private int returnTarget;
    /**
     * Timer for the CallbackTask that showScreen and onSelect schedule at the next full minute;
     * onLeave and onSelect cancel it.
     */
    private Timer refreshTimer;

    private ActionItem stationInputCommand;
    private ActionItem returnConnectionCommand;
    private ActionItem refreshCommand;
    private ActionItem homeCommand;
    private ActionItem currentPosCommand;
    private ActionItem offlineCommand;
    private ActionItem clearCommand;
    private ActionItem startStationsCommand;
    private ActionItem lastTrainCommand;
    private ActionItem productsCommand;
    private ActionItem resetProductsCommand;
    private ActionItem addViaCommand;
    private ActionItem deleteViaCommand;
    private ActionItem nearStartCommand;
    private ActionItem nearTargetCommand;
    private ActionItem emptyCommand;

    private LocationTracker locationService;
    private DateTimeUtil arrivalTime;
    private TextInputField startItem;
    private PageItem startLabel;
    private TextInputField targetItem;
    private DateTimeInputElement dateItem;
    private CheckBoxArea bicycleOption;
    private CheckBoxArea directOption;
    private ActionItem toggleMoreCommand;
    private ExpandableListItem moreList;
    private TextInputField[] viaItems;
    /**
     * Set after a start pick with source 3 has pushed this page again, so the showScreen that
     * follows keeps returnTarget at 2 instead of resetting it to 1.
     */
    private boolean returningFromPicker;

    /**
     * Train number, cycle and UIC code of a chosen train, -1 while no train is set; buildRequest
     * treats trainTrn != -1 as train mode, while updateView checks trainName instead.
     */
    int trainTrn;
    int trainCycle;
    int trainUic;
    private String trainName;
    private LocationItem trainLocation;
    private DateTimeUtil trainStartTime;
    /**
     * Last committed time, set by setDepartureTime or restored from the record store. onLeave
     * saves it instead of the date field while SOT is ticked, and unticking SOT puts it back into
     * the date field.
     */
    private DateTimeUtil departureTime;
    /**
     * End time of the last train; updateView offers lastTrainCommand until 120 minutes after it.
     * It starts at millisecond 0 when nothing is stored, which keeps that entry hidden.
     */
    private DateTimeUtil trainEndTime;
    /**
     * Train name kept for the last-train menu entry. Unlike trainName it is not reset by
     * clearTrainInfo, so the entry can still be offered after train mode ends.
     */
    private String trainNameText;
    private int mode;
    private CheckBoxArea sotOption;
    private CheckBoxArea fastOption;
    private CheckBoxArea unsharpOption;
    private AnabSelector verbEditor;
    /**
     * Product state copied from verbEditor: verbString is used to restore the editor, verbSummary
     * is the product value put into requests, verbText is the subtitle of productsButton. They are
     * refreshed together in the constructor, on the placeholder command, on a product reset, in
     * applyRequest and when the editor is confirmed in onResult.
     */
    private String verbString = "";
    private String verbSummary = "";
    private String verbText = "";
    private String verbTextCache = "";

    /**
     * Constructor for the request page.
     */
    public ConnectionRequestForm(TalnolorContext app) {
        super(app);

        slotZero = 0;
        slotOne = 1;
        slotTwo = 2;
        cellStylesOn = new int[]{ButtonMode.CHOICE_ACTIVE, ButtonMode.CHOICE_ACTIVE, ButtonMode.CHOICE_INACTIVE};
        cellStylesOff = new int[]{ButtonMode.CHOICE_INACTIVE, ButtonMode.CHOICE_ACTIVE, ButtonMode.CHOICE_ACTIVE};
        viaItems = new TextInputField[viaCount];
        arrivalStations = null;
        // The first forwarded station pick goes to the start field.
        returnTarget = 1;
        returningFromPicker = false;
        departureTime = null;
        // -1 marks that no train is loaded.
        trainTrn = -1;
        trainCycle = -1;
        trainUic = -1;

        // Initializing commands:
        stationInputCommand = new ActionItem(TalnolorTexts.getText("SE_TITLE"), ActionItem.ACTION_DOWN, 4);
        returnConnectionCommand = new ActionItem(TalnolorTexts.getText("CMD_CR_BACKCON"), ActionItem.ACTION_DOWN, 5);

        refreshCommand = new ActionItem(TalnolorTexts.getText("CMD_CR_UPDATE"), ActionItem.ACTION_DOWN, 6);
        lastTrainCommand = new ActionItem(TalnolorTexts.getText("LAST_TRAIN"), ActionItem.ACTION_DOWN, 12);
        productsCommand = new ActionItem(TalnolorTexts.getText("CR_PROD"), ActionItem.ACTION_DOWN, 8);
        resetProductsCommand = new ActionItem(TalnolorTexts.getText("AN_AB_RESET_PRODUCTS"), ActionItem.ACTION_DOWN, 9);
        addViaCommand = new ActionItem(TalnolorTexts.getText("VIA_ADD"), ActionItem.ACTION_DOWN, 10);
        deleteViaCommand = new ActionItem(TalnolorTexts.getText("VIA_DELETE"), ActionItem.ACTION_DOWN, 11);
        emptyCommand = new ActionItem("", ActionItem.ACTION_DOWN, 11);
        nearStartCommand = new ActionItem(TalnolorTexts.getText("NEAR_START"), ActionItem.ACTION_DOWN, 12);
        nearTargetCommand = new ActionItem(TalnolorTexts.getText("NEAR_TARGET"), ActionItem.ACTION_DOWN, 13);
        homeCommand = new ActionItem(TalnolorTexts.getText("REQ_HOME"), ActionItem.ACTION_DOWN, 3);
        currentPosCommand = new ActionItem(TalnolorTexts.getText("REQ_HOME"), ActionItem.ACTION_DOWN, 3);
        offlineCommand = new ActionItem(TalnolorTexts.getText("CR_SEARCH_OFFLINE"), ActionItem.ACTION_DOWN, 3);
        clearCommand = new ActionItem(TalnolorTexts.getText("CMD_RESET"), ActionItem.ACTION_DOWN, 6);
        startStationsCommand = new ActionItem(TalnolorTexts.getText("CMD_START_STATIONS"), ActionItem.ACTION_DOWN, 40);
        toggleMoreCommand = new ActionItem(TalnolorTexts.getText("CMD_START_STATIONS"), ActionItem.ACTION_DOWN, 40);

        // add bitmaps to commands:
        TalnolorUtils.executeRequest(homeCommand, new BitmapLoader(app, "haf_options", "HOME"));
        TalnolorUtils.executeRequest(returnConnectionCommand, new BitmapLoader(app, "haf_options", "RETURN"));
        TalnolorUtils.executeRequest(refreshCommand, new BitmapLoader(app, "haf_options", "REFRESH"));
        TalnolorUtils.executeRequest(offlineCommand, new BitmapLoader(app, "haf_options", "OFFLINE"));
        TalnolorUtils.executeRequest(clearCommand, new BitmapLoader(app, "haf_options", "DELETE"));

        // init variables
        departureTime = new DateTimeUtil();

        // add commands to menu
        addMenuItem(okCommand);
        addMenuItem(backCommand);

        // The home command is offered unless GIS_AVAIL is configured as "0"; a missing key counts
        // as available.
        if (!app.getConfig().hasKey("GIS_AVAIL") || !app.getConfig().getValue("GIS_AVAIL").equals("0")) {
            addMenuItem(homeCommand);
        }

        addMenuItem(returnConnectionCommand);
        addMenuItem(clearCommand);

        setMenuListener(this);

        // search bar
        searchButton = new PageItem(app, TalnolorTexts.getText("CR_SEARCH"));
        nowButton = new PageItem(app, new BitmapLoader(app, "haf_buttons", "JETZT"), TalnolorTexts.getText("TIM_NOW"));
        productsButton = new PageItem(app, TalnolorTexts.getText("CR_PROD"));
        othersButton = new PageItem(app, new BitmapLoader(app, "haf_buttons", "OTHERS"), TalnolorTexts.getText("REQ_TITLE"));
        favButton = new PageItem(app, new BitmapLoader(app, "haf_menu", "FAV"), TalnolorTexts.getText("FAVORITEN"));
        homeButton = new PageItem(app, new BitmapLoader(app, "haf_buttons", "OTHERS"), TalnolorTexts.getText("REQ_HOME"));
        backButton = new PageItem(app, new BitmapLoader(app, "haf_buttons", "OTHERS"), TalnolorTexts.getText("CMD_CR_BACKCON"));
        timeButton = new PageItem(app, new BitmapLoader[]{new BitmapLoader(app, "haf_buttons", "UNKNOWN")},
                new String[]{TalnolorTexts.getText("DEPARTURE"), " | ", TalnolorTexts.getText("ARRIVAL")},
                new String[]{"BR", "  ", "BL"});

        // search options
        localButton = new PageItem(app, new BitmapLoader(app, "haf_menu", "REQ_LOCAL"), TalnolorTexts.getText("REQ_LOCAL"));
        bicycleOption = new CheckBoxArea(app, TalnolorTexts.getText("FAHRRAD"), "bicycle", "0");
        directOption = new CheckBoxArea(app, TalnolorTexts.getText("DIRECTCONNECTION"), "direct", "0");
        sotOption = new CheckBoxArea(app, TalnolorTexts.getText("SOTREQUEST"), "sot", "0");
        fastOption = new CheckBoxArea(app, TalnolorTexts.getText("FASTCONNECTIONS"), "fastcon", "0");
        unsharpOption = new CheckBoxArea(app, TalnolorTexts.getText("UNSHARP_SEARCH"), "unsharp", "0");

        // search bar extras
        anabButton = new PageItem(app, new BitmapLoader(app, "haf_menu", "ANAB"), TalnolorTexts.getText("ANAB_TITLE"));
        newsButton = new PageItem(app, new BitmapLoader(app, "haf_menu", "NEWS"), TalnolorTexts.getText("NEWS_FEED_HM"));

        locationService = LocationTracker.getInstance(app);

        // Verkehrsmittel
        verbEditor = new AnabSelector(app, this, 1, this, false);
        verbEditor.setVerbText("");

        // apply the default products
        if (app.getConfig().hasKey("VERB_DEF")) {
            verbEditor.insertVerb(0, app.getConfig().getValue("VERB_DEF"));
        }
        verbString = verbEditor.getVerbString();
        verbText = verbEditor.toString();
        verbTextCache = verbText;
        verbSummary = verbEditor.getVerbSummary();

        // start anab-Item
        RecordStoreCache recordStore = RecordStoreCache.open(app, "ConnectionRequest");
        startItem = new TextInputField(app, null, "abItem", "", 6, 0, this);
        startItem.setTitle(TalnolorTexts.getText("CR_START"));
        startItem.setIcon(new BitmapLoader(app, "haf_currpos"));
        startItem.setCommand(currentPosCommand);
        startItem.setHint("3");
        startItem.setStyle("TA_DEP");

        // With GIS_AVAIL set to "0" the start and target fields are limited by filter id 1, the
        // filter every via field always gets.
        if (app.getConfig().hasKey("GIS_AVAIL") && app.getConfig().getValue("GIS_AVAIL").equals("0")) {
            startItem.setFilterIds(new int[]{1});
        }
        startItem.setVisible(true);

        // Label shown in place of startItem while a train is set; its delete icon carries
        // emptyCommand, which ends train mode in onAction.
        startLabel = new PageItem(app, null, new String[]{TalnolorTexts.getText("CR_START"), TalnolorTexts.getText("CR_START")}, null);
        startLabel.setStyle("TA_DEP");
        startLabel.setIcon(new BitmapLoader(app, "haf_buttons", "DELETE"));
        startLabel.setVisible(false);
        startLabel.setCommand(emptyCommand);

        // target anab-Item
        targetItem = new TextInputField(app, null, "anItem", "", 6, 0, this);
        targetItem.setTitle(TalnolorTexts.getText("CR_ZIEL"));
        targetItem.setIcon(new BitmapLoader(app, "haf_oppdir"));
        targetItem.setCommand(returnConnectionCommand);
        targetItem.setHint("4");
        targetItem.setStyle("TA_ARR");

        if (app.getConfig().hasKey("GIS_AVAIL") && app.getConfig().getValue("GIS_AVAIL").equals("0")) {
            targetItem.setFilterIds(new int[]{1});
        }

        // via-Item
        for (int i = 0; i < viaCount; i++) {
            // Each via field gets its own delete command whose label contains VIADELETE and whose
            // subtitle is the slot index; onAction parses that subtitle to find the field to
            // clear.
            ActionItem viaItemCmd = new ActionItem("VIADELETE" + i, i + "", ActionItem.ACTION_OUTSIDE, 15);
            viaItems[i] = new TextInputField(app, null, "viaItem", "", 6, 0, true, viaItemCmd, this);
            viaItems[i].setTitle(TalnolorTexts.getText("CR_VIA"));
            viaItems[i].setStyle("TA_VIA");
            viaItems[i].setIcon(new BitmapLoader(app, "haf_via"));
            // The hint is "8", a zero pad for indexes below 10, then the index: slot 0 gets "800",
            // slot 12 gets "812".
            viaItems[i].setHint("8" + ((i < 10) ? "0" : "") + i);
            viaItems[i].setFilterIds(new int[]{1});
        }

        // get last station values
        String start = recordStore.getString("beginn");
        if ((start != null) && (StationRegistry.getStation(app, start) != null)) {
            if (StationRegistry.getStation(app, start).getType() == 98) {
                locationService.requestFix(90000, 60000);
            }
            startItem.setValue(StationRegistry.getStation(app, start));
        }
        String end = recordStore.getString("ende");
        if ((end != null) && (StationRegistry.getStation(app, end) != null)) {
            if (StationRegistry.getStation(app, end).getType() == 98) {
                locationService.requestFix(90000, 60000);
            }
            targetItem.setValue(StationRegistry.getStation(app, end));
        }
        // If a field now holds a value the registry cannot resolve, the stored key is dropped and
        // the field emptied, so the stale entry is not offered again.
        if ((startItem.getValue() != null) && (StationRegistry.getStation(app, (String) startItem.getValue()) == null)) {
            recordStore.remove("beginn");
            startItem.setValue("");
        }
        if ((targetItem.getValue() != null) && (StationRegistry.getStation(app, (String) targetItem.getValue()) == null)) {
            recordStore.remove("ende");
            targetItem.setValue("");
        }

        // Every station field uses a first format built from the longest of the three label texts,
        // so start, target and via fields share the same format string.
        String combinedLabels = StringUtils.longestOf(new String[]{TalnolorTexts.getText("CR_START"), TalnolorTexts.getText("CR_ZIEL"), TalnolorTexts.getText("CR_VIA")});
        startItem.setFormats(new String[]{"BL" + combinedLabels + "  ", "  "});
        startLabel.setFormats(new String[]{"BL" + combinedLabels + "  ", "  "});
        targetItem.setFormats(new String[]{"BL" + combinedLabels + "  ", "  "});
        for (int i = 0; i < viaCount; i++) {
            viaItems[i].setFormats(new String[]{"BL" + combinedLabels + "  ", "  "});
        }

        // adding the items
        Vector<PageItem> items = new Vector<PageItem>();
        items.addElement(startItem);
        items.addElement(startLabel);
        items.addElement(targetItem);

        // Stored times are decimal millisecond strings; a non-numeric value makes Long.parseLong
        // throw here.
        String storedTime = recordStore.getString("time");
        if (storedTime != null) {
            long millis = Long.parseLong(storedTime);
            departureTime = new DateTimeUtil();
            departureTime.setMillis(millis);
        }

        storedTime = recordStore.getString("trainend");
        if (storedTime != null) {
            long millis = Long.parseLong(storedTime);
            trainEndTime = new DateTimeUtil();
            trainEndTime.setMillis(millis);
        } else {
            trainEndTime = new DateTimeUtil();
            trainEndTime.setMillis(0);

        }
        // Restored so the last-train menu entry can be offered again after the form is rebuilt.
        trainNameText = recordStore.getString("trainname");

        // The date field starts at the restored departure time, or at the time of construction
        // when none was stored.
        dateItem = new DateTimeInputElement(app, TalnolorTexts.getText("CAL_TIMEDATE") + "   ", "inputDate", "", true, "", "", this);
        dateItem.setValue(departureTime);
        dateItem.setFormats(new String[]{"BL", "  "});
        dateItem.setStyle("TA_DATE_TIME");
        items.addElement(dateItem);
        timeButton.setStyle("TA_DATE_TIME_ANAB");

        // set options
        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_CHTIME")) {
            Vector<String> temp = new Vector<String>();
            Vector<String> values = new Vector<String>();
            int count = 0;
            while (app.getConfig().hasKey("MINCHANGETIME_" + count)) {
                String entry = app.getConfig().getValue("MINCHANGETIME_" + count);
                String[] tok = StringUtils.split(entry, ":");
                if (tok.length == 2) {
                    temp.addElement(TalnolorTexts.getText(tok[1]));
                    values.addElement(tok[0]);
                } else {
                    System.out.print("MINCHANGETIME-Eintrag in config.properties fehlerhaft");
                }
                count++;
            }
            String[] texts = new String[temp.size()];
            temp.copyInto(texts);
            String[] internal = new String[values.size()];
            values.copyInto(internal);
            changeTimeItem = new ChoiceBoxArea(app, TalnolorTexts.getText("MINCHANGETIME"), "", texts, internal,
                    app.getConfig().getValue("MINCHANGETIME_DEFAULT"), this);
            changeTimeItem.setStyle("TA_EXPANDABLE_MEMBER");
        }
        // Fast connections are ticked by default; buildRequest asks for a cheap connection only
        // when this option is unticked.
        fastOption.setSelected(true);

        // more (expandable)
        int expStartIndex = items.size();
        Vector<PageItem> expItems = new Vector<PageItem>();
        // Via fields and the options after them go both into the page list and into expItems, the
        // group handed to moreList.
        for (int i = 0; i < viaCount; i++) {
            items.addElement(viaItems[i]);
        }
        for (int i = 0; i < viaCount; i++) {
            expItems.addElement(viaItems[i]);
        }

        items.addElement(productsButton);
        expItems.addElement(productsButton);
        productsButton.setSubtitle(verbText);

        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_CHTIME")) {
            items.addElement(changeTimeItem);
            expItems.addElement(changeTimeItem);
        }
        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_FAST")) {
            items.addElement(fastOption);
            expItems.addElement(fastOption);
        }
        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_NRCH")) {
            items.addElement(directOption);
            expItems.addElement(directOption);
        }
        if (app.getConfig().hasTalnolorBicycleKey()) {
            items.addElement(bicycleOption);
            expItems.addElement(bicycleOption);
        }

        moreList = new ExpandableListItem(app, false, expItems);

        dateItem.setIcon(new BitmapLoader(app, "haf_buttons", "MEHR"));
        dateItem.setCommand(toggleMoreCommand);

        // SOT and fuzzy-search options are added to the page only, not to expItems.
        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_SOT")) {
            sotOption.setStyle("TA_BUTTON_TYPE2");
            items.addElement(sotOption);
        }
        if (app.getConfig().hasKey("URL_TALNOLOR_KEY_UNSHARP")) {
            unsharpOption.setStyle("TA_LIST_INFO");
            items.addElement(unsharpOption);
        }

        // search button
        searchButton.setStyle("TA_SHOW");
        items.addElement(searchButton);

        // search bar
        PageItem separator = new PageItem(app, "");
        separator.setText("no select");
        separator.setStyle("TA_SEPARATOR");
        items.addElement(separator);

        // Favorites, nearby and departure buttons are placed on the page only in menu bar mode 0.
        if (TalnolorUtils.getMenuBarMode(app) == 0) {
            favButton.setStyle("TA_BUTTON_TYPE2");
            favButton.setDisplayMode(1);
            items.addElement(favButton);

            localButton.setStyle("TA_BUTTON_TYPE2");
            localButton.setDisplayMode(1);
            items.addElement(localButton);

            anabButton.setStyle("TA_BUTTON_TYPE2");
            anabButton.setDisplayMode(1);
            items.addElement(anabButton);
        }
        PageItem[] itemArray = new PageItem[items.size()];
        items.copyInto(itemArray);
        // Page order: start, start label, target, date, vias, products, optional change time,
        // fast, direct and bicycle options, SOT, fuzzy search, search button, separator, then the
        // menu-bar buttons.
        showItems(itemArray);

        selectItemOf(startItem);

        searchButton.setStyle("TA_SHOW");

        // set title header
        titleHeader = new PageItem(app, TalnolorApp.instance, TalnolorTexts.getText("CR_TITEL"));
        setItem(titleHeader);
    }

    /**
     * Called when a screen is left.
     */
    @Override
    public void onLeave() {
        super.onLeave();

        // The minute timer is stopped so its callback is not left pending after the page is left.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "ConnectionRequest");

        // Start and target are saved only when the registry resolves them, so free text or an
        // empty field keeps the previously stored value.
        LocationItem zwischenwert = StationRegistry.getStation(talnolorContext, (String) startItem.getValue());
        if (zwischenwert != null) {
            recordStore.putString("beginn", (String) startItem.getValue());
        }
        zwischenwert = StationRegistry.getStation(talnolorContext, (String) targetItem.getValue());
        if (zwischenwert != null) {
            recordStore.putString("ende", (String) targetItem.getValue());
        }
        // While SOT is ticked the date field is kept near now, so the committed departureTime is
        // saved instead of the field value.
        if (((String[]) sotOption.getValue())[1].equals("1")) {
            recordStore.putString("time", String.valueOf(departureTime.getUtcMillis()));
        } else {
            recordStore.putString("time", String.valueOf(((DateTimeUtil) dateItem.getValue()).getUtcMillis()));
        }

        // Location updates are stopped unless a progress dialog is still showing.
        if (TalnolorUtils.progressDialog == null || !TalnolorUtils.progressDialog.isShowing()) {
            locationService.stop();
        }
    }

    /**
     * Updates the menu items, the search button and the colors of the time button.
     */
    public void updateView() {
        // reset search button options and last train command
        searchButton.setSubItems(null, null, false, this);

        // The last-train entry is rebuilt on every call because its label carries the train name;
        // removing it first keeps it from being added twice.
        removeMenuItem(lastTrainCommand);

        // Train mode: the start field is replaced by startLabel showing the train name, the return
        // command is withdrawn and the SOT option is hidden.
        if (trainName != null) {
            startItem.setVisible(false);
            startLabel.setVisible(true);
            startLabel.setValues(new String[]{TalnolorTexts.getText("CR_START"), trainName});
            removeMenuItem(returnConnectionCommand);
            sotOption.setVisible(false);
        } else {
            startItem.setVisible(true);
            startLabel.setVisible(false);
            addMenuItem(returnConnectionCommand);
            // add last train command
            if ((new DateTimeUtil().getEpochMinutes() < (trainEndTime.getEpochMinutes() + 120)) && (trainNameText != null)) {
                lastTrainCommand = new ActionItem(TalnolorTexts.getText("LAST_TRAIN") + " " + trainNameText,
                        ActionItem.ACTION_DOWN, 12);
                TalnolorUtils.executeRequest(lastTrainCommand, new BitmapLoader(talnolorContext, "haf_options", "LASTTRAIN"));
                addMenuItem(lastTrainCommand);
            }
            sotOption.setVisible(true);
        }

        // change search button
        if (moreList.isExpanded()) {
            onPrepare();
            searchButton.setStyle("TA_SHOW");
        }

        productsButton.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "LISTE"));
        productsButton.setSubtitle(verbText);

        // update offline button
        if (((targetItem.getValue() != null)
                && (((String) targetItem.getValue()).length() != 0) && (startItem.getValue() != null)
                && (((String) startItem.getValue()).length() != 0))
                || (((trainName != null)) && ((targetItem.getValue() != null)
                && (((String) targetItem.getValue()).length() != 0)))) {

            // Reached when start and target are both non-empty, or when a train is set and target
            // is non-empty; the request is built only to test for stored or offline plans.
            JourneyRequest jour = buildRequest();

            // MODE_ALT when the request is missing, when a SOT request has no train stops
            // attached, or when neither a stored plan nor an offline plan exists; the search
            // button then has no sub-items and neither offline nor refresh is in the menu.
            if ((jour == null || (jour.isSotRequest() && (jour.getTrainStops() == null)))
                    || (!RelationListPage.hasPlanFor(talnolorContext, jour, null) && !OfflinePlanManager.isOfflineAvailable(talnolorContext, jour))) {
                mode = MODE_ALT;
                searchButton.setStyle("TA_SHOW");
                removeMenuItem(offlineCommand);
                removeMenuItem(refreshCommand);
            } else {
                // With a plan available the search button gets a card sub-item tied to
                // offlineCommand; the offline menu entry is added only when realtime is always on,
                // and refresh only when no offline plan exists.
                mode = MODE_READY;

                PageItem cardlist = new PageItem(talnolorContext, "");
                cardlist.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "CARD"));
                cardlist.setStyle("TA_SHOW_RIGHT");

                searchButton.setSubItems(new PageItem[]{cardlist},
                        new ActionItem[]{offlineCommand}, false, this);
                searchButton.setStyle("TA_SHOW_LEFT");

                if (SettingsScreen.isRealtimeAlways(talnolorContext)) {
                    addMenuItem(offlineCommand);
                }

                if (OfflinePlanManager.isOfflineAvailable(talnolorContext, jour)) {
                    removeMenuItem(refreshCommand);
                } else {
                    addMenuItem(refreshCommand);
                }
            }
        } else {
            // Start or target is missing; the search button then shows the incomplete message in
            // onAction.
            mode = MODE_INCOMPLETE;

            removeMenuItem(offlineCommand);
            removeMenuItem(refreshCommand);
        }

        // set SOT option properly
        if (((String[]) sotOption.getValue())[1].equals("1")) {
            dateItem.setDepartureArrivalVisible(false);

            DateTimeUtil curTime = (DateTimeUtil) dateItem.getValue();
            DateTimeUtil nowTime = new DateTimeUtil();
            if ((curTime.getEpochMinutes() < nowTime.getEpochMinutes())
                    || (curTime.getEpochMinutes() > (nowTime.getEpochMinutes() + 60 * 12))) {
                dateItem.setValue(nowTime);
            }
        } else {
            dateItem.setDepartureArrivalVisible(true);
        }
        // timeButton colours follow the departure flag of the date field.
        if (dateItem.isDeparture()) {
            timeButton.setColors(cellStylesOn);
            timeButton.setSubTextColors(cellStylesOn);
        } else {
            timeButton.setColors(cellStylesOff);
            timeButton.setSubTextColors(cellStylesOff);
        }

        invalidateContent();
    }

    /**
     * Invoked if an item is about to be performed.
     *
     * @param item   the item
     * @param source the source screen
     */
    @Override
    public void onAction(ActionItem item, BaseScreenFragment source) {
        // Read once; the branches that test okCommand compare it with a page item to tell which
        // button was pressed.
        PageItem selItem = getSelectedItem();
        if (item == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(null, this, 9);
        }
        // delete selected via station
        else if (item.getLabel().contains("VIADELETE")) {
            // The subtitle holds the slot index set in the constructor, "0" for the first via
            // field.
            int viaNr = Integer.parseInt(item.getSubtitle());
            viaItems[viaNr].setValue((Object) null);
            updateView();
        } else if ((item == placeholderCommand) || (item == DateTimeInputElement.emptyCommand)) {
            // placeholderCommand and the date field's emptyCommand re-read the product state from
            // verbEditor before refreshing.
            verbString = verbEditor.getVerbString();
            verbSummary = verbEditor.getVerbSummary();
            verbText = verbEditor.toString();
            updateView();
        } else if (item == quitCommand) {
            ConfirmDialog dialog = new ConfirmDialog(talnolorContext, this, TalnolorTexts.getText("ASK_QUIT"),
                    2, TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_NO"));
            talnolorContext.getApp().pushDialog(dialog);
        } else if ((item == textCommand) || ((item == okCommand) && (selItem == moreList))) {
            // textCommand resets the time to now unless the date field itself is selected;
            // okCommand on moreList only refreshes.
            if ((item == textCommand) && (selItem != dateItem)) {
                setTimeToNow();
            }
            updateView();
        } else if (item == toggleMoreCommand) {
            moreList.setExpanded(!moreList.isExpanded());
            // The date field's icon doubles as the expand toggle, switching between WENIGER and
            // MEHR with the list state.
            dateItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", moreList.isExpanded() ? "WENIGER" : "MEHR"));
            updateView();
        } else if (item == stationInputCommand) {
            // The search button also opens the start picker. Code 3 is the start branch of
            // onStationChosen. The typed text is passed on only when it matches the field value;
            // otherwise the input screen starts empty.
            if ((selItem == startItem) || (selItem == searchButton)) {
                StationSearchScreen retScreen = new StationSearchScreen(talnolorContext,
                        TalnolorTexts.getText("SL_CHOOSE_STARTSTATION"), this, this, 3,
                        StationRegistry.getStation(talnolorContext, (String) startItem.getValue()));

                String val = startItem.getText().equals((String) startItem.getValue()) ? startItem.getText() : "";

                LocationInputScreen inputScreen = new LocationInputScreen(talnolorContext, TalnolorTexts.getText("SE_TITLE_S"), val,
                        retScreen, 1, this);
                talnolorContext.getApp().pushPageOnCurrentStack(inputScreen, this, 7);
            } else if (selItem == targetItem) {
                // Target search uses code 4, the target branch of onStationChosen, and always
                // passes the field value as initial text.
                StationSearchScreen retScreen = new StationSearchScreen(talnolorContext,
                        TalnolorTexts.getText("SL_CHOOSE_TARGSTATION"), this, this, 4,
                        StationRegistry.getStation(talnolorContext, (String) targetItem.getValue()));

                LocationInputScreen inputScreen = new LocationInputScreen(talnolorContext, TalnolorTexts.getText("SE_TITLE_T"),
                        (String) targetItem.getValue(), retScreen, 1, this);
                talnolorContext.getApp().pushPageOnCurrentStack(inputScreen, this, 7);
            }
        } else if ((item == returnConnectionCommand) || ((item == okCommand) && (selItem == backButton))) {
            // The old start is kept in zwischenwert before the start field is overwritten. Each
            // side then becomes the registry station, a new type 98 location when the text is
            // LOC_CURRENT, or the plain text with its hint cleared.
            String zwischenwert = (String) startItem.getValue();
            if (StationRegistry.getStation(talnolorContext, (String) targetItem.getValue()) != null) {
                startItem.setValue(StationRegistry.getStation(talnolorContext, (String) targetItem.getValue()));
            } else if (((String) targetItem.getValue()).equals(TalnolorTexts.getText("LOC_CURRENT"))) {
                LocationItem gpsItem = new LocationItem();
                gpsItem.setType(98);
                startItem.setValue(gpsItem);
            } else {
                startItem.clearHint();
                startItem.setValue((String) targetItem.getValue());
            }
            if (StationRegistry.getStation(talnolorContext, zwischenwert) != null) {
                targetItem.setValue(StationRegistry.getStation(talnolorContext, zwischenwert));
            } else if (zwischenwert.equals(TalnolorTexts.getText("LOC_CURRENT"))) {
                LocationItem gpsItem = new LocationItem();
                gpsItem.setType(98);
                targetItem.setValue(gpsItem);
            } else {
                targetItem.clearHint();
                targetItem.setValue(zwischenwert);
            }
            updateView();
        } else if ((item == okCommand) && (selItem == sotOption)) {
            // Ticking SOT moves the time to now and hides the departure/arrival choice; unticking
            // restores departureTime and ends train mode.
            if (((String[]) sotOption.getValue())[1].equals("1")) {
                dateItem.setValue(new DateTimeUtil());
                dateItem.setDepartureArrivalVisible(false);
            } else {
                dateItem.setValue(departureTime);
                dateItem.setDepartureArrivalVisible(true);
                clearTrainInfo();
            }
            updateView();
        } else if (item == emptyCommand) {
            clearTrainInfo();
            updateView();
        } else if (item == lastTrainCommand) {
            loadTrainInfo();
            updateView();
        } else if ((item == okCommand) && (selItem == bicycleOption)) {
            updateView();
        } else if ((item == okCommand) && (selItem == fastOption)) {
            updateView();
        } else if ((item == okCommand) && (selItem == directOption)) {
            updateView();
        } else if ((item == okCommand) && (selItem == searchButton)) {
            // Only MODE_INCOMPLETE blocks; a search in MODE_ALT still starts.
            if (mode == MODE_INCOMPLETE) {
                MessageDialog msg = new MessageDialog(talnolorContext, TalnolorTexts.getText("CR_TITEL"),
                        TalnolorTexts.getText("CR_UNVOLLST"), this, 0);
                talnolorContext.getApp().pushDialog(msg);
            } else {

                WebBugTask.sendWebBug(talnolorContext, 1);

                // construct new request
                JourneyRequest jour = buildRequest();

                // A SOT request does not overwrite the committed departure time, since its time is
                // kept near now by updateView.
                if (!jour.isSotRequest()) {
                    setDepartureTime(jour.getRequestTime());
                }

                openResults(jour);
            }
        } else if (item == offlineCommand) {
            // The offline search always commits the request time and marks the request with the
            // optional flag.
            JourneyRequest jour = buildRequest();
            setDepartureTime(jour.getRequestTime());
            jour.setOptionalFlag(true);
            openResults(jour);
        } else if ((item == homeCommand) || ((item == okCommand) && (selItem == homeButton))) {
            restartTimer();
        } else if (item == currentPosCommand) {
            // The current position goes to the start field with a fresh time; its type 98 triggers
            // a location fix in onStationChosen.
            setTimeToNow();
            LocationItem gpsItem = new LocationItem();
            gpsItem.setType(98);

            if (talnolorContext.getConfig().hasKey("GIS_AVAIL") && talnolorContext.getConfig().getValue("GIS_AVAIL").equals("0")) {
                // With GIS_AVAIL "0" the current position is resolved through
                // resolveConnectionDefault. Only a non-null result goes on, via code 0, which
                // opens a MapResultScreen. Otherwise the type 98 item goes straight into the start
                // field.
                LocationItem lastUsedItem = TalnolorUtils.resolveConnectionDefault(talnolorContext, gpsItem, this, this, 0);
                if (lastUsedItem != null) {
                    onStationChosen(lastUsedItem, 0);
                }
            } else {
                onStationChosen(gpsItem, 1);
            }
        } else if (item == clearCommand) {
            // Clearing builds a request with no start or target and the current time, and lets
            // applyRequest set every field from it, so the form matches that empty request.
            JourneyRequest clearIt = new JourneyRequest(new LocationItem(), new LocationItem(),
                    new DateTimeUtil());
            clearIt.setStartLocation(null);
            clearIt.setTargetLocation(null);
            applyRequest(clearIt);
        } else if ((item == okCommand) && (selItem == newsButton)) {
            talnolorContext.getApp().pushPageOnCurrentStack(new RssChannelListScreen(talnolorContext, this), this, 7);
        } else if ((item == okCommand) && (selItem == nowButton)) {
            setDepartureTime(new DateTimeUtil());
        } else if ((item == okCommand) && (selItem == othersButton)) {
            talnolorContext.getApp().goBack();

        } else if ((item == okCommand) && (selItem == favButton)) {
            talnolorContext.getApp().pushPage(new FavoritesPage(talnolorContext, 1, 2, null),
                    null, "favorites", 12);
        } else if ((item == okCommand) && (selItem == localButton)) {
            LocationItem currentLocation = new LocationItem();
            currentLocation.setType(98);
            talnolorContext.getApp().openStack("location");
        } else if (item == refreshCommand) {
            // Refresh first deletes the stored relations for the resolved start and target with
            // the current time, then runs a new search with server type 1.
            RelationListPage.deleteRelations(talnolorContext, StationRegistry.getStation(talnolorContext, (String) startItem.getValue()),
                    StationRegistry.getStation(talnolorContext, (String) targetItem.getValue()), new DateTimeUtil());
            JourneyRequest jourRequest = buildRequest();
            jourRequest.setServerType(1);
            WebBugTask.sendWebBug(talnolorContext, 1);
            openResults(jourRequest);
        } else if (((item == okCommand) && (selItem == productsButton)) || (item == productsCommand)) {
            // The editor is reset to the last confirmed product state before it opens; onResult
            // with reference 1 either takes its new state or restores it again.
            verbEditor.setVerbText(verbString);

            talnolorContext.getApp().pushPageOnCurrentStack(verbEditor, this, 7);
        } else if (item == nearStartCommand) {
            LocationItem stop = StationRegistry.getStation(talnolorContext, (String) startItem.getValue());
            // Nearby search needs a start the registry resolves; free text shows the incomplete
            // message instead.
            if (stop != null) {
                StationSearchScreen retScreen = new StationSearchScreen(talnolorContext, this, this, 3, stop);

                PoiSelectionPage poiPage = new PoiSelectionPage(talnolorContext, this, retScreen, 1, stop);
                talnolorContext.getApp().pushPageOnCurrentStack(poiPage, this, 7);
            } else {
                MessageDialog msg = new MessageDialog(talnolorContext, TalnolorTexts.getText("CR_TITEL"),
                        TalnolorTexts.getText("CR_UNVOLLST"), this, 0);
                talnolorContext.getApp().pushDialog(msg);
            }
        } else if (item == nearTargetCommand) {
            LocationItem stop = StationRegistry.getStation(talnolorContext, (String) targetItem.getValue());
            if (stop != null) {
                StationSearchScreen retScreen = new StationSearchScreen(talnolorContext, this, this, 4, stop);

                PoiSelectionPage poiPage = new PoiSelectionPage(talnolorContext, this, retScreen, 1, stop);
                talnolorContext.getApp().pushPageOnCurrentStack(poiPage, this, 7);
            } else {
                MessageDialog msg = new MessageDialog(talnolorContext, TalnolorTexts.getText("CR_TITEL"),
                        TalnolorTexts.getText("CR_UNVOLLST"), this, 0);
                talnolorContext.getApp().pushDialog(msg);
            }
        } else if (item.equals(addViaCommand)) {
            // Adding a via shows slot 0 and opens a station search with code 800, which
            // onStationChosen routes to via slot 0.
            viaItems[0].setVisible(true);
            StationSearchScreen retScreen = new StationSearchScreen(talnolorContext, this, this, 800,
                    StationRegistry.getStation(talnolorContext, (String) startItem.getValue()), new int[]{1});
            talnolorContext.getApp().pushPageOnCurrentStack(retScreen, this, 7);
        } else if (item.equals(deleteViaCommand)) {
            for (int i = 0; i < viaCount; i++) {
                viaItems[i].setValue((Object) null);
            }
            updateView();
        } else if (item.equals(resetProductsCommand)) {
            // Resetting goes back to VERB_DEF when it is configured, or to an empty selection
            // otherwise.
            verbEditor.setVerbText("");
            // apply the default products
            if (talnolorContext.getConfig().hasKey("VERB_DEF")) {
                verbEditor.insertVerb(0, talnolorContext.getConfig().getValue("VERB_DEF"));
            }
            verbString = verbEditor.getVerbString();
            verbSummary = verbEditor.getVerbSummary();
            verbText = verbEditor.toString();
            updateView();
        } else if ((item == okCommand) && (selItem == timeButton)) {
            dateItem.setDeparture(!dateItem.isDeparture());
            updateView();
        } else if ((item == okCommand) && (selItem == anabButton)) {
            talnolorContext.getApp().openStack("departure");
        } else if (item == startStationsCommand) {
            // The message body is the arrival-station list built by getVerbSummaryText.
            MessageDialog md = new MessageDialog(talnolorContext, TalnolorTexts.getText("CR_START"), getVerbSummaryText(),
                    new RetryCallback(talnolorContext, this, this, 9), 0);

            talnolorContext.getApp().pushDialog(md);
        }

    }

    /**
     * Builds a new request with data in the request screen.
     */
    private JourneyRequest buildRequest() {
        JourneyRequest jour;
        // Start and target first come from the registry; train mode replaces the start with the
        // train location, an arrival list with its first station.
        LocationItem startStation = StationRegistry.getStation(talnolorContext, (String) startItem.getValue());
        LocationItem targetStation = StationRegistry.getStation(talnolorContext, (String) targetItem.getValue());

        if (trainTrn != -1) {
            startStation = trainLocation;
        } else if (arrivalStations != null) {
            startStation = arrivalStations[0];
        }
        // An unresolved field becomes a type 98 location for the LOC_CURRENT text, or else a
        // bookmarked location named by the field text; an empty field also takes this path and
        // yields a location with an empty name.
        if (startStation == null) {
            if (((String) startItem.getValue()).equals(TalnolorTexts.getText("LOC_CURRENT"))) {
                startStation = new LocationItem();
                startStation.setType(98);
            } else {
                startStation = new LocationItem((String) startItem.getValue());
                startStation.setBookmarked(true);
            }
        }
        if (targetStation == null) {
            if (((String) targetItem.getValue()).equals(TalnolorTexts.getText("LOC_CURRENT"))) {
                targetStation = new LocationItem();
                targetStation.setType(98);
            } else {
                targetStation = new LocationItem((String) targetItem.getValue());
                targetStation.setBookmarked(true);
            }
        }
        DateTimeUtil chosenTime = (DateTimeUtil) dateItem.getValue();
        DateTimeUtil searchTime;
        // a train or a set of arrival stations brings its own time
        if (trainTrn != -1) {
            searchTime = trainStartTime;
        } else if (arrivalStations != null) {
            searchTime = arrivalTime;
        } else {
            searchTime = chosenTime;
        }
        jour = new JourneyRequest(startStation, targetStation, searchTime);

        // counter packs the filled visible via fields from index 0, so an empty slot never leaves
        // a gap in the request's via list.
        int counter = 0;
        for (int j = 0; j < viaCount; j++) {
            if (viaItems[j].isVisible() && ((String) viaItems[j].getValue() != null)
                    && (((String) viaItems[j].getValue()).length() != 0)) {
                LocationItem via = StationRegistry.getStation(talnolorContext, (String) viaItems[j].getValue());
                // Unresolved via text becomes a bookmarked location of type 1.
                if (via == null) {
                    via = new LocationItem((String) viaItems[j].getValue());
                    via.setBookmarked(true);
                    via.setType(1);
                }
                jour.setViaLocation(counter++, via);
            }
        }
        jour.setDeparture(dateItem.isDeparture());

        // Product and option settings are applied only while productsButton is visible; otherwise
        // only the VERB_DEF products, if configured, are set.
        if (productsButton.isVisible()) {
            jour.setProducts(verbSummary);

            if (talnolorContext.getConfig().hasTalnolorBicycleKey()) {
                if (((String[]) bicycleOption.getValue())[1].equals("1")) {
                    jour.setBikeAllowed(true);
                }
            }
            if (((String[]) directOption.getValue())[1].equals("1")) {
                jour.setDirectConnection(true);
            }
            if (changeTimeItem != null) {
                // The value is the internal string from a MINCHANGETIME entry and must parse as an
                // integer.
                jour.setMinChangeTime(Integer.parseInt((String) changeTimeItem.getValue()));
            }
            // A cheap connection is asked for when fast connections is unticked.
            jour.setCheapConnection(((String[]) fastOption.getValue())[1].equals("0"));
        } else {
            if (talnolorContext.getConfig().hasKey("VERB_DEF")) {
                jour.setProducts(talnolorContext.getConfig().getValue("VERB_DEF"));
            }
        }

        if (((String[]) sotOption.getValue())[1].equals("1")) {
            jour.setSotRequest(true);
        }
        // Train details take precedence over an arrival list; train stops are set only for an
        // arrival list without a train number.
        if (trainTrn != -1) {
            jour.setTrainDetails(trainTrn, trainCycle, trainUic, trainName, trainLocation, trainStartTime);
        } else if (arrivalStations != null) {
            jour.setTrainStops(trainName, arrivalStations);
        }

        return jour;
    }

    /**
     * Called when a station was chosen.
     *
     * @param station the chosen station
     * @param source  code of the selection that delivered the station (start, target, home or via slot)
     */
    @Override
    public void onStationChosen(LocationItem station, int source) {
        // A type 98 location triggers a location fix before routing.
        if ((station != null) && (station.getType() == 98)) {
            locationService.requestFix(90000, 60000);
        }
        // Source codes: 0 opens a map result, 10 forwards to returnTarget, 3 and 1 fill the start,
        // 4 and 2 fill the target, 6 sets the home station, 800-899 and 700-799 fill via slot
        // source % 100. Codes 3, 4 and 800-899 also show this page again.
        if (source == 0) {
            MapResultScreen request = new MapResultScreen(talnolorContext, station, this, 3, this, 2, "");

            talnolorContext.getApp().pushPageOnCurrentStack(request, this, 7);
        } else if (source == 10) {
            // returnTarget is 1 or 2, so forwarding lands in the start or target branch that does
            // not push a page.
            onStationChosen(station, returnTarget);
        } else if (source == 3) {
            // After a start pick the next forwarded pick goes to the target, and
            // returningFromPicker keeps that through the showScreen caused by the push.
            returnTarget = 2;
            returningFromPicker = true;
            setTimeToNow();
            if (station != null) {
                // A null station leaves the field unchanged here, while sources 1 and 2 pass it to
                // setValue unchecked.
                startItem.setValue(station);
            }
            selectItemOf(targetItem);
            talnolorContext.getApp().pushPage(this, null, "connection", 12);
        } else if (source == 1) {
            returnTarget = 2;
            startItem.setValue(station);
            selectItemOf(targetItem);
        } else if (source == 4) {
            returnTarget = 1;
            setTimeToNow();
            selectItemOf(searchButton);
            if (station != null) {
                targetItem.setValue(station);
            }
            talnolorContext.getApp().pushPage(this, null, "connection", 12);
        } else if (source == 2) {
            returnTarget = 1;
            targetItem.setValue(station);
            selectItemOf(searchButton);
        } else if (source == 6) {
            setTimeToNow();
            targetItem.setValue(station);
            // The home station is handed to a new SettingsScreen with code 1, then restartTimer
            // looks it up through loadHomeInfo and builds the trip or asks again.
            SettingsScreen settings = new SettingsScreen(talnolorContext, null);
            settings.onStationChosen(station, 1);
            restartTimer();
        } else if (((source / 100) * 100) == 800) {
            setTimeToNow();
            viaItems[source % 100].setValue(station);
            moreList.setExpanded(true);
            dateItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "WENIGER"));
            selectItemOf(searchButton);
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        } else if (((source / 100) * 100) == 700) {
            viaItems[source % 100].setValue(station);
            selectItemOf(searchButton);
        }
        // Whatever branch ran, resolvable start and target values are persisted right away, before
        // the view is refreshed.
        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "ConnectionRequest");
        LocationItem zwischenwert = StationRegistry.getStation(talnolorContext, (String) startItem.getValue());
        if (zwischenwert != null) {
            recordStore.putString("beginn", (String) startItem.getValue());
        }
        zwischenwert = StationRegistry.getStation(talnolorContext, (String) targetItem.getValue());
        if (zwischenwert != null) {
            recordStore.putString("ende", (String) targetItem.getValue());
        }

        updateView();
    }

    @Override
    public void showScreen() {
        // returnTarget goes back to 1 on each show unless a start pick just set
        // returningFromPicker, which is consumed here.
        returnTarget = 1;
        if (returningFromPicker) {
            returningFromPicker = false;
            returnTarget = 2;
        }
        super.showScreen();
        // A field whose text contains the GPS_POS text triggers a location fix.
        if ((targetItem != null) && (targetItem.getText() != null)) {
            String strValue = targetItem.getText();
            if ((strValue != null) && (strValue.indexOf(TalnolorTexts.getText("GPS_POS")) != -1)) {
                locationService.requestFix(90000, 60000);
            }
        }
        if ((startItem != null) && (startItem.getText() != null)) {
            String strValue = startItem.getText();
            if ((strValue != null) && (strValue.indexOf(TalnolorTexts.getText("GPS_POS")) != -1)) {
                locationService.requestFix(90000, 60000);
            }
        }
        updateView();
        CallbackTask callback = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        // The delay reaches the next full minute: at 45,000 ms past a minute it is 15,000 ms, and
        // exactly on a minute it is a full 60,000 ms.
        refreshTimer.schedule(callback, 60000 - ((new Date()).getTime() % 60000));
    }

    @Override
    public void onResult(boolean value, int reference) {
        // Dialogs opened in this class pass 0 for the message dialogs and 2 for the quit
        // confirmation; 1 is handled as the answer from the product editor.
        if (value) {
            switch (reference) {
                case 0:
                    onAction(refreshCommand, this);
                    break;
                case 1:
                    // A confirmed product selection is copied into the verb fields before the page
                    // returns.
                    verbString = verbEditor.getVerbString();
                    verbSummary = verbEditor.getVerbSummary();
                    verbText = verbEditor.toString();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                    break;
                case 2:
                    System.exit(0);
                    break;
            }
        } else // no
        {
            switch (reference) {
                case 0:
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                    break;
                case 1:
                    // Declining the product editor restores it to the last confirmed selection.
                    verbEditor.setVerbText(verbString);
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                    break;
                case 2:
                    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                    break;
            }
        }
    }

    public void restartTimer() {
        // request a connection from the current position to the home station, or ask for the home station first
        LocationItem homeStation = SettingsScreen.loadHomeInfo(talnolorContext);
        // Without a home station a station search with code 6 opens; onStationChosen hands the
        // pick to the settings and calls this method again.
        if (homeStation == null) {
            StationSearchScreen retScreen = new StationSearchScreen(talnolorContext,
                    TalnolorTexts.getText("TMH_HOME_SELECT"), this, this, 6, null,
                    null, false);
            talnolorContext.getApp().pushPage(retScreen, null, "connection", 12);
        } else {
            LocationItem currentLocation = new LocationItem();
            currentLocation.setType(98);
            // With a home station the form is filled from a request from a type 98 location to
            // home at the current time, the page is shown and the search starts at once.
            JourneyRequest jour = new JourneyRequest(currentLocation, homeStation, new DateTimeUtil());
            applyRequest(jour);
            talnolorContext.getApp().pushPage(this, null, "connection", 12);

            ConnectionSearchTask.searchJourney(talnolorContext, jour, this);
        }
    }

    public void setDepartureTime(DateTimeUtil time) {
        // Commits a time: it becomes departureTime, is written to the "time" key at once, fills
        // the date field and moves selection to the search button; time must not be null.
        departureTime = time;
        String millis = String.valueOf(departureTime.getUtcMillis());
        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "ConnectionRequest");
        recordStore.putString("time", millis);
        dateItem.setValue(departureTime);
        selectItemOf(searchButton);
        updateView();
    }

    public void applyRequest(JourneyRequest jourRequest) {
        // Reverse of buildRequest. moreFilled turns true for any via, non-default products, bike,
        // cheap or direct connection, or a change time above 0, and decides whether the expandable
        // list ends up open.
        startItem.setValue(jourRequest.getStartLocation());
        targetItem.setValue(jourRequest.getTargetLocation());
        boolean moreFilled = false;
        for (int j = 0; j < viaCount; j++) {
            viaItems[j].setValue(jourRequest.getViaLocation(j));
            if (jourRequest.getViaLocation(j) != null) {
                moreFilled = true;
            }
        }
        String prod = jourRequest.getProducts();
        verbEditor.setVerbText("");
        // Products count as non-default when they differ from VERB_DEF, or, without VERB_DEF, when
        // they contain a '0'; otherwise VERB_DEF is put back, or nothing when it is absent.
        if ((prod != null) && (talnolorContext.getConfig().hasKey("VERB_DEF"))
                && (!prod.equals(talnolorContext.getConfig().getValue("VERB_DEF")))) {
            verbEditor.insertVerb(0, prod);
            moreFilled = true;
        } else if ((!talnolorContext.getConfig().hasKey("VERB_DEF")) && (prod != null) && (prod.indexOf('0') != -1)) {
            verbEditor.insertVerb(0, prod);
            moreFilled = true;
        } else if (talnolorContext.getConfig().hasKey("VERB_DEF")) {
            verbEditor.insertVerb(0, talnolorContext.getConfig().getValue("VERB_DEF"));
        }
        verbString = verbEditor.getVerbString();
        verbSummary = verbEditor.getVerbSummary();
        verbText = verbEditor.toString();
        if (jourRequest.isBikeAllowed()) {
            bicycleOption.setSelected(true);
            moreFilled = true;
        } else {
            bicycleOption.setSelected(false);
        }
        // Cheap connection is the inverse of the fast option, matching buildRequest.
        if (jourRequest.isCheapConnection()) {
            fastOption.setSelected(false);
            moreFilled = true;
        } else {
            fastOption.setSelected(true);
        }
        if (jourRequest.isDirectConnection()) {
            directOption.setSelected(true);
            moreFilled = true;
        } else {
            directOption.setSelected(false);
        }
        if (jourRequest.getMinChangeTime() > 0) {
            moreFilled = true;
        }
        if (changeTimeItem != null) {
            changeTimeItem.setValue("" + jourRequest.getMinChangeTime());
        }
        moreList.setExpanded(true); // only for updateView() to pick it up
        dateItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "WENIGER"));
        if (!moreFilled) {
            moreList.setExpanded(false); // only for updateView() to pick it up
            dateItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "MEHR"));
        }
        // A request without a train number ends train mode; one with a number leaves the current
        // train fields as they are.
        if (jourRequest.getTrainNumber() == -1) {
            clearTrainInfo();
        }
        if (jourRequest.isSotRequest()) {
            sotOption.setSelected(true);
            dateItem.setDepartureArrivalVisible(false);
        } else {
            sotOption.setSelected(false);
            dateItem.setDepartureArrivalVisible(true);
        }
        if (jourRequest.isFuzzySearch()) {
            unsharpOption.setSelected(true);
        } else {
            unsharpOption.setSelected(false);
        }
        dateItem.setDeparture(jourRequest.isDeparture());
        DateTimeUtil changeTime = jourRequest.getRequestTime();
        // A request without a time keeps the current date field value.
        if (changeTime != null) {
            dateItem.setValue(changeTime);
        }
        selectItemOf(searchButton);
        updateView();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The fields are told about the new orientation and keyboard state only when one of them
        // differs from the stored configuration, or no configuration is stored yet.
        if ((configuration == null)
                || (configuration.orientation != config.orientation)
                || (configuration.hardKeyboardHidden != config.hardKeyboardHidden)) {
            targetItem.updateOrientation(config.orientation, config.hardKeyboardHidden);
            startItem.updateOrientation(config.orientation, config.hardKeyboardHidden);
            for (int i = 0; i < viaCount; i++) {
                viaItems[i].updateOrientation(config.orientation, config.hardKeyboardHidden);
            }
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onComplete(int type) {
        // Every completion type brings this page back on the current stack.
        talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
    }

    /** {@inheritDoc} */
    @Override
    public void onSelect(int index) {
        super.onSelect(index);
        // Same 12-hour SOT window as updateView, but a set train also forces the time to now.
        if (((String[]) sotOption.getValue())[1].equals("1")) {
            DateTimeUtil curTime = (DateTimeUtil) dateItem.getValue();
            DateTimeUtil nowTime = new DateTimeUtil();
            if ((trainName != null)
                    || (curTime.getEpochMinutes() < nowTime.getEpochMinutes())
                    || (curTime.getEpochMinutes() > (nowTime.getEpochMinutes() + 60 * 12))) {
                dateItem.setValue(nowTime);
            }
        }

        // The previous minute timer is cancelled before a new one is scheduled, so this path
        // leaves one callback pending.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        CallbackTask callback = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        refreshTimer.schedule(callback, 60000 - ((new Date()).getTime() % 60000));
    }

    public void setTrainInfo(int trn, int cycle, int uic, String name, LocationItem location,
                             DateTimeUtil startTime, DateTimeUtil endTime) {
        // Enters train mode and persists it under the train keys; the arrival-list keys are
        // removed so loadTrainInfo restores this train. location, startTime and endTime must not
        // be null.
        this.trainTrn = trn;
        this.trainCycle = cycle;
        this.trainUic = uic;
        this.trainName = name;
        this.trainNameText = name;
        this.trainLocation = location;
        this.trainStartTime = startTime;
        this.trainEndTime = endTime;

        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "ConnectionRequest");
        recordStore.putString("trainname", name);
        recordStore.putString("trainend", String.valueOf(endTime.getUtcMillis()));
        recordStore.putString("traintrn", String.valueOf(trn));
        recordStore.putString("traincyc", String.valueOf(cycle));
        recordStore.putString("trainuic", String.valueOf(uic));
        recordStore.putString("trainlocationname", location.getName());
        recordStore.putString("trainlocation", location.serialize());
        recordStore.putString("trainstart", String.valueOf(startTime.getUtcMillis()));
        recordStore.remove("trainprearrival");
        recordStore.remove("amountarrstationskey");

        // Train mode ticks SOT, hides the departure/arrival choice and hides the now control of
        // the date field.
        sotOption.setSelected(true);
        dateItem.setDepartureArrivalVisible(false);
        dateItem.setNowHidden(true);
    }

    public void clearTrainInfo() {
        // Leaves train and arrival-list mode; trainNameText and trainEndTime are kept, so the
        // last-train entry can still be offered.
        trainTrn = -1;
        trainCycle = -1;
        trainUic = -1;
        trainName = null;
        trainLocation = null;
        trainStartTime = null;
        arrivalStations = null;
        sotOption.setSelected(false);
        dateItem.setDepartureArrivalVisible(true);
        dateItem.setNowHidden(false);
        removeMenuItem(startStationsCommand);
    }

    public void loadTrainInfo() {
        // An "amountarrstationskey" entry selects arrival-list mode, otherwise the single-train
        // keys are read.
        RecordStoreCache recordStore = RecordStoreCache.open(talnolorContext, "ConnectionRequest");
        trainName = recordStore.getString("trainname");
        String storedTime = recordStore.getString("trainend");
        if (storedTime != null) {
            long millis = Long.parseLong(storedTime);
            trainEndTime = new DateTimeUtil();
            trainEndTime.setMillis(millis);
        }
        // Arrival mode needs trainprearrival and, for each index i below the count,
        // arrstationname.i, arrstation.i and arrstationlead.i, whose value becomes the station
        // rank. A count of 3 reads indexes 0, 1 and 2.
        if (recordStore.contains("amountarrstationskey")) {
            storedTime = recordStore.getString("trainprearrival");
            long millis = Long.parseLong(storedTime);
            arrivalTime = new DateTimeUtil();
            arrivalTime.setMillis(millis);
            arrivalStations = new LocationItem[Integer
                    .parseInt(recordStore.getString("amountarrstationskey"))];
            for (int i = 0; i < arrivalStations.length; i++) {
                arrivalStations[i] = LocationItem.parse(recordStore.getString("arrstationname." + i),
                        recordStore.getString("arrstation." + i));
                arrivalStations[i].setRank(Integer.parseInt(recordStore.getString("arrstationlead." + i)));
            }
            // Train number fields go back to -1 so buildRequest uses the arrival list.
            trainTrn = -1;
            trainCycle = -1;
            trainUic = -1;
            trainLocation = null;
            trainStartTime = null;
            addMenuItem(startStationsCommand);
        } else {
            // Single-train mode needs traintrn, traincyc and trainuic as integers; a missing
            // trainstart leaves trainStartTime as it was.
            trainTrn = Integer.parseInt(recordStore.getString("traintrn"));
            trainCycle = Integer.parseInt(recordStore.getString("traincyc"));
            trainUic = Integer.parseInt(recordStore.getString("trainuic"));
            trainLocation = LocationItem.parse(recordStore.getString("trainlocationname"),
                    recordStore.getString("trainlocation"));
            storedTime = recordStore.getString("trainstart");
            if (storedTime != null) {
                long millis = Long.parseLong(storedTime);
                trainStartTime = new DateTimeUtil();
                trainStartTime.setMillis(millis);
            }
            arrivalStations = null;
            removeMenuItem(startStationsCommand);
        }
        sotOption.setSelected(true);
        dateItem.setDepartureArrivalVisible(false);
        dateItem.setNowHidden(true);
    }

    private String getVerbSummaryText() {
        // One line per arrival station in the form "name (rank)", for example "X (2)" plus a
        // newline; without an arrival list the result is an empty string.
        StringBuffer summary = new StringBuffer();
        if (arrivalStations != null) {
            for (int i = 0; i < arrivalStations.length; i++) {
                LocationItem location = arrivalStations[i];
                summary.append(location.getName() + " (" + location.getRank() + ")\n");
            }
        }
        return summary.toString();
    }

    private void setTimeToNow() {
        // Moves only the date field to now; departureTime and the stored time stay until
        // setDepartureTime runs.
        DateTimeUtil now = new DateTimeUtil();
        dateItem.setValue(now);
    }

    private void compactViaItems() {
        // Moves filled visible via fields down over empty ones in order: with three slots [empty,
        // A, B] becomes [A, B, empty]. lastFilled is the next free slot; a value the registry
        // resolves is written back as the station, other text as plain text.
        int lastFilled = 0;
        for (int i = 0; i < viaCount; i++) {
            if (viaItems[i].isVisible() && ((String) viaItems[i].getValue() != null)
                    && (((String) viaItems[i].getValue()).length() != 0)) {
                if (i != lastFilled) {
                    String str = (String) viaItems[i].getValue();
                    viaItems[i].setValue((Object) null);
                    if (StationRegistry.getStation(talnolorContext, str) != null) {
                        viaItems[lastFilled].setValue(StationRegistry.getStation(talnolorContext, str));
                        lastFilled++;
                    } else {
                        viaItems[lastFilled].setValue(str);
                        lastFilled++;
                    }
                } else {
                    lastFilled++;
                }
            }
        }
    }

    private void openResults(JourneyRequest jour) {
        // The via fields are packed after the request was built, so this changes only the form,
        // not the request being searched.
        compactViaItems();
        ConnectionSearchTask.searchJourney(talnolorContext, jour, this);
    }
}
