/*
 * Builds a page that lists the stops of one section of a connection, with an info block, legend
 * entries, buttons that expand and collapse the stop list, a map button and a
 * search-from-this-train button. onAction and run decide what to load: buildTrainInfoRequest
 * creates the URL, and XmlStreamParser feeds the response back through onOpen, onJson and onClose.
 * Each "St" element goes through parseStopInfo and createStopRow into the parallel vectors
 * stopRows and stopCoordinates. rebuildItems then turns the stored state into page items.
 * selectedIndex, stopEvaId, stopSeqNo and firstTimeMinutes are shared between request building and
 * parsing, and pendingAction must be set before run is triggered.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class TrainStopsScreen extends ResponsePage implements ActionListener, IntSelectListener, IntCompleteListener, StationListener, JsonStreamListener, Runnable {
    /**
     * Completion codes handled in onComplete; 0 is also the code passed when creating this page's
     * message dialogs, and 0x2 is used for dialogs raised while loading stopovers.
     */
    private final int kindStop = 0;
    private final int kindTrack = 1;

    private BaseScreenFragment navigator;
    /**
     * The connection whose section at selectedIndex is shown. Most lookups below index into it
     * with selectedIndex.
     */
    private Connection journeyData;
    /**
     * Board context of the request this connection came from. It may be null, and every use checks
     * that before calling getCurrent, except in the TripSummary branch of buildTrainInfoRequest.
     */
    private ConnectionList stopContext;
    /**
     * Page to return to after a loading error with code 0x2; parseStopovers sets it from its
     * source argument.
     */
    private BaseScreenFragment returnScreen;
    private String errorCode;

    /**
     * PageItem rows (IconTextLineItem) built by createStopRow, one per parsed stop. The value of
     * each row is the Vector described in createStopRow.
     */
    private Vector stopRows;
    /**
     * Parallel to stopRows: one int[2] of x and y per stop, or null when the stop had no parseable
     * coordinates, so that indices stay aligned.
     */
    public Vector stopCoordinates;
    /**
     * Stop id of the selected section's stop, used both as a request parameter and to recognise
     * the current stop while parsing.
     */
    private int stopEvaId;
    private int stopSeqNo;
    private AbortableProgressDialog loadingTask;
    /**
     * What run does next: 1 loads and expands the stops, 2 loads them for the map, 3 searches from
     * this train. Set just before a progress dialog is pushed.
     */
    private int pendingAction;
    /**
     * Index of the shown section inside journeyData. It is not a list position on the page.
     */
    private int selectedIndex;

    private String irregularServiceText;
    private String regularServiceText;
    private String serviceTextTag;
    String lastRequestKey;

    /**
     * HHMM value of the first time parsed by this page. Later times that are smaller count as the
     * next day; -1 until the first time is seen.
     */
    private int firstTimeMinutes;
    /**
     * One-based position in stopRows of the row recognised as the current stop, or -1 when none
     * has been found.
     */
    private int currentStopRow;
    /**
     * Zero-based index passed to setCachedStop; -1 means not set yet, so the first match is taken.
     */
    private int cachedStopIndex;
    /**
     * Timer that fires a CallbackTask at the next full minute. It is recreated in showScreen and
     * onSelect and cancelled in onLeave.
     */
    private Timer refreshTimer;
    /**
     * Cached info block (title row plus link rows). Built once in rebuildItems while null and
     * reused on every later rebuild.
     */
    private PageItem[] infoItems;
    private PageItem[] headerItems;
    /**
     * True while the intermediate stops are expanded. It switches both the menu button and whether
     * stop rows are listed.
     */
    private boolean stopoverActive;
    /**
     * Set in the constructor from whether the page list had a selection when it was built.
     */
    private boolean hasCurrentStop;
    /**
     * Start mode: the title comes from the train label, the info HTML and the attribute table are
     * skipped, and product filters are not sent.
     */
    private boolean fromStartMode;
    private boolean allowEmptyResult; // Falls die Daten nicht geladen werden können, muss die View nicht abgebrochen werden

    /**
     * Controls the map and search buttons; preview mode turns it off.
     */
    private boolean mapEnabled;
    private String extraInfoHtml;

    /**
     * trainNumber, cycleNumber and puicCode come from a "JHandle" element. fetchTrainInfo treats a
     * trainNumber still at -1 after parsing as a failure.
     */
    private int trainNumber;
    private int cycleNumber;
    private int puicCode;
    /**
     * Timetable validity from the "ResC" element; only year, month and day are set.
     */
    private DateTimeUtil timeTableBegin;
    private DateTimeUtil timeTableEnd;
    private String serviceBitsValue;
    /**
     * Regular and irregular service text combined by onClose, or null when both are empty.
     */
    private String serviceSummary;
    /**
     * Taken from the "Journey" element's approxDelay attribute. It is passed on as the
     * realtimeInfo argument of createStopRow.
     */
    private boolean approxDelay;
    /**
     * trainHeadings and trainSides are the texts and format codes of the single header item. Slot
     * 1 of trainHeadings is cleared in several places.
     */
    private String[] trainHeadings;
    private String[] trainSides;

    private static String[] headerRowsWithTrack = {"  " + StringUtils.longestOf(new String[]{TalnolorTexts.getText("OV_HEAD_AB"), TalnolorTexts.getText("OV_HEAD_AN")}),
            " R00:00", "BR+00", "  ", "  "};
    /**
     * Format used in place of spacerRow when a stop's arrival or departure is cancelled. The third
     * cell shows the cancel text.
     */
    private static String[] cancelHeaderRows = {"  " + TalnolorTexts.getText("OV_HEAD_AB"), " R00:00", "  " + TalnolorTexts.getText("RT_CANCEL_STOP"), "  ", "  "};
    private static String[] spacerRow = {"  "};

    /**
     * Menu buttons that expand (arrivalButton) or collapse (departureButton) the stop list.
     * rebuildItems shows only one of them at a time.
     */
    public final ActionItem arrivalButton = new ActionItem(TalnolorTexts.getText("TRAIN_EIN"), ActionItem.ACTION_DOWN, 5);
    private final ActionItem departureButton = new ActionItem(TalnolorTexts.getText("TRAIN_AUS"), ActionItem.ACTION_DOWN, 5);

    /**
     * Every field is set to a neutral value first, and the arguments are stored after the button
     * bitmaps are requested. Nothing is loaded here; loading starts from onAction.
     */
    public TrainStopsScreen(TalnolorContext haf, Connection journeyData, ConnectionList stopContext, BaseScreenFragment navigator) {
        super(haf);

        pendingAction = 0;
        this.journeyData = null;
        this.stopContext = null;
        this.returnScreen = null;
        stopRows = null;
        stopCoordinates = null;
        stopEvaId = 0;
        stopSeqNo = 0;
        selectedIndex = 0;
        fromStartMode = false;
        trainHeadings = new String[]{TalnolorTexts.getText("TRAIN_INFO"), ""};
        trainSides = new String[]{"BL", "BR"};
        errorCode = null;

        firstTimeMinutes = -1;
        currentStopRow = -1;
        cachedStopIndex = -1;
        refreshTimer = null;
        stopoverActive = false;
        extraInfoHtml = null;

        infoItems = null;

        allowEmptyResult = false;

        mapEnabled = true;
        trainNumber = -1;
        cycleNumber = -1;
        puicCode = -1;
        timeTableBegin = null;
        timeTableEnd = null;
        serviceBitsValue = null;
        serviceSummary = null;
        approxDelay = false;

        // Loads the expand and collapse icons into the two menu buttons.
        TalnolorUtils.executeRequest(arrivalButton, new BitmapLoader(talnolorContext, "haf_options", "EXPAND"));
        TalnolorUtils.executeRequest(departureButton, new BitmapLoader(talnolorContext, "haf_options", "COLLAPSE"));

        this.journeyData = journeyData;
        this.stopContext = stopContext;
        this.navigator = navigator;

        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);

        // The page is not interactive and has no default header; headerItems below is the header.
        interactive = false;
        headerEnabled = false;

        // header
        headerItems = new PageItem[1];
        headerItems[0] = new PageItem(talnolorContext, new BitmapLoader[]{TalnolorApp.instance}, trainHeadings, trainSides);
        headerItems[0].setBackground(ButtonMode.HEADER);
        trainHeadings[1] = "";

        // The page's list selection at construction time decides hasCurrentStop; a negative index
        // means no selection.
        int pos = getSelectedIndex();
        if (-1 >= pos) {
            hasCurrentStop = false;
            trainHeadings[1] = "";
        } else {
            hasCurrentStop = true;
        }

        setItems(headerItems);

        // bei Vorschau noch mal zurück
        if (talnolorContext.getConfig().isPreviewMode()) {
            clearMenuItems();
            addMenuItem(backCommand);
            getNavigator().register(this); // Beim SimpleNavigator muss sich die Seite anmelden
            mapEnabled = false;
        }
    }

    /**
     * Rebuilds the whole row list from the stored state and shows it at the previous list
     * position. Order on screen: info block, separator, optional offline marker, legend entries
     * for the selected station, expand or collapse button, stop rows, map and search buttons, and
     * the runs list. Synchronized on the page, so two callers cannot build the list at the same
     * time.
     */
    private synchronized void rebuildItems() {
        // The menu offers collapse only while stops are expanded, present for this section and not
        // in start mode; otherwise it offers expand.
        if (!talnolorContext.getConfig().isSimpleMode() && talnolorContext.getConfig().hasP2wOrTalnolorServer()) {
            if (stopoverActive && journeyData.hasStops(selectedIndex) && !fromStartMode) {
                removeMenuItem(arrivalButton);
                addMenuItem(departureButton);
            } else {
                removeMenuItem(departureButton);
                addMenuItem(arrivalButton);
            }
        }

        // Reloads stopRows and stopCoordinates from the stops already stored in the connection, so
        // rows built earlier by applyStops are reused.
        if ((talnolorContext.getConfig().hasP2wOrTalnolorServer()) && stopoverActive && (journeyData.hasStops(selectedIndex)) && !fromStartMode) {
            stopRows = journeyData.getStops(selectedIndex);
            stopCoordinates = journeyData.getStopCoordinates(selectedIndex);
        }

        // The list position is read before the list is replaced, and showItemsAt restores it at
        // the end.
        int currentPosition = getSelectedIndex();
        Vector rows = new Vector();
        DateTimeUtil now = new DateTimeUtil();

        int i;

        if (hasCurrentStop) {
            trainHeadings[1] = "";
        }

        StringBuffer sb = new StringBuffer();

        // Built only on the first call because infoItems is cached. Later changes to extraInfoHtml
        // or the connection do not reach the info block.
        if (infoItems == null) {
            String title = null;

            if (fromStartMode) {
                title = journeyData.getTrainLabel(selectedIndex, 0);
            } else {
                String departureName = journeyData.getDepartureName(selectedIndex);
                title = journeyData.getStationName(selectedIndex);
                String subName = journeyData.getSubName(selectedIndex);

                if (subName != null) {
                    title = title + " / " + subName;
                }

                sb.setLength(0);

                // The "---" name means none; the alternative name is used instead. FROM or TO
                // depends on whether the board context is an arrival board.
                if (!departureName.equals("---")) {
                    sb.append(((stopContext != null && !stopContext.getCurrent().isDeparture()) ? TalnolorTexts.getText("FROM") : TalnolorTexts.getText("TO")) + " " + departureName).append("<br><br>");
                } else {
                    if (!journeyData.getAltName(selectedIndex).equals("---")) {
                        sb.append(((stopContext != null && !stopContext.getCurrent().isDeparture()) ? TalnolorTexts.getText("FROM") : TalnolorTexts.getText("TO")) + " " + journeyData.getAltName(selectedIndex)).append("<br><br>");
                    }
                }

                // The cancel note is added only when the connection's cancel state is -2 and the
                // cancelled section is the one shown.
                if (journeyData.getCancelState() == -2) {
                    if (journeyData.getCancelledIndex() == selectedIndex) {
                        sb.append("<br>").append(TalnolorTexts.getText("RT_CANCEL")).append("<br><br>");
                    }
                }
            }

            if (extraInfoHtml != null) {
                sb.append(extraInfoHtml);
            }

            String operatorName = journeyData.getOperatorName(selectedIndex);

            // Shown only when the SHOW_OPERATOR config value is "1".
            if (operatorName != null && "1".equals(talnolorContext.getConfig().getValue("SHOW_OPERATOR"))) {
                StringBuffer str = new StringBuffer(operatorName);

                // Deletes one character from each double space until none is left, which collapses
                // runs of spaces. Example: "A   B" becomes "A B".
                while (true) {
                    int len = str.toString().indexOf("  ");

                    if (len == -1) {
                        break;
                    }

                    str.deleteCharAt(len);
                }

                sb.append(str.toString().trim()).append("<br><br>");
            }

            if (!fromStartMode) {
                // Each attribute becomes one table row: its first two characters are the code or
                // icon key, and the text starts at index 4.
                int attrCount = journeyData.getAttributeCount(selectedIndex);

                String tbl = "";
                // Converts bitmap pixels to HTML size units. Example: density 2 and a 96-pixel
                // icon give width 48.
                float scale = 1f / talnolorContext.getApp().getResources().getDisplayMetrics().density;

                for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
                    String attr = journeyData.getAttributeValue(selectedIndex, attrIndex);

                    // With USE_ATTR_ICONS set to "1", the icon is embedded as a base64 PNG data
                    // URI. Otherwise the two-character code is printed.
                    if (talnolorContext.getConfig().hasKey("USE_ATTR_ICONS") && talnolorContext.getConfig().getValue("USE_ATTR_ICONS").equals("1")) {
                        try {
                            BitmapLoader icon;
                            try {
                                // Falls back to the UNKNOWN icon if the key or the bitmap cannot
                                // be loaded.
                                icon = new BitmapLoader(talnolorContext, "haf_attrib", attr.substring(0, 2));
                            } catch (Exception ex) {
                                icon = new BitmapLoader(talnolorContext, "haf_attrib", "UNKNOWN");
                            }

                            // HTML aufbauen
                            Bitmap bitmap = icon.getBitmap();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] buf = new byte[bos.size()];
                            buf = bos.toByteArray();
                            bos.close();

                            tbl += "<tr><td valign=\"top\"><img src=\"data:image/png;base64," + StringUtils.encodeBase64(buf) + "\" width=\"" + (int) (bitmap.getWidth() * scale) + "\" height=\"" +
                                    (int) (bitmap.getHeight() * scale) + "\"/></td><td valign=\"top\">-</td><td valign=\"top\">" + attr.substring(4) + "</td></tr>";
                        } catch (IOException e) {
                            // If writing the PNG fails, the row keeps an empty icon cell so the
                            // columns still line up.
                            tbl += "<tr><td valign=\"top\">&nbsp;</td><td valign=\"top\">-</td><td valign=\"top\">" + attr.substring(4) + "</td></tr>";
                        }
                    } else {
                        tbl += "<tr><td valign=\"top\">" + attr.substring(0, 2) + "</td><td valign=\"top\">-</td><td valign=\"top\">" + attr.substring(4) + "</td></tr>";
                    }
                }

                sb.append("<table>" + tbl + "</table>");
            }

            BitmapLoader[] icons = null;

            // A missing train icon leaves icons null, and the title item is created without an
            // icon.
            try {
                icons = new BitmapLoader[]{StringUtils.getTrainIcon(talnolorContext, journeyData, selectedIndex)};
            } catch (Exception e) {
            }

            // The collected HTML is split into page items that follow the title item in infoItems.
            Vector moreItems = MessageDialog.createLinks(talnolorContext, sb.toString());
            infoItems = new PageItem[1 + moreItems.size()];

            infoItems[0] = new PageItem(talnolorContext, icons,
                    new String[]{title}, new String[]{"BL"});
            infoItems[0].setTag("info");

            for (i = 0; i < moreItems.size(); i++) {
                infoItems[i + 1] = (PageItem) moreItems.elementAt(i);
            }
        }

        if (infoItems != null) {
            // Styles are given by position: a single item gets TA_INFOBOX, otherwise first, last
            // and middle items get TOP, LAST and MEMBER.
            for (i = 0; i < infoItems.length; i++) {
                if (infoItems.length == 1) {
                    infoItems[i].setStyle("TA_INFOBOX");
                } else if (i == 0) {
                    infoItems[i].setStyle("TA_INFOBOX_TOP");
                } else if (i == infoItems.length - 1) {
                    infoItems[i].setStyle("TA_INFOBOX_LAST");
                } else {
                    infoItems[i].setStyle("TA_INFOBOX_MEMBER");
                }

                rows.addElement(infoItems[i]);
            }

            // Separator tagged "no select", like every other non-interactive row built here.
            PageItem spacer = new PageItem(talnolorContext, "");
            spacer.setTag("no select");
            spacer.setStyle("TA_SEPARATOR");
            rows.addElement(spacer);
        }

        if ((stopContext != null) && stopContext.isOffline()) {
            PageItem offlineInfo = new PageItem(talnolorContext, "- " + TalnolorTexts.getText("OFFLINE") + " -");
            offlineInfo.setBold(true);
            offlineInfo.setFormats(new String[]{" L"});
            offlineInfo.setTag("no select");
            offlineInfo.setStyle("TA_SEPARATOR");
            rows.addElement(offlineInfo);
        }

        String currentStationName;
        // Walks a chain of entries through getNextStop, starting from getNextStop(0) and stopping
        // when it returns 0. Only entries whose referenced station matches the shown station are
        // listed.
        int stopIndex = journeyData.getNextStop(0);
        currentStationName = journeyData.getStationName(selectedIndex);

        while (stopIndex != 0) {
            if (currentStationName.equals(journeyData.getStationName(journeyData.getRefIndex(stopIndex)))) {
                BitmapLoader iconLoader;

                try {
                    iconLoader = new BitmapLoader(talnolorContext, "haf_rt", journeyData.getIconKey(stopIndex));
                } catch (Exception e) {
                    iconLoader = new BitmapLoader(talnolorContext, "haf_rt", "UNKNOWN");
                }

                String legendText = journeyData.getLegendText(stopIndex);
                String legendNote = journeyData.getLegendNote(stopIndex);

                // Entries with empty legend text add nothing. Otherwise the icon row comes first,
                // then the note and links as separate rows.
                if (legendText.length() != 0) {
                    PageItem legendItem = new PageItem(talnolorContext, iconLoader, legendText);
                    legendItem.setLevel(1);
                    legendItem.setTag("no select");
                    legendItem.setStyle("FAV_LEGEND");
                    rows.addElement(legendItem);

                    sb.setLength(0);

                    if (!legendNote.equals("---")) {
                        sb.append(legendNote.trim());
                    }

                    String[][] legendLinks = journeyData.getLinks(stopIndex);

                    if (legendLinks != null) {
                        sb.append("<br><br>");

                        for (int linkIndex = 0; linkIndex < legendLinks.length; linkIndex++) {
                            String title = legendLinks[linkIndex][0];
                            String url = legendLinks[linkIndex][1];
                            sb.append("<a href=\"").append(url).append("\">");

                            // A link with no title shows its URL as the text.
                            if ((title == null) || (title.length() == 0)) {
                                title = url;
                            }

                            sb.append(title).append("</a><br>");
                        }
                    }

                    Vector legendLines = MessageDialog.createLinks(talnolorContext, sb.toString());

                    for (int lineIndex = 0; lineIndex < legendLines.size(); lineIndex++) {
                        PageItem item = (PageItem) legendLines.elementAt(lineIndex);
                        item.setStyle("FAV_LEGEND");
                        rows.addElement(item);
                    }
                }
            }

            stopIndex = journeyData.getNextStop(stopIndex);
        }

        if (!talnolorContext.getConfig().isSimpleMode()) {
            if (talnolorContext.getConfig().hasP2wOrTalnolorServer()) {
                PageItem preferenceItem;

                // The in-list button mirrors the menu button: "aus" collapses and "ein" expands.
                // Both are routed through okCommand in onAction.
                if (stopoverActive && (journeyData.hasStops(selectedIndex))) {
                    preferenceItem = new PageItem(talnolorContext, TalnolorTexts.getText("TRAIN_AUS"));
                    preferenceItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "STOPS_ON"));
                    preferenceItem.setTag("aus");
                } else {
                    preferenceItem = new PageItem(talnolorContext, TalnolorTexts.getText("TRAIN_EIN"));
                    preferenceItem.setIcon(new BitmapLoader(talnolorContext, "haf_buttons", "STOPS_OFF"));
                    preferenceItem.setTag("ein");
                }

                preferenceItem.setCommand(okCommand);
                preferenceItem.setStyle("TA_BUTTON_TYPE1");
                rows.addElement(preferenceItem);
            }
        }

        // Line colour of the section, passed with each stop icon.
        int color = StringUtils.getLineColor(talnolorContext, journeyData, selectedIndex) - 16777216;
        boolean delayed = false;

        // Stops only when expanded. After the loop, i holds the number of stop rows shown (0 when
        // collapsed); the map and search items below store that number as their value.
        for (i = 0; stopoverActive && stopRows != null && i < stopRows.size(); i++) {
            PageItem item = (IconTextLineItem) stopRows.elementAt(i);

            // Element 2 of a row's value is its departure time, or its arrival time if it has
            // none. Once the first row later than now is seen, that row and every row after it use
            // the plain icons, and earlier rows use the *_TRAIN variants.
            if (!delayed && ((Vector) item.getValue()).elementAt(2) != null && ((DateTimeUtil) ((Vector) item.getValue()).elementAt(2)).getEpochMinutes() > now.getEpochMinutes()) {
                delayed = true;
            }

            // The first row gets the start icon and loses its left text 0; the last row gets the
            // target icon and loses left text 1. Left texts 0 and 1 are the arrival and departure
            // times set in createStopRow.
            if (i == 0) {
                item.setStyle("TA_GROUP_DETAIL_TOP");
                ((IconTextLineItem) item).setIcon(delayed ? R.haf_perl.START : R.haf_perl.START_TRAIN, color);
                String leftText[] = ((IconTextLineItem) item).getLeftTexts();
                leftText[0] = "";
                ((IconTextLineItem) item).setLeftTexts(leftText);
            } else if (i == (stopRows.size() - 1)) {
                item.setStyle("TA_GROUP_DETAIL_LAST");
                ((IconTextLineItem) item).setIcon(delayed ? R.haf_perl.TARGET : R.haf_perl.TARGET_TRAIN, color);
                String leftText[] = ((IconTextLineItem) item).getLeftTexts();
                leftText[1] = "";
                ((IconTextLineItem) item).setLeftTexts(leftText);
            } else {
                item.setStyle("TA_GROUP_DETAIL_MEMBER_ODD");
                // A middle stop whose departure is not yet past and whose arrival (element 6) has
                // already passed gets the STOP_REACHED icon. Example: arrival 10:02, departure
                // 10:04, now 10:03.
                if (((Vector) item.getValue()).elementAt(2) != null && ((Vector) item.getValue()).elementAt(6) != null
                        && (((DateTimeUtil) ((Vector) item.getValue()).elementAt(2)).getEpochMinutes() >= now.getEpochMinutes())
                        && (((DateTimeUtil) ((Vector) item.getValue()).elementAt(6)).getEpochMinutes() <= now.getEpochMinutes())) {
                    ((IconTextLineItem) item).setIcon(R.haf_perl.STOP_REACHED, color);
                } else {
                    ((IconTextLineItem) item).setIcon(delayed ? R.haf_perl.STOP : R.haf_perl.STOP_TRAIN, color);
                }
            }

            // In preview mode the stop rows cannot be selected.
            if (talnolorContext.getConfig().isPreviewMode()) {
                item.setTag("no select");
            }

            rows.addElement(item);
        }

        if (mapEnabled && talnolorContext.getConfig().hasP2wOrTalnolorServer()) {
            // Karte
            PageItem mapItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "MAP"), TalnolorTexts.getText("DET_SHOW_MAP"));
            mapItem.setTag("showmap");
            mapItem.setValue(new Integer(i));
            mapItem.setStyle("TA_BUTTON_TYPE2");
            rows.addElement(mapItem);

            // The search-from-this-train button needs the URL_TALNOLOR_KEY_CTX config key.
            if (talnolorContext.getConfig().hasKey("URL_TALNOLOR_KEY_CTX")) {
                // Suche ab diesem Zug
                PageItem searchStartItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "LASTTRAIN"), TalnolorTexts.getText("SOT_SEARCH_FROM_THIS_TRAIN"));
                searchStartItem.setTag("sot");
                searchStartItem.setValue(new Integer(i));
                searchStartItem.setStyle("TA_BUTTON_TYPE2");
                rows.addElement(searchStartItem);
            }
        }

        // Lists each run name of the connection under a CAP_RUNS header; all these rows are not
        // selectable.
        if (journeyData.getRunCount() > 0) {
            PageItem runsHeader = new PageItem(talnolorContext, TalnolorTexts.getText("CAP_RUNS"));

            runsHeader.setTag("no select");
            runsHeader.setStyle("TA_SEPARATOR");
            rows.addElement(runsHeader);

            for (i = 0; i < journeyData.getRunCount(); i++) {
                PageItem lineItem = new PageItem(talnolorContext, journeyData.getRunName(i));

                lineItem.setFormats(new String[]{" L"});
                lineItem.setTag("no select");
                lineItem.setStyle("TA_SEPARATOR");
                rows.addElement(lineItem);
            }
        }

        // jetzt alles umwandeln und anzeigen
        PageItem[] itemArray = new PageItem[rows.size()];

        rows.copyInto(itemArray);

        showItemsAt(itemArray, currentPosition);
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment source) {
        PageItem targetItem = null;

        targetItem = getSelectedItem();

        if ((item == backCommand) || ((item == okCommand) && (targetItem.getTag() != null) && (targetItem.getTag().equals("info")))) {
            // Leaves this page and shows the navigator; 9 is the mode value used for every return
            // to navigator in this class.
            talnolorContext.getApp().pushPageOnCurrentStack(navigator, this, 9);
        } else if (item == okCommand) {
            // Rows that MessageDialog treats as links are left to it; only the other rows are
            // handled here.
            if (!MessageDialog.isLinkable(targetItem)) {

                if ((targetItem.getTag() != null) && targetItem.getTag().equals("ein")) {
                    onAction(arrivalButton, source);
                } else if ((targetItem.getTag() != null) && targetItem.getTag().equals("aus")) {
                    onAction(departureButton, source);
                } else if ((targetItem.getTag() != null) && targetItem.getTag().startsWith("him")) {
                    talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), targetItem.getText(), this, 0));
                } else if ((targetItem.getTag() != null) && targetItem.getTag().startsWith("track")) {
                    String stopName = (String) ((Vector) targetItem.getValue()).elementAt(0);
                    int stopId = ((Integer) ((Vector) targetItem.getValue()).elementAt(1)).intValue();
                    ((Integer) ((Vector) targetItem.getValue()).elementAt(4)).intValue();
                    ((Integer) ((Vector) targetItem.getValue()).elementAt(5)).intValue();
                    LocationItem loc = StationRegistry.getStation(talnolorContext, stopName);
                    // A station not in the registry gets a new LocationItem of type 1 built from
                    // the name.
                    if (loc == null) {
                        loc = new LocationItem(stopName);
                        loc.setType(1);
                    }
                    StationActionsScreen page = new StationActionsScreen(talnolorContext, loc, targetItem.getText(), stopId, this);
                    talnolorContext.getApp().pushPageOnCurrentStack(page, this, 7);
                } else if ((targetItem.getTag() != null) && targetItem.getTag().equals("showmap")) {

                    // pendingAction is set before the dialog is pushed because run reads it to
                    // choose the map branch.
                    loadingTask = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("FOOTP_LOAD"), this, this, 0);
                    pendingAction = 2;
                    talnolorContext.getApp().pushDialog(loadingTask);
                } else if ((targetItem.getTag() != null) && targetItem.getTag().equals("sot")) {

                    loadingTask = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("SOT_LOAD"), this, this, 0);
                    pendingAction = 3;
                    talnolorContext.getApp().pushDialog(loadingTask);
                } else {
                    talnolorContext.getApp().pushPageOnCurrentStack(navigator, this, 9);
                }
            }
        } else if ((item == arrivalButton) && (journeyData != null)) {
            // Set before any branch, so a progress dialog pushed below leads run into the expand
            // branch.
            pendingAction = 1;
            // A TrainJourneyData loads its own stops when they are missing. By operator precedence
            // it always takes the local path, while other connections need stops already present
            // and not start mode.
            boolean withdata = journeyData instanceof TrainJourneyData;

            if (withdata && (!journeyData.hasStops(selectedIndex))) {
                ((TrainJourneyData) journeyData).load(talnolorContext);
            }
            if (withdata || (journeyData.hasStops(selectedIndex)) && (!fromStartMode)) {
                // Wir haben die Stops schon im Zug bzw. in der Journey
                stopoverActive = true;

                // If another page is on top, this page is pushed with mode 7, which shows it
                // again; otherwise the rows are rebuilt in place.
                if (talnolorContext.getApp().getTopPage() != this) {
                    talnolorContext.getApp().pushPageOnCurrentStack(this, navigator, 7);
                } else {
                    rebuildItems();
                }
            } else {
                // noch keine Stops
                loadingTask = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("CMD_STOPOVER_EIN"), this, this, 0);
                talnolorContext.getApp().pushDialog(loadingTask);
            }
        } else if (item == departureButton) {
            // Collapsing needs no loading; the stop rows stay in memory and only stopoverActive
            // hides them.
            stopoverActive = false;

            rebuildItems();
        }
    }

    @Override
    public void run() {
        if (pendingAction == 3) {
            // fetchTrainInfo returns false only when a train number was parsed. On any failure it
            // has already reported the problem, so nothing more is done here.
            if (!fetchTrainInfo(this, loadingTask.getRequest(), selectedIndex)) {
                DateTimeUtil arrivalTime;
                DateTimeUtil departureTime;
                LocationItem dep;

                // JourneyDetails supplies the start location and times directly. Other connections
                // take them from the first and last stop rows, and load those first if needed.
                if (journeyData instanceof JourneyDetails) {
                    int[] coordinates = journeyData.getCoordinates(selectedIndex);
                    dep = new LocationItem(journeyData.getStopId(selectedIndex), journeyData.getStopEvaId(selectedIndex), coordinates[0], coordinates[1]);
                    arrivalTime = DateTimeUtil.fromDaysAndHhmm(journeyData.getDay(), journeyData.getDepartureCode(selectedIndex));
                    departureTime = DateTimeUtil.fromDaysAndHhmm(journeyData.getDay(), journeyData.getArrivalCode(selectedIndex));
                } else {
                    if (stopRows == null) {
                        stopRows = loadStopovers(this, loadingTask.getRequest(), selectedIndex);
                    }

                    // Loading failed and has already been reported; the connection is reset so
                    // nothing half-loaded remains.
                    if (stopRows == null) {
                        journeyData.reset();
                        return;
                    }

                    // Uses the coordinates of the first stop. An empty list or a stop without
                    // coordinates gives null and the error dialog.
                    int[] coordinates = (stopRows.isEmpty() || stopCoordinates.isEmpty()) ? null : (int[]) stopCoordinates.firstElement();
                    if (coordinates == null) {
                        talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                                TalnolorTexts.getText("STOPOVER_ERR"), this, 0));

                        return;
                    }

                    // Start time is element 2 of the first row's value (its departure time) and
                    // end time is element 6 of the last row's value (its arrival time).
                    Vector stopRow = (Vector) (((PageItem) stopRows.firstElement()).getValue());
                    String station = (String) stopRow.elementAt(0);
                    Integer stopId = (Integer) stopRow.elementAt(1);
                    dep = new LocationItem(station, stopId.intValue(), coordinates[0], coordinates[1]);
                    arrivalTime = (DateTimeUtil) stopRow.elementAt(2);
                    stopRow = (Vector) (((PageItem) stopRows.lastElement()).getValue());
                    departureTime = (DateTimeUtil) stopRow.elementAt(6);
                }

                String trainName = journeyData.getTrainText(selectedIndex);
                if (fromStartMode) {
                    trainName = journeyData.getTrainLabel(selectedIndex, 0);
                }

                ConnectionRequestForm crs = new ConnectionRequestForm(talnolorContext);
                // Passes the ids parsed from the "JHandle" element together with the train name
                // and times to a new connection request form.
                crs.setTrainInfo(trainNumber, cycleNumber, puicCode, trainName, dep, arrivalTime, departureTime);
                talnolorContext.getApp().pushPage(crs, null, "connection", 12);
            }
        } else if ((pendingAction == 1) || (pendingAction == 2)) {
            // Actions 1 and 2 both start by reloading the stops from the server.
            stopRows = loadStopovers(this, loadingTask.getRequest(), selectedIndex);

            if (stopRows == null) {
                journeyData.reset();
            } else {
                // An "Err" element in the response makes the whole load count as failed even
                // though rows were parsed.
                if (errorCode != null) {
                    stopRows = null;
                    journeyData.reset();
                    talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                            TalnolorTexts.getText("STOPOVER_ERR"), this, 0));
                    return;
                }


                if (pendingAction == 1) {
                    stopoverActive = true;
                }

                // In start mode the stops are not written back into the connection.
                if (!fromStartMode) {
                    journeyData.applyStops(stopRows, stopCoordinates, selectedIndex);
                }

                if (pendingAction == 1) {
                    rebuildItems();
                    talnolorContext.getApp().pushPageOnCurrentStack(this, navigator, 7);
                } else {  // Karte
                    // The map uses the coordinates now stored in the connection. The first stop
                    // must have coordinates or an error is shown.
                    Vector coordinates = journeyData.getStopCoordinates(selectedIndex);

                    if (coordinates != null) {
                        String stopId = journeyData.getStopId(selectedIndex);
                        int[] startCoordinates = (int[]) (coordinates.elementAt(0));

                        if (startCoordinates == null) {
                            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                                    TalnolorTexts.getText("STOPOVER_ERR"), this, 0));

                            return;
                        }

                        new LocationItem(stopId, startCoordinates[0], startCoordinates[1]);
                        GuidancePreviewPage transpPage = new GuidancePreviewPage(talnolorContext, this);

                        transpPage.addRouteSection(stopContext, journeyData, loadingTask.getRequest(), selectedIndex, true, false);
                        talnolorContext.getApp().pushPageOnCurrentStack(transpPage, this, 7);
                    } else {
                        System.out.println("Talnolor Log No data known");
                        talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("STOPOVER_ERR"), this, 0));
                    }
                }
            }
        }
    }

    /**
     * Loads the stops of section selectedIndex from the server; same results as parseStopovers
     * without preloaded content or a cache table.
     */
    public Vector loadStopovers(BaseScreenFragment source, TalnolorHttpClient task, int selectedIndex) {
        return parseStopovers(source, task, selectedIndex, null, null);
    }

    /**
     * Fills stopRows and stopCoordinates for section index and returns stopRows. content, when
     * given, is parsed instead of making a request, and results, when given, receives the fetched
     * bytes keyed by the index as a string. Returns null, after a dialog, on request errors, an
     * update request or an empty result; an empty Vector only when allowEmptyResult is set and
     * parsing throws.
     */
    public Vector parseStopovers(BaseScreenFragment source, TalnolorHttpClient task, int index, byte[] content, Hashtable results) {

        // Without a P2W or Talnolor server there is nothing to load and the result is null.
        if (!talnolorContext.getConfig().hasP2wOrTalnolorServer()) {
            return null;
        }

        // Clears the previous result and records the section and the page to return to. onComplete
        // uses returnScreen for code 0x2.
        stopRows = null;
        stopCoordinates = null;
        selectedIndex = index;
        returnScreen = source;

        if (content == null) {
            // buildTrainInfoRequest also sets stopEvaId and stopSeqNo on its board-request path.
            // With preloaded content they are set in the else branch below instead, because
            // parseStopInfo needs them.
            UrlBuilder url = buildTrainInfoRequest(index);
            try {
                content = task.execute(UrlBuilder.applyLanguage(talnolorContext, url.toUrl()), null, null, url.isSecure());
                if (results != null) {
                    // Key example: index 3 is stored under "3".
                    results.put(index + "", content);
                }
            } catch (RequestException e) {
                // A cancelled request ends silently; other request errors show a dialog with code
                // 0x2.
                if (task.isCancelled()) {
                    return null;
                }

                talnolorContext.getApp().pushDialog(e.createErrorDialog(talnolorContext, this, 0x2));
                return null;
            }
        } else {
            stopEvaId = journeyData.getStopEvaId(index);
            stopSeqNo = journeyData.getStopSeq(index);
        }

        // Parsing calls onOpen, then onJson for each element, then onClose on this page, which
        // fills the fresh vectors created next.
        XmlStreamParser xmlParseEngine = new XmlStreamParser(this);

        // The result should be filed in here
        stopRows = new Vector();
        stopCoordinates = new Vector();
        errorCode = null;

        try {
            xmlParseEngine.parse(content);
        } catch (Exception e) {
            if (task.isCancelled()) {
                return null;
            }

            if (!allowEmptyResult) {
                journeyData.reset();
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("STOPOVER_ERR"), this, 0x2));
                return null;
            } else {
                return new Vector();
            }
        }

        // The server can answer with the update-ask error code; the user is then asked to update
        // instead of seeing stops.
        if (UpdateAskListener.updateAskId.equals(errorCode)) {
            UpdateAskListener.showUpdateAsk(talnolorContext, this, 0x2);
            return null;
        } else if ((stopRows.size() == 0) && (!allowEmptyResult)) {
            journeyData.reset();
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("STOPOVER_ERR"), this, 0x2));
            return null;
        } else {
            // Resets the current and cached stop markers after a successful parse.
            currentStopRow = -1;
            cachedStopIndex = -1;
            return stopRows;
        }
    }

    @Override
    public void onOpen() {
        regularServiceText = "";
        irregularServiceText = "";
        serviceTextTag = null;
    }

    @Override
    public boolean onJson(String tag, Hashtable attrs, boolean paired, String text) {
        if (tag.equals("St")) {
            parseStopInfo(attrs);
        } else if (tag.equals("JHandle")) {
            // The ids are taken only when all three attributes are present. If one fails to parse,
            // the values set before the failure stay and later ones keep their previous values.
            if ((attrs.get("cycle") != null) && (attrs.get("puic") != null) && (attrs.get("tNr") != null)) {
                try {
                    trainNumber = Integer.parseInt((String) attrs.get("tNr"));
                    cycleNumber = Integer.parseInt((String) attrs.get("cycle"));
                    puicCode = Integer.parseInt((String) attrs.get("puic"));
                } catch (Exception ex) {
                }
            }
        } else if (tag.equals("Attribute")) {
            try {
                // Only TripSummary connections collect attribute code and text pairs.
                if (journeyData instanceof TripSummary) {
                    ((TripSummary) journeyData).putIntermediateStop((String) attrs.get("code"), (String) attrs.get("text"));
                }
            } catch (Exception e) {
            }
        } else if (tag.equals("Journey")) {
            approxDelay = "1".equals(attrs.get("approxDelay"));
        } else if (tag.equals("ResC")) {
            // The dates are read as four digits for the year, two for the month and two for the
            // day. The month is reduced by one because Calendar months start at 0.
            if ((attrs.get("timeTableBegin") != null) && (attrs.get("timeTableEnd") != null)) {
                try {
                    String timeStr;
                    timeTableBegin = new DateTimeUtil();
                    timeStr = (String) attrs.get("timeTableBegin");
                    timeTableBegin.setField(Calendar.YEAR, Integer.parseInt(timeStr.substring(0, 4)));
                    timeTableBegin.setField(Calendar.MONTH, Integer.parseInt(timeStr.substring(4, 6)) - 1);
                    timeTableBegin.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(timeStr.substring(6, 8)));
                    timeTableEnd = new DateTimeUtil();
                    timeStr = (String) attrs.get("timeTableEnd");
                    timeTableEnd.setField(Calendar.YEAR, Integer.parseInt(timeStr.substring(0, 4)));
                    timeTableEnd.setField(Calendar.MONTH, Integer.parseInt(timeStr.substring(4, 6)) - 1);
                    timeTableEnd.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(timeStr.substring(6, 8)));
                } catch (Exception e) {
                }
            }
        } else if (tag.equals("ServiceBits")) {
            serviceBitsValue = text;
        } else if (tag.equals("IrregularServiceText")) {
            serviceTextTag = "IrregularServiceText";
        } else if (tag.equals("RegularServiceText")) {
            serviceTextTag = "RegularServiceText";
        } else if (tag.equals("/IrregularServiceText")) {
            serviceTextTag = null;
        } else if (tag.equals("/RegularServiceText")) {
            serviceTextTag = null;
        } else if (tag.equals("Text") && (serviceTextTag == "RegularServiceText")) {
            regularServiceText = text;
        } else if (tag.equals("Text") && (serviceTextTag == "IrregularServiceText")) {
            irregularServiceText = text;
        } else if (tag.equals("Err")) {
            // The error code is kept for the callers' checks after parsing; all attribute values
            // are printed as debug output.
            errorCode = (String) attrs.get("code");
            // debug-Informationen auslesen
            Enumeration elem = attrs.elements();
            while (elem.hasMoreElements()) {
                System.out.println((String) elem.nextElement());
            }
        }

        return false;
    }

    @Override
    public void onClose() {
        if ((irregularServiceText.length() == 0) && (regularServiceText.length() == 0)) {
            serviceSummary = null;
        } else {
            if (irregularServiceText.length() == 0) {
                serviceSummary = regularServiceText;
            } else {
                if (regularServiceText.length() == 0) {
                    serviceSummary = irregularServiceText;
                } else {
                    serviceSummary = regularServiceText + ", " + irregularServiceText;
                }
            }
        }
    }

    /**
     * Erzeugt einen Stop
     */
    public static PageItem createStopRow(TalnolorContext haf, int posX, String sTitle, int ArrTime, int DepTime, String ArrDelay, String DepDelay, String ArrGlze, String DepGlze, String msg, int stopIndex, int stopsNo, Connection connection, int i, boolean dayAndMonth, boolean realtimeInfo) {
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.setLength(0);

        IconTextLineItem pp = new IconTextLineItem(haf, sTitle);
        pp.setFormats(spacerRow);
        // Left text slots: 0 arrival time, 1 departure time, 2 arrival delay, 3 departure delay, 4
        // platform; slot 5 stays empty.
        String[] sText = {"", "", "", "", "", ""};
        String[] sDefText = {" R00:00", " R00:00", " R" + StringUtils.formatDelayTime(-1, -1, true, false), " R" + StringUtils.formatDelayTime(-1, -1, true, false), " R", " R"};

        int[] lColor = {ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT, ButtonMode.COLOR_TEXT};
        int[] rColor = {ButtonMode.COLOR_TIME, ButtonMode.COLOR_TIME, ButtonMode.COLOR_TIME, ButtonMode.COLOR_TIME, ButtonMode.COLOR_TIME, ButtonMode.COLOR_TIME};

        DateTimeUtil depTime = null;

        if (DepTime != -1) {
            sText[1] = TalnolorTexts.formatTime(DepTime);
            sDefText[1] = TalnolorTexts.getText("OV_HEAD_AB");
            // The departure DateTimeUtil includes the parsed delay; the arrival time is used only
            // when there is no departure.
            depTime = DateTimeUtil.fromDaysAndHhmm(connection.getDay(), StringUtils.toMinutes(DepTime, StringUtils.normalizeDelay(StringUtils.parseDelay(DepDelay))));
        } else {
            sText[1] = "-";
        }

        if (ArrTime != -1) {
            sText[0] = TalnolorTexts.formatTime(ArrTime);
            sDefText[0] = TalnolorTexts.getText("OV_HEAD_AN");
            if (depTime == null) {
                depTime = DateTimeUtil.fromDaysAndHhmm(connection.getDay(), StringUtils.toMinutes(ArrTime, StringUtils.normalizeDelay(StringUtils.parseDelay(ArrDelay))));
            }
        } else {
            sText[0] = "-";
        }

        Vector data = new Vector();
        data.addElement(sTitle);
        data.addElement(new Integer(posX));
        data.addElement(depTime);

        data.addElement(new StringBuffer().append(posX).append('|').append(sTitle).append('|').append(ArrTime).append('|').append(DepTime).append('|').append(ArrDelay).append('|').append(DepDelay).append('|').append(ArrGlze).append('|').append(DepGlze).append('|').append(msg).append('|').append(stopIndex).append('|').append(stopsNo).toString());
        data.addElement(new Integer(i));
        data.addElement(new Integer(ArrTime));
        // Element 6 is the arrival time with its delay, or the departure time for a stop without
        // arrival.
        if (ArrTime != -1) {
            data.addElement(DateTimeUtil.fromDaysAndHhmm(connection.getDay(), StringUtils.toMinutes(ArrTime, StringUtils.normalizeDelay(StringUtils.parseDelay(ArrDelay)))));
        } else {
            data.addElement(depTime);
        }

        int tmp;
        int delayInMillis = 0;

        String depDesc = "";
        tmp = StringUtils.normalizeDelay(StringUtils.parseDelay(DepDelay));
        // A delay is used only when parsing gave a value other than Integer.MIN_VALUE and the time
        // exists. Example: delay 3 gives "+3" and 180000 ms; -1 gives "-1".
        if ((tmp != Integer.MIN_VALUE) && (DepTime >= 0)) {
            depDesc = (tmp >= 0) ? "+" + tmp : ("" + tmp);
            sText[3] = StringUtils.formatDelayTime(DepTime, tmp, false, connection.isRealtime(i));
            lColor[3] = StringUtils.delayColor(tmp);
            rColor[3] = StringUtils.delayColor(tmp);
            delayInMillis = (tmp) * 60 * 1000;
        } else if ((DepTime != -1) && Connection.isCancelledStop(DepDelay)) {
            pp.setFormats(cancelHeaderRows);
            depDesc = TalnolorTexts.getText("RT_CANCEL_STOP");
            pp.setDisplayText(TalnolorTexts.getText("RT_CANCEL_STOP"));
            pp.setColors(new int[]{ButtonMode.COLOR_TEXT, ButtonMode.COLOR_CANCEL});
        }

        String arrDesc = "";
        tmp = StringUtils.normalizeDelay(StringUtils.parseDelay(ArrDelay));
        if ((tmp != Integer.MIN_VALUE) && (ArrTime >= 0)) {
            arrDesc = (tmp >= 0) ? "+" + tmp : ("" + tmp);
            sText[2] = StringUtils.formatDelayTime(ArrTime, tmp, false, connection.isRealtime(i));
            lColor[2] = StringUtils.delayColor(tmp);
            rColor[2] = StringUtils.delayColor(tmp);
            // The arrival delay is computed after the departure delay, so when both exist element
            // 7 holds the arrival delay.
            delayInMillis = (tmp) * 60 * 1000;
        } else if ((ArrTime != -1) && Connection.isCancelledStop(ArrDelay) && (DepTime == -1)) {
            pp.setFormats(cancelHeaderRows);
            arrDesc = TalnolorTexts.getText("RT_CANCEL_STOP");
            pp.setDisplayText(TalnolorTexts.getText("RT_CANCEL_STOP"));
            pp.setColors(new int[]{ButtonMode.COLOR_TEXT, ButtonMode.COLOR_CANCEL});
        }

        data.addElement(new Integer(delayInMillis));

        data.addElement(new Integer(DepTime));

        pp.setValue(data);

        if (ArrTime >= 0) {
            sbInfo.append(TalnolorTexts.getText("OV_HEAD_AN")).append(" ").append(TalnolorTexts.formatTime(ArrTime));

            if (!arrDesc.equals("")) {
                sbInfo.append(arrDesc).append(" ");
            }

            // Dates are appended only when dayAndMonth is false; parseStopInfo passes true when
            // the board request had type 2 and no request time.
            if (!dayAndMonth) {
                sbInfo.append(" ").append(TalnolorTexts.formatDate(haf, DateTimeUtil.fromDaysAndHhmm(connection.getDay(), ArrTime)));
            }
        }

        if (DepTime >= 0) {
            sbInfo.append("<br>");

            sbInfo.append(TalnolorTexts.getText("OV_HEAD_AB")).append(" ").append(TalnolorTexts.formatTime(DepTime));

            if (!depDesc.equals("")) {
                sbInfo.append(depDesc).append(" ");
            }

            if (!dayAndMonth) {
                sbInfo.append(" ").append(TalnolorTexts.formatDate(haf, DateTimeUtil.fromDaysAndHhmm(connection.getDay(), DepTime)));
            }
        }

        // Gleis
        String trackItem;
        // A new platform (DepGlze) takes precedence and is shown in the platform-change colour.
        // Otherwise the planned platform (ArrGlze) is shown in normal colours; with neither, the
        // tag is just "track".
        if ((!DepGlze.equals("")) && (!DepGlze.equals("---"))) {
            trackItem = "track" + TalnolorTexts.getText("CAL_HEUTE") + " " + TalnolorTexts.getText("PLATF") + " " + DepGlze;
            sbInfo.append("<br>");
            sbInfo.append(TalnolorTexts.getText("CAL_HEUTE")).append(" ").append(TalnolorTexts.getText("PLATF")).append(" ").append(DepGlze);
            sText[4] = DepGlze;
            lColor[4] = ButtonMode.COLOR_PLATFORM_CHANGE;
            rColor[4] = ButtonMode.COLOR_PLATFORM_CHANGE;
        } else if ((ArrGlze != null) && (!ArrGlze.equals("")) && (!ArrGlze.equals("---"))) {
            trackItem = "track" + TalnolorTexts.getText("PLATF") + " " + ArrGlze;
            sbInfo.append("<br>");
            sbInfo.append(TalnolorTexts.getText("PLATF")).append(" ").append(ArrGlze);
            sText[4] = ArrGlze;
        } else {
            trackItem = "track";
        }

        pp.setLeftColors(lColor);
        pp.setRightColors(rColor);

        // Infotext
        if (!msg.equals("")) {
            String text = pp.getText();
            if ((text == null) || ("".equals(text))) {
                pp.setDisplayText(msg);
            } else {
                pp.setValues(new String[]{text, msg});
            }

            sbInfo.append("<br>");
            sbInfo.append(msg.trim());
            String stopInfoTxt = "(" + msg.trim() + ")";
        }

        pp.setTag(trackItem);
        pp.setDetailText(sbInfo.toString().trim());
        pp.setLeftTexts(sText);
        // Default icon; rebuildItems replaces it by position and time.
        pp.setIcon(R.haf_perl.STOP, StringUtils.getLineColor(haf, connection, i) - 16777216);

        return pp;
    }

    /**
     * Turns one "St" element into a stop row and a coordinate entry. Along the way it marks the
     * current stop and the cached stop in the connection. If evaId is present but not a number,
     * the stop is skipped entirely.
     */
    public void parseStopInfo(Hashtable attrs) {
        String sTitle = "";
        String ArrTime = "";
        String ArrDelay = "";
        String DepDelay = "";
        String ArrGlze = "";
        String DepGlze = "";
        int wantedStopNum = 0;
        String realInfo = "";

        if (attrs.get("evaId") != null) {
            try {
                wantedStopNum = Integer.parseInt((String) attrs.get("evaId"));
            } catch (Exception e) {
                return;
            }
        }
        if (attrs.get("name") != null) {
            sTitle = (String) attrs.get("name");
        }
        if (attrs.get("arrTime") != null) {
            ArrTime = (String) attrs.get("arrTime");
        }
        // The short delay attributes (adelay, ddelay) take precedence over the long ones.
        if (attrs.get("adelay") != null) {
            ArrDelay = (String) attrs.get("adelay");

        } else if (attrs.get("arrDelay") != null) {
            ArrDelay = (String) attrs.get("arrDelay");
        }
        String DepTime = "";
        if (attrs.get("depTime") != null) {
            DepTime = (String) attrs.get("depTime");
        }

        if (attrs.get("ddelay") != null) { // Verspätung
            DepDelay = (String) attrs.get("ddelay");
        } else if (attrs.get("depDelay") != null) { // Verspätung
            DepDelay = (String) attrs.get("depDelay");
        }
        // "platform" is the planned platform and "newpl" the changed one; createStopRow shows the
        // changed one first.
        if (attrs.get("platform") != null) {
            ArrGlze = ((String) attrs.get("platform")).trim();
        }
        if (attrs.get("newpl") != null) {
            DepGlze = (String) attrs.get("newpl");
        }
        // With only "info" present, the message starts with a space; createStopRow trims it for
        // the detail text.
        if (attrs.get("realinfo") != null) {
            realInfo = (String) attrs.get("realinfo");
        }
        if (attrs.get("info") != null) {
            realInfo = realInfo + " " + (String) attrs.get("info");
        }
        boolean getLater = (stopContext != null) && (stopContext.getCurrent().getRequestType() == 2) && (stopContext.getCurrent().getRequestTime() == null);

        PageItem createStopRowItem = createStopRow(talnolorContext, wantedStopNum, sTitle, parseTime(ArrTime), parseTime(DepTime), ArrDelay,
                DepDelay, ArrGlze, DepGlze, realInfo, stopEvaId, stopSeqNo, journeyData, selectedIndex, getLater, approxDelay);
        stopRows.addElement(createStopRowItem);
        int[] coordinates = new int[2];
        try {
            // Missing or non-numeric x or y throws NumberFormatException, and the stop gets a null
            // coordinate entry so both vectors keep the same length.
            coordinates[0] = Integer.parseInt((String) attrs.get("x"));
            coordinates[1] = Integer.parseInt((String) attrs.get("y"));
        } catch (NumberFormatException e) {
            coordinates = null;
        }

        stopCoordinates.addElement(coordinates);

        // The row matching the section's stop id and departure time is the current stop. The value
        // passed is the one-based position just added.
        if ((stopEvaId == wantedStopNum) && (parseTime(DepTime) == journeyData.getDepartureCode(selectedIndex))) {
            journeyData.setCurrentStop(stopRows.size(), selectedIndex);
            currentStopRow = stopRows.size();
        }

        // The row matching stopSeqNo after the current stop is found sets the cached stop to the
        // index of the row before it. Example: match as the 5th row stores 3; it is replaced only
        // by a smaller index.
        if ((stopSeqNo == wantedStopNum) && (currentStopRow != -1) && ((cachedStopIndex > stopRows.size() - 1) || (cachedStopIndex == -1))) { // Damit das selbe nicht mehrmals gesetzt wird
            journeyData.setCachedStop(stopRows.size() - 2, selectedIndex);
            cachedStopIndex = stopRows.size() - 2;
        }
    }

    /**
     * Parses "H:MM" into an HHMM number and returns -1 for strings without a colon. Example: first
     * "23:50" gives 2350; a later "0:10" is below it and gives 2410, placing it on the next day.
     */
    public int parseTime(String time) {
        int val = -1;

        if (time.indexOf(':') != -1) {
            String h = time.substring(0, time.indexOf(':'));
            String m = time.substring(time.indexOf(':') + 1, time.length());
            int curMinute = 100 * Integer.parseInt(h) + Integer.parseInt(m);

            if (firstTimeMinutes == -1) {
                firstTimeMinutes = curMinute;
            }

            // Zeiten vor der ersten Zeit liegen am Folgetag
            val = (firstTimeMinutes > curMinute) ? curMinute + 2400 : curMinute;
        }

        return val;
    }

    @Override
    public void onSelect(int index) {
        rebuildItems();        // Sicherstellen das die Aktuelle Position immer richtig dargestellt wird.

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        CallbackTask task = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        // Delay up to the next full minute. Example: 12345 ms into the current minute gives 47655
        // ms.
        refreshTimer.schedule(task, 60 * 1000L - ((new Date().getTime()) % (60 * 1000)));
    }

    @Override
    public void showScreen() {
        super.showScreen();

        rebuildItems();    // Sicherstellen das die Aktuelle Position immer richtig dargestellt wird.

        // Anzeige der Aktuellen Position
        CallbackTask task = new CallbackTask(talnolorContext, this);
        refreshTimer = new Timer();
        refreshTimer.schedule(task, 60 * 1000L - ((new Date().getTime()) % (60 * 1000)));
    }

    @Override
    public void onLeave() {
        super.onLeave();

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setExtraInfoHtml(String info) {
        extraInfoHtml = info;
    }

    public void setFromStartMode(boolean value) {
        fromStartMode = value;
    }

    @Override
    public void onStationChosen(LocationItem station, int whereisInternal) {
        if (whereisInternal == 1) {
            GuidancePreviewPage transpPage = new GuidancePreviewPage(talnolorContext, this);
            transpPage.addMarker(station);
            talnolorContext.getApp().pushPageOnCurrentStack(transpPage, this, 7);
        }
    }

    public void setAllowEmptyResult(boolean allowEmptyResult) {
        this.allowEmptyResult = allowEmptyResult;
    }

    @Override
    public void onComplete(int code) {
        switch (code) {
            case kindStop:
                talnolorContext.getApp().pushPageOnCurrentStack(this, navigator, 7);
                break;

            case kindTrack:
                talnolorContext.getApp().pushPageOnCurrentStack(navigator, navigator, 9);
                break;

            case 0x2:
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, navigator, 7);
                break;

            default:
                break;
        }
    }

    /**
     * Requests train info for section selectedIconId with the sTI flag and sTID=1, and parses it
     * into trainNumber, cycleNumber and puicCode. Returns true when the caller must stop:
     * cancelled, request or parse error, update request, or no train number. Returns false when
     * the ids are ready.
     */
    public boolean fetchTrainInfo(BaseScreenFragment source, TalnolorHttpClient task, int selectedIconId) {
        UrlBuilder sb = buildTrainInfoRequest(selectedIconId);

        sb.addFlagParam("sTI");
        sb.addParam("sTID", "1");

        byte[] content;
        try {
            content = task.fetch(UrlBuilder.applyLanguage(talnolorContext, sb.toUrl()));
        } catch (RequestException e) {
            if (task.isCancelled()) {
                return true;
            }

            talnolorContext.getApp().pushDialog(e.createErrorDialog(talnolorContext, this, kindStop));
            return true;
        }

        XmlStreamParser parser = new XmlStreamParser(this);

        // Reset so that only a "JHandle" element in this response can set them.
        trainNumber = -1;
        cycleNumber = -1;
        puicCode = -1;

        lastRequestKey = null;
        errorCode = null;
        try {
            parser.parse(content);
        } catch (Exception e) {
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                    e.getMessage(), this, kindStop));
            e.printStackTrace();

            return true;
        }

        if (UpdateAskListener.updateAskId.equals(errorCode)) {
            UpdateAskListener.showUpdateAsk(talnolorContext, this, kindStop);
            return true;
        }

        // A response without a train number is reported as "<train name> notfound".
        if (trainNumber == -1) { // irgendwas ist schief gelaufen, Meldung ausgeben
            String trainName = journeyData.getTrainText(selectedIconId);
            if (fromStartMode) {
                trainName = journeyData.getTrainLabel(selectedIndex, 0);
            }
            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), trainName + " notfound",
                    this, kindStop));

            return true;
        }

        return false;
    }

    /**
     * Builds the request URL for section stopIndex. With a journey handle, the train-info document
     * is addressed by that handle. Otherwise a departure or arrival board request is built from
     * stop ids, train name, product filter, time and date; that path also sets stopEvaId and
     * stopSeqNo for later parsing.
     */
    private UrlBuilder buildTrainInfoRequest(int stopIndex) {
        DateTimeUtil dateTime;

        // The departure time is used unless there is an arrival-board context whose request type
        // is not 1; then the arrival time is used.
        if ((stopContext == null) || stopContext.getCurrent().isDeparture() ||
                (stopContext.getCurrent().getRequestType() == 1)) {
            dateTime = DateTimeUtil.fromDaysAndHhmm(journeyData.getDay(), journeyData.getDepartureCode(stopIndex));
        } else {
            dateTime = DateTimeUtil.fromDaysAndHhmm(journeyData.getDay(), journeyData.getArrivalCode(stopIndex));
        }

        UrlBuilder sb;

        String journeyHandle = journeyData.getTrainId(stopIndex);
        if ((journeyHandle != null) && (journeyHandle.length() > 0)) {
            sb = new UrlBuilder(talnolorContext.getConfig().getValue("URL_TRAININFO_SERVER"), talnolorContext.getConfig().getValue("URL_TRAININFO_DOCUMENT") + "/" + journeyHandle);

            sb.addVersion(talnolorContext);

            // add dynamic parameter
            for (int i = 0; talnolorContext.getConfig().hasKey("URL_TRAININFO_VAL_" + i); i++) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TRAININFO_KEY_" + i), talnolorContext.getConfig().getValue("URL_TRAININFO_VAL_" + i));
            }

            // add the currently active date to the request
            DateTimeUtil date = (stopContext != null) ? stopContext.getCurrent().getRequestTime() : null;
            if (date != null) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TRAININFO_KEY_DATE"), date.formatDate(talnolorContext));
            }
            sb.setSecure(true);

        } else {
            sb = new UrlBuilder(talnolorContext.getConfig().getValue("URL_TR_SERVER"), talnolorContext.getConfig().getValue("URL_TR_DOCUMENT"));

            sb.addVersion(talnolorContext);

            // add dynamic parameter
            for (int i = 0; talnolorContext.getConfig().hasKey("URL_TR_VAL_" + i); i++) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_" + i), talnolorContext.getConfig().getValue("URL_TR_VAL_" + i));
            }

            // Board type
            if ((stopContext != null) && !stopContext.getCurrent().isDeparture()) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_BOARDTYPE"), talnolorContext.getConfig().getValue("URL_TR_VAL_AN"));
            } else {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_BOARDTYPE"), talnolorContext.getConfig().getValue("URL_TR_VAL_AB"));
            }

            stopEvaId = journeyData.getStopEvaId(stopIndex);
            stopSeqNo = journeyData.getStopSeq(stopIndex);

            // Id of stop
            if (journeyData instanceof TripSummary) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_STATION"), stopContext.getCurrent().getStartLocation().getQuery());
            } else if ((stopContext != null) && !stopContext.getCurrent().isDeparture()) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_STID"), "#" + stopSeqNo);
            } else {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_STID"), "#" + stopEvaId);
            }
            // Id of viastop
            if (((stopContext != null) && !stopContext.getCurrent().isDeparture()) || (stopSeqNo == 0)) {
                if ((stopContext != null) && !stopContext.getCurrent().isDeparture() && stopEvaId != 0) {
                    sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_LOCF_STID"), stopEvaId + "");
                }
            } else {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_LOCF_STID"), stopSeqNo + "");
            }
            // Zugname und Gattung
            String trainName = journeyData.getTrainText(stopIndex);
            if (fromStartMode) {
                trainName = journeyData.getTrainLabel(selectedIndex, 0);
            }
            sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_TEXTF"), trainName);

            // Product filter in order: the first product, then the second unless it is "---", then
            // the products of a special context, else a fixed default. Start mode always uses the
            // default.
            if ((stopContext != null) && (stopContext.getFirstProduct() != null) && !fromStartMode) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_PRODF"), stopContext.getFirstProduct().getCode());
            } else if ((stopContext != null) && (stopContext.getSecondProduct() != null) && !stopContext.getSecondProduct().getCode().equals("---") && !fromStartMode) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_PRODF"), stopContext.getSecondProduct().getCode());
            } else if ((stopContext != null) && stopContext.isSpecial() && !fromStartMode) {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_PRODF"), stopContext.getCurrent().getProducts());
            } else {
                sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_PRODF"), "11111111111111");
            }

            // Hours are taken modulo 24 and both parts are padded to two digits. Example: 2515
            // becomes "01:15".
            int time = dateTime.getHourMinuteValue();

            StringBuffer strTime = new StringBuffer();

            if (((time / 100) % 24) < 10) {
                strTime.append("0");
            }
            strTime.append((time / 100) % 24);
            strTime.append(":");
            if ((time % 100) < 10) {
                strTime.append("0");
            }
            strTime.append(time % 100);
            sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_TIME"), strTime.toString());
            sb.addParam(talnolorContext.getConfig().getValue("URL_TR_KEY_DATE"), dateTime.formatDate(talnolorContext));
        }


        return sb;
    }

    /**
     * Builds stop rows for section selectedIndex from data already in the connection, with no
     * request. The real-time time strings built here, or "cancel", go into createStopRow's delay
     * argument positions. Dates are shown because dayAndMonth is false.
     */
    public static Vector buildStopRows(TalnolorContext haf, Connection journeyData, int selectedIndex) {
        Vector stops = new Vector();
        String sTitle;
        for (int i = 0; i < journeyData.getStopCount(selectedIndex); i++) {
            sTitle = journeyData.getStopName(selectedIndex, i);

            String ArrTime = "";
            // When getTime with the third flag true is non-negative, the string is addTimes of
            // that value and the value with the flag false.
            if (journeyData.getTime(selectedIndex, i, true, false) >= 0) {
                ArrTime = "" + (StringUtils.addTimes(journeyData.getTime(selectedIndex, i, true, false), journeyData.getTime(selectedIndex, i, false, false)));
            }

            String DepTime = "";
            if (journeyData.getTime(selectedIndex, i, true, true) >= 0) {
                DepTime = "" + (StringUtils.addTimes(journeyData.getTime(selectedIndex, i, true, true), journeyData.getTime(selectedIndex, i, false, true)));
            }

            int status = journeyData.getStatus(selectedIndex, i, true);

            // A cancelled status replaces the string with "cancel" for that side.
            if (JourneyDetails.isCancelledTime(status, false)) {
                ArrTime = "cancel";
            }
            if (JourneyDetails.isCancelledTime(status, true)) {
                DepTime = "cancel";
            }

            stops.addElement(TrainStopsScreen.createStopRow(haf, journeyData.getStopEvaIdAt(selectedIndex, i), sTitle,
                    journeyData.getTime(selectedIndex, i, false, false),
                    journeyData.getTime(selectedIndex, i, false, true),
                    ArrTime, DepTime, journeyData.getPlatform(selectedIndex, i, false, true).trim(),
                    journeyData.getPlatform(selectedIndex, i, true, true).trim(), "", journeyData.getStopEvaId(selectedIndex),
                    journeyData.getStopSeq(selectedIndex), journeyData, selectedIndex, false,
                    journeyData.isRealtime(selectedIndex)));
        }

        return stops;
    }
}
