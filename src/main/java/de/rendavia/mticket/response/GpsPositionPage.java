package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Timer;

/**
 * Shows a GPS location request to the user.
 * Implements a {@link CommandListener} and
 * {@link IntSelectListener}.
 */
public class GpsPositionPage extends InputScreen implements ActionListener, IntSelectListener, IntCompleteListener {

    private StationListener listener = null;
    private Timer refreshTimer = null;
    private LocationTracker gpsSession = null;
    private final String okLabel = "ok";
    private final String nameLabel = "name";
    private final int maxAttempts = 20;
    private int attempts = 0;
    private boolean nameRequired = false;
    private ActionItem acceptState = new ActionItem(TalnolorTexts.getText("ACCEPT"), ActionItem.ACTION_DOWN, 1);
    private BaseScreenFragment returnScreen;
    private int requestId, maxPoints;
    // Section items
    private PageItem nameField; // input field for name
    private PageItem coordField; // Textfield with location
    private PageItem statusLabel; // GPS status
    private PageItem acceptButton; // button to accept gps location

    /**
     * Constructor
     */
    public GpsPositionPage(TalnolorContext context, BaseScreenFragment old, StationListener sl, int requestId, int maxPoints, boolean rName) {
        super(context);

        // The fix is requested at construction, before the screen and its refresh timer exist, so
        // the first tick already reads a running session.
        gpsSession = LocationTracker.getInstance(talnolorContext);
        gpsSession.requestFix(-1L, 0L);

        returnScreen = old;
        listener = sl;
        this.requestId = requestId;
        this.maxPoints = maxPoints;
        nameRequired = rName;

        // set Menu
        clearMenuItems();
        addMenuItem(backCommand);

        // create input items
        nameField = new TextInputField(talnolorContext, TalnolorTexts.getText("GPS_NAME"), nameLabel, "", 0, 20, this);
        // The name field stays hidden until a location exists and a name is required; see
        // refreshView.
        nameField.setVisible(false); // initially disabled name field
        setMenuListener(this);

        // create GUI items
        setItem(new PageItem(talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("CMD_GPS")));
        // Textfield with coords of location
        coordField = new PageItem(talnolorContext, gpsSession.getLocationText());
        coordField.setSelectable(true);
        coordField.setHint("no select");
        // status label showing attempts
        statusLabel = new PageItem(talnolorContext, " ");
        statusLabel.setSelectable(true);
        statusLabel.setHint("no select");

        acceptButton = new PageItem(talnolorContext, TalnolorTexts.getText("ACCEPT"));
        acceptButton.setTag("TA_NEXT");
        acceptButton.setHint(okLabel);
        acceptButton.setVisible(false);

        // All four items are added up front and only their visibility changes later; the name
        // field and accept button start hidden.
        showItems(new PageItem[]{coordField, statusLabel, nameField, acceptButton});
    }

    /**
     * updates the graphical interface
     */
    private synchronized void refreshView() {
        // update location textfield
        coordField.setValue(gpsSession.getLocationText());
        // update status display
        String sValue = " ";
        // Builds one dot per attempt; trim drops the initial space, so 3 attempts give "..." and 0
        // attempts leave a single space.
        for (int i = 1; i <= attempts; i++) {
            sValue = sValue.trim() + ".";
        }
        statusLabel.setValue(sValue);
        // set keys according to GPS status
        if (gpsSession.getLatitude() == 0 && gpsSession.getLongitude() == 0) {
            removeMenuItem(acceptState);
        } else { // valid location values
            // The name field is offered only when a listener will receive the location and a name
            // was requested.
            if (listener != null && nameRequired)
              nameField.setVisible(true);
            acceptButton.setVisible(true); // make accept button visible
            statusLabel.setVisible(false); // hide status label
            addMenuItem(acceptState);
            addMenuItem(okCommand);
        } // if valid coords

        // Forces a redraw after values and visibility have changed.
        invalidateContent();
    }

