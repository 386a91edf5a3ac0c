/*
 * Screen for entering a location by name, optionally choosing its type, and offering GPS-based
 * entry points. The constructor builds the item list: a name field and a verify item, plus a radio
 * group, a separator, a GPS button and a nearby button when more than one type is allowed.
 * onAction dispatches menu commands according to the selected item's tag. A typed name becomes a
 * LocationItem searched through MapResultScreen, while a GPS fix comes back through
 * onStationChosen. The two static fields are shared with the Gps helper classes, which reach the
 * dialog and the tracker only through them.
 */
package de.rendavia.mticket.response;

import android.app.ProgressDialog;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class LocationInputScreen extends InputScreen implements ActionListener, StationListener {
    //@formatter:off
    final private static String       okKey            = "ok";
    final private static String       nameKey          = "name";
    final private static String       typeKey          = "type";
    final private static String       gpsKey           = "gps";
    final private static String       nearKey          = "near";
    static                ProgressDialog progressDialog   = null;
    /**
     * Reassigned by every constructor call from LocationTracker.getInstance, using the newest
     * screen's context.
     */
    static                LocationTracker  gpsTracker      = null;
    /**
     * Menu command handled like OK on the verify item, whatever item is selected.
     */
    private               ActionItem       verifyButton    = new ActionItem (TalnolorTexts.getText("CMD_VERIFY"), ActionItem.ACTION_DOWN, 2);
                          /**
                           * Page returned to on back, and by the GPS abort and cancel handlers.
                           */
                          BaseScreenFragment   location;
    private               String           filter          = null;
    private               int[]            allowedTypes    = null;
    private               StationListener  resultListener;
    private               int              searchMode;
    /**
     * Shared group for the type radio options. It is null when no radio group was built, and
     * onAction then takes the type from allowedTypes instead.
     */
    private               Vector           typeSelections;
    //@formatter:on

    public LocationInputScreen(TalnolorContext context, String title, String initial, StationListener resultListener, int searchMode, BaseScreenFragment location) {
        this(context, title, initial, resultListener, searchMode, location, null, true);
    }

    public LocationInputScreen(TalnolorContext context, String title, String initial, StationListener resultListener, int searchMode, BaseScreenFragment location, int[] allowedTypes, boolean enableGps) {
        super(context);

        this.resultListener = resultListener;
        this.searchMode = searchMode;
        this.location = location;
        this.allowedTypes = allowedTypes;
        gpsTracker = LocationTracker.getInstance (talnolorContext);

        addMenuItem(okCommand);
        addMenuItem(backCommand);
        addMenuItem(verifyButton);
        setMenuListener(this);

        Vector _items = new Vector();

        String caption = TalnolorTexts.getText("SE_TITLE");
        // A given title only goes into the caption, and the field label falls back to the generic
        // location prompt. Caption and label become station-specific only when the sole allowed
        // type is 1.
        if (title != null && !title.equals("")) {
            caption += " - " + title;
            title = TalnolorTexts.getText("SE_INPUT_LOCATION");
        }
        else if (allowedTypes != null && allowedTypes.length == 1 && allowedTypes[0] == 1) {
            caption += " - " + TalnolorTexts.getText("SE_TITLE_H");
            title = TalnolorTexts.getText("SE_INPUT_STATION");
        }
        else {
            title = TalnolorTexts.getText("SE_INPUT_LOCATION");
        }

        // Added first, so onAction reads the name as item 0.
        _items.addElement(new TextInputField(talnolorContext, title, nameKey, initial, 0, 50, this));

        PageItem b = new PageItem(talnolorContext, TalnolorTexts.getText("CMD_VERIFY"));
        b.setTag(okKey);
        b.setLayout("TA_NEXT");
        _items.addElement(b);

        // Type choice, GPS and nearby buttons appear only when types are unrestricted or more than
        // one type is allowed.
        if (allowedTypes == null || allowedTypes.length > 1) {
            typeSelections = new Vector();

            for (int i = 0; i < LocationItem.locationTypes.length; i++) {
                if (allowedTypes != null) {
                    boolean valid = false;
                    for (int ii = 0; ii < allowedTypes.length; ii++) {
                        // Keeps index i only if allowedTypes lists it: with allowedTypes {0, 2},
                        // options are made for types 0 and 2, and index 1 is skipped.
                        if (allowedTypes[ii] == i) {
                            valid = true;
                        }
                    }
                    if (!valid) {
                        continue;
                    }
                }
                RadioOption rbt = new RadioOption(talnolorContext, TalnolorTexts.getText(LocationItem.locationTypes[i]), typeKey, LocationItem.locationTypes[i], "", typeSelections);
                _items.addElement(rbt);
            }

            b = new PageItem(talnolorContext, " ");
            b.setTag("no select");
            b.setLayout("TA_SEPARATOR");
            _items.addElement(b);

            if (enableGps) {
                b = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "OTHERS"), TalnolorTexts.getText("CURPOS_SAVE"));
                b.setTag(gpsKey);
                b.setLayout("TA_BUTTON_TYPE2");
                _items.addElement(b);
            }
            if (talnolorContext.getConfig().hasLocationServer()) {
                b = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "OTHERS"), TalnolorTexts.getText("SL_NEARCURRENT"));
                b.setTag(nearKey);
                b.setLayout("TA_BUTTON_TYPE2");
                _items.addElement(b);
            }

        }

        PageItem[] items = new PageItem[_items.size()];
        _items.copyInto(items);

        showItems(items);

        // Set the view icon and title
        PageItem sub = new PageItem(talnolorContext, TalnolorApp.instance, caption);
        setItem(sub);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        PageItem selected = getSelectedItem();
        if (action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(location, this, 9);
        }
        else if (action == verifyButton || (action == okCommand && selected.getTag().equals(okKey))) {

            // Newlines become spaces before trimming, so a typed Main, line break, St with
            // surrounding spaces yields Main St.
            String name = ((String) getItem(0).getValue()).replace('\n', ' ').trim();
            if (name.length() > 0) {
                LocationItem newLocation = new LocationItem(name);
                newLocation.setSource(filter, -1, -1);
                // Without a radio group, the first allowed type is used.
                if (typeSelections == null) {
                    newLocation.setType(allowedTypes[0]);
                }
                else {
                    // Every option with a non-null value sets the type, so if several do, the last
                    // one in list order wins.
                    for (int ii = 0; ii < typeSelections.size(); ii++) {
                        RadioOption item = (RadioOption) typeSelections.elementAt(ii);
                        if (item.getValue() != null) {
                            newLocation.setTypeByName((String) item.getValue());
                        }
                    }
                }
                talnolorContext.getApp().pushPageOnCurrentStack(new MapResultScreen(talnolorContext, newLocation, resultListener, searchMode, this), this, 7);
            }
            else {
                // An empty or whitespace-only name opens an error dialog whose retry callback
                // returns to this screen.
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("SE_ERR_INPUTEMPTY"), new RetryCallback(talnolorContext, this, this, 9), 0));
            }
        }
        else if (action == okCommand && selected.getTag().equals(gpsKey)) {
            // A ContentView.getMaxItems value of zero routes to ContentView; any other value goes
            // to GpsPositionPage with that count.
            if(ContentView.getMaxItems() == 0) {
                talnolorContext.getApp().pushPageOnCurrentStack(new ContentView(talnolorContext, location, resultListener, searchMode, true), this, 7);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(new GpsPositionPage(talnolorContext, location, resultListener, searchMode, ContentView.getMaxItems(), true), this, 7);
            }
        }
        else if (action == okCommand && selected.getTag().equals(nearKey)) {
            // Here a non-zero count starts GpsLocateTask on the UI thread instead, and its fix
            // arrives through onStationChosen.
            if(ContentView.getMaxItems() == 0) {
                talnolorContext.getApp().pushPageOnCurrentStack(new ContentView(talnolorContext, location, this,0, false), this, 7);
            } else {
                talnolorContext.getApp().runOnUiThread(new GpsLocateTask(this));
            }
        }
    }

    @Override
    public void onStationChosen(LocationItem station, int action) {
        // A config key POI1 puts PoiSelectionPage before the map result; otherwise the station
        // goes straight to MapResultScreen.
        if (talnolorContext.getConfig().hasKey("POI1")) {
            talnolorContext.getApp().pushPageOnCurrentStack(new PoiSelectionPage(talnolorContext, this, resultListener, searchMode, station), this, 7);
        }
        else {
            talnolorContext.getApp().pushPageOnCurrentStack(new MapResultScreen(talnolorContext, station, resultListener, searchMode, this, 2, ""), this, 7);
        }
    }
}
