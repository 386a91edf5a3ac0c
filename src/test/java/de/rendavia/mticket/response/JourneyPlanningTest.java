/*
 * Runs the whole TalnolorApp activity under Robolectric as a logged-in user with a GPS fix at
 * Berlin Hbf. Before each test, singletons are cleared, a LocalServer serves canned trips and an
 * app config that enables the disruptor banner, and a user token is written to the cloud record
 * store before setup. Setup ends once the route tab view is on top. Tests drive the request form
 * through its fragment methods, clicks and menu items, and wait with waitFor while advancing the
 * main looper. They then check screens, intents, dialogs, toasts and server requests. The network
 * tests swap LocalServer for Replacements; stop() closes whichever servers are open and clears the
 * singletons again.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The journey planner as the app runs it, logged in on a phone with GPS: request form, results, details, form menu, home search. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlanningTest {

    private LocalServer server;
    /**
     * Set only by tests that switch to Replacements; otherwise null, hence the check in stop().
     */
    private Replacements servers;
    private TalnolorApp app;
    private ActivityController<TalnolorApp> controller;

    @Before
    public void startLoggedIn() throws Exception {
        // Clears leftovers from an earlier test before any app object is built.
        forgetSingletons();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last-known fix at Berlin Hbf. The form shows it as "Current
        // position", and the share link carries its coordinates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.525589);
        here.setLongitude(13.369545);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        server = new LocalServer();
        server.reply("/query/trips", LocalServer.resource("journey/trips.json"));
        server.reply("/config/app.json", "{\"app\": {\"disruptor\": {\"enabled\": true, \"android\": {\"store_link\": "
                + "\"market://details?id=travel.partner\", \"app_link\": \"travel.partner\"}}}}");
        controller = Robolectric.buildActivity(TalnolorApp.class);
        app = controller.get();
        // what a login leaves in the cloud store
        RecordStoreCache store = RecordStoreCache.open(app, "TALNOLOR_CLOUD");
        store.putString("profile.userToken", "token1");
        store.putString("client.version", app.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        controller.setup();
        // Setup is complete once the route tab view is the current screen.
        waitFor(() -> screen() instanceof RouteTabbedView);
    }

    @After
    public void stop() throws Exception {
        server.close();
        if (servers != null) {
            servers.close();
        }
        forgetSingletons();
    }

    private static void forgetSingletons() throws Exception {
        CloudReset.reset();
        // Reflection sets the static field "instance" of each class to null, dropping the cached
        // instance.
        for (Class<?> owner : new Class<?>[]{LocationTracker.class, LanguageSettings.class}) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times 20 ms (about 10 s). Each pass advances the main looper's clock by
        // 20 ms, so delayed posts run too. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private BaseScreenFragment screen() {
        return TalnolorApp.getCurrentScreen(app);
    }

    private ConnectionRequestScreen form() {
        // The form is the first fragment of the route tab view; the cast fails if another screen
        // is on top.
        return (ConnectionRequestScreen) ((RouteTabbedView) screen()).getFragments()[0];
    }

    /**
     * Collects the text of every TextView depth-first, each parent before its children.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Taps the form's start or destination and, in the station search, the row of the station. */
    private void choose(int field, String station) throws Exception {
        form().getContentView().findViewById(field).performClick();
        waitFor(() -> screen() instanceof StationSearchScreen);
        StationSearchScreen search = (StationSearchScreen) screen();
        ListView rows = (ListView) search.getContentView().findViewById(R.id.result_list);
        // The one-element array carries the matching row out of the lambda. The wait repeats until
        // the asynchronously filled list contains the station, and the last matching row wins.
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                row[0] = station.equals(search.resultAdapter.getEntry(i).getName()) ? i : row[0];
            }
            return row[0] >= 0;
        });
        // The row is clicked with a view from the adapter, as a real tap would supply.
        rows.performItemClick(rows.getAdapter().getView(row[0], null, rows), row[0], row[0]);
        waitFor(() -> screen() instanceof RouteTabbedView);
    }

    /** A trip on the replacements' network, planned from the form as its user does it: its trips, a trip's details and map. */
    @Test
    public void planTripOnTheNetworkListsComputedTripsWithDetailsAndRouteMap() throws Exception {
        // The canned LocalServer is closed and Replacements is started in its place for this
        // network test.
        server.close();
        servers = Replacements.start();
        // stations searched before, which the station search lists
        StationRegistry.saveStation(app, new LocationItem("Eichfeld", 8000104, 9970000, 51080000));
        StationRegistry.saveStation(app, new LocationItem("Hohenbrück", 8000108, 10700000, 51500000));
        choose(R.id.conn_start, "Eichfeld");
        choose(R.id.conn_destination, "Hohenbrück");
        // 905 is split into hour 905 / 100 = 9 and minute 905 % 100 = 5, so the search is for
        // 09:05.
        ConnectionOverviewScreen overview = searchOnTheNetwork(2030, Calendar.MAY, 4, 905, true);
        // the regional train to Talstadt Hbf, then the ICE every two hours: 10:00, 12:00, 14:00
        assertEquals(3, overview.getConnections().size());
        // End times are hhmm integers; the second trip's second leg arrives at 12:50.
        assertEquals(1250, overview.getConnections().get(1).getEndIndexAt(1));
        // Child 3 of the content container is the first trip's column.
        overview.contentContainer.getChildAt(3).performClick();
        waitFor(() -> screen() instanceof ConnectionDetailsFragment);
        ConnectionDetailsFragment details = (ConnectionDetailsFragment) screen();
        // the next trip's timeline lies beside this one's, to be swiped in
        waitFor(() -> details.columnViews[2] != null && details.columnViews[2].getLeft() == details.columnViews[1].getRight());
        assertTrue(texts(details.getContentView(), new ArrayList<>()).toString(), texts(details.getContentView(), new ArrayList<>())
                .containsAll(Arrays.asList("1h 20", "09:30", "RE 4108", "Eichfeld", "Pl. 1, towards Wiesental", "arr. 09:44", "dep. 10:00",
                "ICE 604", "Talstadt Hbf", "10:50", "Hohenbrück")));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_map));
        MapController routeMap = MapScreenTest.map(app);
        // The route map's first object must become a RouteLine. Its first point, 51.08, is
        // Eichfeld's y coordinate 51080000 divided by one million.
        waitFor(() -> routeMap.objects.get(0) instanceof RouteLine);
        assertEquals(51.08, ((RouteLine) routeMap.objects.get(0)).options.points.get(0).latitude, 1e-6);
    }

    /** The form's search on the day from (departing) or by the time (hhmm) by train and bus; its overview. */
    private ConnectionOverviewScreen searchOnTheNetwork(int year, int month, int day, int hhmm, boolean departing) throws Exception {
        DateTimeUtil time = new DateTimeUtil();
        time.setField(Calendar.YEAR, year);
        time.setField(Calendar.MONTH, month);
        time.setField(Calendar.DAY_OF_MONTH, day);
        time.setField(Calendar.HOUR_OF_DAY, hhmm / 100);
        time.setField(Calendar.MINUTE, hhmm % 100);
        // what the date picker hands back
        form().onJourneyChosen(time, departing, 1, false);
        waitFor(() -> screen() instanceof RouteTabbedView);
        // The static connection request's filter map is edited in place, so only TRAIN,
        // REGIONALTRAIN and BUS are searched.
        for (Map.Entry<String, Boolean> product : ConnectionRequestScreen.connectionRequest.getQixxitFilters().entrySet()) {
            product.setValue(Arrays.asList("TRAIN", "REGIONALTRAIN", "BUS").contains(product.getKey()));
        }

        app.findViewById(R.id.conn_search).performClick();
        waitFor(() -> screen() instanceof ConnectionOverviewScreen && ((ConnectionOverviewScreen) screen()).routeLoaded);
        return (ConnectionOverviewScreen) screen();
    }

    /**
     * Stations shared by the via tests, each with an id and integer coordinates.
     */
    private static final LocationItem EICHFELD = new LocationItem("Eichfeld", 8000104, 9970000, 51080000);
    private static final LocationItem MESSE = new LocationItem("Talstadt Messe", 8000103, 10035000, 50985000);
    private static final LocationItem FLUGHAFEN = new LocationItem("Steinfurt Flughafen", 8000110, 10180000, 50930000);

    /** The trips from the start through the via (the form's "add via") to the destination, all searched before, on the network. */
    private List<Trip> viaTrips(LocationItem start, LocationItem via, LocationItem destination, int year, int month, int day, int hhmm,
            boolean departing) throws Exception {
        server.close();
        servers = Replacements.start();
        // All three stations are saved first, so choose() finds each of them in the station
        // search.
        for (LocationItem station : Arrays.asList(start, via, destination)) {
            StationRegistry.saveStation(app, station);
        }
        choose(R.id.conn_start, start.getName());
        choose(R.id.conn_destination, destination.getName());
        // The add-via menu item makes the via field appear, which choose() then taps.
        form().onOptionsItemSelected(new RoboMenuItem(R.id.menu_addvia));
        choose(R.id.conn_via, via.getName());
        return searchOnTheNetwork(year, month, day, hhmm, departing).getConnections();
    }

    /** Each trip's legs as "departure-arrival" (hhmm), blank-separated. */
    private static List<String> legs(List<Trip> trips) {
        List<String> legs = new ArrayList<>();
        for (Trip trip : trips) {
            String text = "";
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // For example, legs 07:08–07:16 and 07:36–07:52 give "708-716 736-752", because
                // the hhmm integers have no leading zero.
                text += (i > 0 ? " " : "") + trip.getStartIndex(i) + "-" + trip.getEndIndexAt(i);
            }
            legs.add(text);
        }
        return legs;
    }

    /** Through a via, the next three trips as without one: a trip that waits for the onward train which a later trip catches too is left out. */
    @Test
    public void viaTripsLeaveOutOnesThatALaterTripArrivesAsEarlyAs() throws Exception {
        // the next three: the regional trains at 09:30, 11:30 and 13:30 to the ICE at 10:00, 12:00 and 14:00; the one at 10:30 would wait for 12:00
        List<Trip> trips = viaTrips(EICHFELD, new LocationItem("Talstadt Hbf", 8000101, 10000000, 51000000),
                new LocationItem("Seeburg", 8000106, 10350000, 51250000), 2030, Calendar.MAY, 4, 905, true);
        assertEquals(3, trips.size());
        // With departures asked from 09:05, the second and third trips must start at 11:30 and
        // 13:30, as the comment above explains.
        assertEquals(1130, trips.get(1).getStartIndex(0));
        assertEquals(1330, trips.get(2).getStartIndex(0));
    }

    /** Through a via, a run is boarded at the last stop where it can be: back to the via, then the bus out from there, not via Talstadt Hbf. */
    @Test
    public void viaTripsBoardARunWhereItCanBeReachedLast() throws Exception {
        assertEquals(Arrays.asList("708-716 736-752", "738-746 806-822", "808-816 836-852"),
                legs(viaTrips(new LocationItem("Mühlbach", 8000109, 10100000, 50960000), MESSE, FLUGHAFEN, 2027, Calendar.JANUARY, 27, 700, true)));
    }

    /** Through a via, a trip stays on a run that goes on there: the RE to Talstadt Hbf, then the bus through Talstadt Messe. */
    @Test
    public void viaTripsStayOnARunThatGoesOnThere() throws Exception {
        // departing is false, so 12:00 is the latest arrival. The three trips listed arrive at
        // 09:22, 10:22 and 11:22.
        assertEquals(Arrays.asList("830-844 900-922", "930-944 1000-1022", "1030-1044 1100-1122"),
                legs(viaTrips(EICHFELD, MESSE, FLUGHAFEN, 2027, Calendar.FEBRUARY, 1, 1200, false)));
    }

    /** Berlin to Hamburg by train or coach, searched from the form; the first column is opened. */
    private ConnectionDetailsFragment searchAndOpenFirstTrip() throws Exception {
        // Sets start and destination directly, as a finished station search would.
        form().onStationChosen(new LocationItem("Berlin Hbf", 8011160, 13369545, 52525589), 3);
        form().onStationChosen(new LocationItem("Hamburg Hbf", 8002549, 10006909, 53552733), 4);
        for (Map.Entry<String, Boolean> product : ConnectionRequestScreen.connectionRequest.getQixxitFilters().entrySet()) {
            product.setValue("TRAIN".equals(product.getKey()) || "FERNBUS".equals(product.getKey()));
        }
        app.findViewById(R.id.conn_search).performClick();
        waitFor(() -> screen() instanceof ConnectionOverviewScreen && ((ConnectionOverviewScreen) screen()).routeLoaded);
        ConnectionOverviewScreen overview = (ConnectionOverviewScreen) screen();
        // The test waits for the content view to become visible before counting trips and tapping
        // a column.
        waitFor(() -> overview.contentView.getVisibility() == View.VISIBLE);
        assertEquals(2, overview.getConnections().size());
        overview.contentContainer.getChildAt(3).performClick();
        waitFor(() -> screen() instanceof ConnectionDetailsFragment);
        return (ConnectionDetailsFragment) screen();
    }

    @Test
    public void tripDetailsSaveCalendarShareInfoMapAndFeedback() throws Exception {
        ConnectionDetailsFragment details = searchAndOpenFirstTrip();
        // Registered before saving, because saving the trip requests its route; the request is
        // expected to carry ident=w1.
        server.reply("/query/route", "{\"sections\": [{\"polylineD\": [[10006909, 53552733], [-7000, -1500], [-7909, -1233]]}]}");

        details.getContentView().findViewById(R.id.haf_conn_save).performClick();
        waitFor(() -> "Route saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CloudAccount.getCurrentProfile().getJourneys().size());
        assertTrue(server.last("/query/route").body.contains("ident=w1"));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_calendar));
        // The calendar menu starts an intent. The test waits for it, then waits for the details
        // screen to be on top again.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent event = shadowOf(app).getNextStartedActivity();
        waitFor(() -> screen() == details);
        // The event title holds start, time, destination, arrival and duration as the app formats
        // them.
        assertEquals("Berlin Hbf 10:00 to Rathaus 12:05; 1:50", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Berlin Hbf", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_share_route));
        assertEquals("Share route", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        details.getContentView().findViewById(1896385492).performClick();
        waitFor(() -> screen() instanceof MessageDialog);
        assertTrue(((MessageDialog) screen()).getMessage().startsWith("Works"));

        // Each later action first puts the details screen back on top of the current stack, so the
        // next view or menu acts on it.
        app.pushPageOnCurrentStack(details, null, 9);
        details.getContentView().findViewById(R.id.conndetails_priceinfo).performClick();
        waitFor(() -> screen() instanceof PriceDetailsScreen);
        ListView prices = (ListView) screen().getContentView();
        assertEquals("Flexible fare", texts(prices.getAdapter().getView(0, null, prices), new ArrayList<>()).get(0));

        app.pushPageOnCurrentStack(details, null, 9);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_map));
        waitFor(() -> screen() instanceof GuidancePreviewPage);
        assertEquals(3, details.connection.getAltCoords(1).size() - 1);
        // the route map: the trip's line and its stops
        MapController routeMap = MapScreenTest.map(app);
        waitFor(() -> routeMap.objects.get(0) instanceof RouteLine);
        // The route line starts at Berlin Hbf's latitude, and the map titles include the trip's
        // stops.
        assertEquals(52.525589, ((RouteLine) routeMap.objects.get(0)).options.points.get(0).latitude, 1e-6);
        assertTrue(MapScreenTest.titles(routeMap).containsAll(Arrays.asList("Berlin Hbf", "Hamburg Hbf", "Rathaus")));

        app.pushPageOnCurrentStack(details, null, 9);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_feedback));
        waitFor(() -> screen() instanceof RouteFeedbackScreen);
        // The feedback reply is registered before submitting. The sent text must then appear in
        // the request's URI or body.
        server.reply("/feedback/route", "{}");
        ((TextView) screen().getContentView().findViewById(R.id.feedback_text)).setText("Late again");
        screen().getContentView().findViewById(R.id.submit_button).performClick();
        waitFor(() -> screen() == details);
        assertTrue(server.last("/feedback/route").uri + server.last("/feedback/route").body, (server.last("/feedback/route").uri
                + server.last("/feedback/route").body).contains("Late"));
    }

    @Test
    public void routeFeedbackDoesNotHoldTheScreenWhileTheServerIsSlow() throws Exception {
        ConnectionDetailsFragment details = searchAndOpenFirstTrip();
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details_feedback));
        waitFor(() -> screen() instanceof RouteFeedbackScreen);
        ((TextView) screen().getContentView().findViewById(R.id.feedback_text)).setText("Late again");
        // The canned server is closed, and a bare ServerSocket on port 8080 (the port in the app's
        // URLs, as the share link shows) accepts the connection without ever answering.
        server.close();
        // takes the connection and never answers; closed after 2 s
        ServerSocket silent = new ServerSocket(8080);
        AtomicBoolean closed = new AtomicBoolean();
        // A background thread closes the socket after 2 s, ending the hanging request.
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                closed.set(true);
                silent.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        screen().getContentView().findViewById(R.id.submit_button).performClick();
        // If the click had waited for the server, the socket would already be closed by now. So
        // false here means the submit returned at once.
        assertFalse(closed.get());
        // The test waits for the socket to close so it does not outlive the test.
        waitFor(closed::get);
    }

    @Test
    public void formShowsTheCurrentPositionOnce() {
        View start = form().getContentView().findViewById(R.id.conn_start);
        assertEquals("Current position", ((TextView) start.findViewById(R.id.edit)).getText().toString());
        // The position shows once: in the edit field, while the value field's hint stays empty.
        assertEquals("", String.valueOf(((TextView) start.findViewById(R.id.value1)).getHint()));
    }

    @Test
    public void disruptorBannerOpensThePartnerAppsStorePage() throws Exception {
        form().getContentView().findViewById(R.id.qt_banner).performClick();
        // The banner must open the store_link from the config that startLoggedIn served.
        assertEquals("market://details?id=travel.partner", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void mySearchesSavesTheFormsSearchAndRerunsIt() throws Exception {
        form().onStationChosen(new LocationItem("Berlin Hbf", 8011160, 13369545, 52525589), 3);
        form().onStationChosen(new LocationItem("Hamburg Hbf", 8002549, 10006909, 53552733), 4);
        form().onOptionsItemSelected(new RoboMenuItem(R.id.menu_searches));
        waitFor(() -> screen() instanceof MySearchesPage);
        // The new-search button saves the form's current search to the profile.
        screen().getContentView().findViewById(R.id.newsearch_button).performClick();
        assertEquals(1, CloudAccount.getCurrentProfile().getSearches().size());

        // The destination is cleared so that rerunning the saved search must restore it.
        ConnectionRequestScreen.connectionRequest.setTargetLocation(new LocationItem());
        ListView searches = (ListView) screen().getContentView().findViewById(R.id.searchList);
        searches.performItemClick(null, 0, 0);
        waitFor(() -> screen() instanceof RouteTabbedView);
        assertEquals("Hamburg Hbf", ConnectionRequestScreen.connectionRequest.getTargetLocation().getName());
    }

    @Test
    public void languageChoiceIsStoredAndRestartsTheApp() throws Exception {
        form().onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_language));
        AlertDialog chooser = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The language dialog is picked from all shown dialogs by its title; the last match
            // wins.
            if (dialog instanceof AlertDialog && "Language".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                chooser = (AlertDialog) dialog;
            }
        }
        // Choosing item 0 and confirming finishes the activity and starts it again. After the
        // restart, the form shows German labels.
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(app::isFinishing);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(TalnolorApp.class.getName(), restart.getComponent().getClassName());
        // The old activity is torn down before a new one is built from the restart intent.
        controller.pause().stop().destroy();
        app = Robolectric.buildActivity(TalnolorApp.class, restart).setup().get();
        waitFor(() -> screen() instanceof RouteTabbedView);
        assertTrue(texts(screen().getContentView(), new ArrayList<>()).containsAll(Arrays.asList("Hinfahrt", "Hin und zurück")));
    }

    @Test
    public void sharePositionMailsALinkToIt() throws Exception {
        // A mail app is registered so the mailto intent resolves when the share option is chosen.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);

        form().onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_position));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share location", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);

        // The started intent is a chooser wrapping the mail intent in EXTRA_INTENT.
        Intent mailIntent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mailIntent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The link carries the GPS fix as the integer coordinates 13369545 and 52525589.
        assertTrue(body, body.contains("http://localhost:8080/share?app=1&tpl=location&ZX=13369545&ZY=52525589&ZKOORD=1"));
    }

    @Test
    public void dragBelowTheLastSavedSearchKeepsIt() throws Exception {
        form().onStationChosen(new LocationItem("Berlin Hbf", 8011160, 13369545, 52525589), 3);
        form().onStationChosen(new LocationItem("Hamburg Hbf", 8002549, 10006909, 53552733), 4);
        form().onOptionsItemSelected(new RoboMenuItem(R.id.menu_searches));
        waitFor(() -> screen() instanceof MySearchesPage);
        screen().getContentView().findViewById(R.id.newsearch_button).performClick();
        ListView searches = (ListView) screen().getContentView().findViewById(R.id.searchList);
        waitFor(() -> searches.getChildCount() == 1);
        // pressed below the only row and dragged right across the list
        int[] list = new int[2];
        searches.getLocationOnScreen(list);
        long start = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + 50 * i, actions[i], list[0] + 10 + 100 * i,
                    list[1] + searches.getChildAt(0).getBottom() + 40, 0);
            event.offsetLocation(-list[0], -list[1]);
            searches.dispatchTouchEvent(event);
        }
        // Two seconds of looper time let any delayed reaction to the gesture run before the saved
        // searches are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, CloudAccount.getCurrentProfile().getSearches().size());
    }

    @Test
    public void homeSearchSuggestsJourneysAndOpensTheRequestForm() throws Exception {
        // The suggest reply holds two locations, a date and time, and a connection request that
        // refers to them by index.
        server.reply("/location/suggest", "{\"common\": {\"locations\": ["
                + "{\"value\": \"Berlin Hbf\", \"id\": \"A=1@O=Berlin Hbf@L=8011160@\", \"xcoord\": 13369545, \"ycoord\": 52525589, \"type\": 1},"
                + "{\"value\": \"Hamburg Hbf\", \"id\": \"A=1@O=Hamburg Hbf@L=8002549@\", \"xcoord\": 10006909, \"ycoord\": 53552733, \"type\": 1}],"
                + " \"datetime\": [{\"date\": \"04.05.2030\", \"time\": \"09:30\", \"mode\": \"DEP\"}]},"
                + " \"requests\": [{\"type\": \"CON\", \"locations\": [[0], [1]]}]}");
        app.openStack("home");
        waitFor(() -> screen() instanceof SearchFragment);
        SearchFragment home = (SearchFragment) screen();
        home.searchField.setText("Berlin Hambur");
        // The last letter is appended separately, as a typed key would be. The suggest request
        // must still carry the full text "Berlin Hamburg".
        home.searchField.append("g");
        waitFor(() -> home.searchField.getAdapter().getCount() == 1);
        assertTrue(server.last("/location/suggest").uri.contains("input=Berlin%20Hamburg"));
        assertEquals("Overview from Berlin Hbf to Hamburg Hbf on Saturday 04.05.2030 at 09:30 ", home.searchField.getAdapter().getItem(0));

        // The keyboard's search action must open the request form on the connection stack and
        // cause a "/talnolor/query" request.
        home.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> app.getStackTop("connection") instanceof ConnectionRequestForm);
        waitFor(() -> server.last("/talnolor/query") != null);
    }
}