    /**
     * Receives the command button clikcs to process GPS location request.
     */
    @Override
    public void onAction(ActionItem a, BaseScreenFragment caller) {
        PageItem li = getSelectedItem();

        if (a == backCommand) {
            // stop gps session
            if (gpsSession != null && gpsSession.getFixStatus() != 2) {
                gpsSession.stop();
            }
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
        }
        else if ((a == acceptState || (a == okCommand && li.getValue().equals(okLabel))) // accept chosen and a location is available
	
    	&& (gpsSession.getLatitude() != 0 || gpsSession.getLongitude() != 0)) {
            gpsSession.stop();
            refreshTimer.cancel();

            // register GPS location as location

            if (listener != null) {
                String stationName = TalnolorUtils.getAddressFromLocation(
                        talnolorContext,
                        gpsSession.getLatitude(),
                        gpsSession.getLongitude());
                if (nameRequired)
                {	
	                // get name from name textbox
	                String theName = nameField.getText();
	                // Line breaks become spaces so the name stays on one line; an empty name keeps
	                // the plain address, otherwise "Home" gives "Home-<address>".
	                theName = theName.replace('\n',' ').trim();
	                
	                if (!theName.equals(""))
	                  stationName = theName + "-" + stationName;
                }

                if (gpsSession != null) {
                    // The longitude is written as X and the latitude as Y, both in the id string
                    // and in the position fields.
                    LocationItem p2i = new LocationItem(stationName, "A=2@O=" + stationName + "@X=" + gpsSession.getLongitude() + "@Y=" + gpsSession.getLatitude());
                    p2i.setPosX(gpsSession.getLongitude());
                    p2i.setPosY(gpsSession.getLatitude());
                    p2i.setType(2);
                    // Named locations are not marked as favourites; unnamed ones are.
                    p2i.setFavorite(nameRequired ? false : true); // only add new location as favorite when we don't want a name
                    listener.onStationChosen(p2i, requestId);
                }
            } else { // ask user if location should be stored
                MessageDialog confirmDialog = new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_INFO"), TalnolorTexts.getText("GPS_TYPE_SAVE"), this, 1);
                talnolorContext.getApp().pushDialog(confirmDialog);
            } // else listener = null
        } // accept button pressed
    }

    /**
     * Handles the periodic refresh events; other ids go to the parent.
     */
    @Override
    public void onSelect(int result) {
        // Id 1 is the id given to the CallbackTask in showScreen.
        if (result == 1) { // refresh tick
            // count the attempts while no location is available
            if (gpsSession.getLatitude() == 0 && gpsSession.getLongitude() == 0 && attempts != maxAttempts) {
                attempts++;
            } else {
                attempts = 0;
            }
            // While the fix status is 0, each tick shows a dialog with the session's location text
            // instead of refreshing the view.
            if (gpsSession.getFixStatus() == 0) {
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CMD_GPS"), gpsSession.getLocationText(), this, 1));
            } else {
                refreshView();
            }
        }
        else {
            super.onSelect(result);
        }

    }

    /**
     * Starts a timer and shows the graphical interface.
     */
    @Override
    public void showScreen() {
        super.showScreen();
        // refresh the location display every second
        CallbackTask timer = new CallbackTask(talnolorContext, this, 1);
        refreshTimer = new Timer();
        refreshTimer.schedule(timer, 0L, 1000L);
    }

    /**
     * Stops the refresh timer when the page is left.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        // A cancelled java.util.Timer cannot be rescheduled, so showScreen creates a new one each
        // time the page is shown.
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = null;
    }

    /**
     * Handles completion callbacks.
     */
    @Override
    public void onComplete(int id) {
        // Id 0 navigates to this page again; id 1 returns to the screen given to the constructor.
        if (id == 0) {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);

        } else if (id == 1) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
        }

    }

}
