/*
 * Hands TalnolorApp intents the way Android does, either at launch through an ActivityController
 * or later as a new intent. Each test checks which named stack the intent lands on and which page
 * is on top of it. launch and deliver both wait until the app has cleared its intent, the sign
 * that handling is done, so the asserts after them see finished stacks. Every test starts from
 * CloudReset. Tests that need server answers run against a LocalServer, with canned replies set
 * per path and the last request per path read back. Some tests write stores through the
 * controller's activity before calling launch(), which runs setup on that existing controller.
 * find, shows and tap locate views by their shown text or hint.
 */
package de.talnolor.main;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.ConnectionDetailsFragment;
import de.rendavia.mticket.response.ConnectionListScreen;
import de.rendavia.mticket.response.ConnectionOverview;
import de.rendavia.mticket.response.ConnectionParser;
import de.rendavia.mticket.response.ConnectionRequestScreen;
import de.rendavia.mticket.response.ConnectionRequestForm;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.DepartureArrivalForm;
import de.rendavia.mticket.response.FavoritesPage;
import de.rendavia.mticket.response.FavoritesScreen;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.MapResultScreen;
import de.rendavia.mticket.response.PushSettings;
import de.rendavia.mticket.response.PushSubscriptionDetailScreen;
import de.rendavia.mticket.response.PushSubscriptionsScreen;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.RelationListPage;
import de.rendavia.mticket.response.RouteTabbedView;
import de.rendavia.mticket.response.StationActionsScreen;
import de.rendavia.mticket.response.StationRegistry;
import de.rendavia.mticket.response.StringUtils;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Links and actions as Android hands them to TalnolorApp, on launch or as a new intent, and the stacks they leave. */
@RunWith(RobolectricTestRunner.class)
public class TalnolorAppIntentsTest {

    /**
     * These fields are shared between the helpers and the tests. A test that builds its own
     * controller must also set app before it calls launch().
     */
    private ActivityController<TalnolorApp> controller;
    private TalnolorApp app;

    @Before
    public void freshInstall() throws Exception {
        // Resetting before each test keeps stores written by another test from changing where an
        // intent lands.
        CloudReset.reset();
    }

    /** Launches with the intent and waits until the startup sequence has handled it. */
    private void launch(Intent intent) throws Exception {
        // This only builds the activity. app is taken before setup so that the wait in launch()
        // watches the same instance.
        controller = Robolectric.buildActivity(TalnolorApp.class, intent);
        app = controller.get();
        launch();
    }

    private void launch() throws Exception {
        // setup takes the activity through create, start and resume. The app may handle its intent
        // after setup returns, so the next line waits for it.
        controller.setup();
        // The app sets its intent to null once the intent is handled. That makes this wait the
        // point after which the stacks are final.
        waitFor(() -> app.getIntent() == null);
    }

    private void deliver(Intent intent) throws Exception {
        // newIntent hands the intent to the activity that is already running, and the same
        // cleared-intent wait follows.
        controller.newIntent(intent);
        waitFor(() -> app.getIntent() == null);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Returns null when the stack does not exist yet or is empty, so an instanceof assert fails
     * instead of throwing.
     */
    private BaseScreenFragment top(String stack) {
        Stack<BaseScreenFragment> pages = TalnolorApp.getStacks(app).get(stack);
        return pages == null || pages.isEmpty() ? null : pages.peek();
    }

    private static View find(View view, String text) {
        // a station field shows its station as text, or as its hint when the field's view was built before the station was set
        if (view instanceof TextView && (((TextView) view).getText() + " " + ((TextView) view).getHint()).contains(text)) {
            // Text and hint are joined with a space, so a field with empty text and the hint
            // "Hamburg Hbf" still matches "Hamburg Hbf".
            return view;
        }
        // The search is depth-first, and the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** Clicks the row that shows the text, as the user taps it. */
    private static void tap(View view, String text) {
        View row = find(view, text);
        // The walk climbs from the matched text to its nearest ancestor that has a click listener,
        // so some ancestor of the text must be clickable.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void mapLinksOpenTheClassicFormWithTheirTarget() throws Exception {
        // The geo URI's q label is the place the classic form is expected to show.
        launch(view("geo:53.55,9.99?q=Hamburg+Hbf"));
        BaseScreenFragment geo = top("connection");
        assertTrue(geo instanceof ConnectionRequestForm);
        // The form may fill its station field only after the launch handling, so the test waits
        // for the text.
        waitFor(() -> shows(geo.getContentView(), "Hamburg Hbf"));

        // A maps link with start and destination is delivered to the app that is already running.
        deliver(view("http://maps.google.com/maps?saddr=Bremen&daddr=Hannover"));
        BaseScreenFragment maps = top("connection");
        // The second link pushes a new form instead of reusing the one the geo link opened.
        assertTrue(maps instanceof ConnectionRequestForm && maps != geo);
        waitFor(() -> shows(maps.getContentView(), "Hannover") && shows(maps.getContentView(), "Bremen"));
    }

    @Test
    public void journeyAndRatingLinks() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // T$from$to$yyyyMMddHHmm
            launch(view("dbnavigator://conrec?VH=T%24A%3D1%40O%3DHamburg%24A%3D1%40O%3DBremen%24202501011200%24"));
            // The form stays at the bottom of the connection stack while the overview is pushed on
            // top of it.
            assertTrue(TalnolorApp.getStacks(app).get("connection").get(0) instanceof ConnectionRequestForm);
            waitFor(() -> top("connection") instanceof ConnectionOverview);
            // The overview's search reaches the local server, and the body must carry the start
            // station from the link.
            waitFor(() -> server.last("/talnolor/query") != null);
            assertTrue(server.last("/talnolor/query").body.contains("Hamburg"));
        }
        // the app's own scheme skips the welcome page
        CloudReset.reset();
        // The second launch replaces both controller and app, and the reset before it makes this a
        // fresh install again.
        launch(view("qixxit://rating"));
        assertEquals("connection", app.getCurrentStackName());
        assertTrue(TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
    }

    @Test
    public void travelappLinks() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The location reply holds a single station match, so the station board can use it
            // directly.
            server.reply("/xml/location", "<ResC><MLc n=\"Hamburg Hbf\" t=\"ST\" i=\"A=1@O=Hamburg Hbf\" x=\"10006000\" y=\"53553000\"/></ResC>");
            server.reply("/stboard/journeys", "{\"journeys\":[{\"fpTime\":\"08:15\",\"fpDate\":\"01.03.2027\",\"prod\":\"ICE 1\",\"dir\":\"Kiel\"}]}");
            // The board query checked below must carry boardtype=arr and the name of the resolved
            // station.
            launch(view("travelapp://stboard?input=Hamburg&boardType=arr&start=1"));
            assertTrue(TalnolorApp.getStacks(app).get("departure").get(0) instanceof DepartureArrivalForm);
            // The test waits for the result list that shows the ICE 1 journey from the canned
            // reply, not just for the list page.
            waitFor(() -> top("departure") instanceof ConnectionListScreen && shows(top("departure").getContentView(), "ICE 1"));
            String query = server.last("/stboard/journeys").body;
            // The query is passed as the assert message, so a failure shows what was sent.
            assertTrue(query, query.contains("station=Hamburg%20Hbf") && query.contains("boardtype=arr"));

            deliver(view("travelapp://map?X=9990000&Y=53550000&NAME=Hafen"));
            // on the stack in front
            assertTrue(top("departure") instanceof MapResultScreen);
            // The map page asks the local server for points of interest, and the test waits for
            // that request.
            waitFor(() -> server.last("/xml/poi") != null);

            // a start the location server finds twice is offered as a choice
            server.reply("/xml/location", "<ResC><MLc n=\"Hamburg Hbf\" t=\"ST\" i=\"A=1@O=Hamburg Hbf\" x=\"10006000\" y=\"53553000\"/>"
                    + "<MLc n=\"Hamburg-Altona\" t=\"ST\" i=\"A=1@O=Hamburg-Altona\" x=\"9935000\" y=\"53552000\"/></ResC>");
            // The start S is now matched against the two-station reply set above, so the choice
            // offered must list the second station.
            deliver(view("travelapp://location?S=Hamburg&Z=Bremen"));
            waitFor(() -> top("connection") instanceof MapResultScreen);
            waitFor(() -> shows(top("connection").getContentView(), "Hamburg-Altona"));
        }
        // while a guidance runs, the link of its change notification opens the guided trip
        String trip = "{\"name\":\"C\",\"identifier\":\"g1\",\"sections\":[{\"name\":\"ICE 1\",\"type\":\"JOURNEY\","
                + "\"classification\":\"JOURNEY\",\"locations\":[{\"name\":\"Berlin\",\"dep\":[2030,1,1,10,0]},"
                + "{\"name\":\"Leipzig\",\"arr\":[2030,1,1,11,0]}]}]}";
        // The trip JSON is parsed into a connection and put into the cloud cache together with its
        // route point. The -1 passed here matches the link's routecloudkey, and g1 is the trip's
        // identifier.
        CloudAccount.getCache().setConnection(ConnectionParser.parseFirstConnection(trip, app, -1, false), app);
        CloudAccount.getCache().setRoutePoint(new JourneyRequest(new LocationItem("Berlin"), new LocationItem("Leipzig"), new DateTimeUtil()));
        deliver(view("travelapp://monitor?routecloudkey=-1&identifier=g1"));
        // The details open on whichever stack is current, so the stack name is taken from the app.
        waitFor(() -> top(app.getCurrentStackName()) instanceof ConnectionDetailsFragment);
    }

    @Test
    public void savedSearchExtrasOpenTheirForm() throws Exception {
        JourneyRequest request = new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil());
        try (LocalServer server = new LocalServer()) {
            // what ShortcutCreator puts into a shortcut
            launch(new Intent(Intent.ACTION_MAIN).putExtra("de.talnolor.android.source", 2)
                    .putExtra("de.talnolor.android.requestdata", request.serialize())
                    .putExtra("de.talnolor.android.search", true));
            // With the search extra set, the saved request is searched at once, which puts an
            // overview on top of the form.
            assertTrue(TalnolorApp.getStacks(app).get("connection").get(0) instanceof ConnectionRequestForm);
            waitFor(() -> top("connection") instanceof ConnectionOverview);
            waitFor(() -> server.last("/talnolor/query") != null);
        }
        // After the request type changes and the source extra is 1, the same request lands on the
        // departure stack's form. Without the search extra, the form shows the request without
        // searching.
        request.setRequestType(1);
        deliver(new Intent(Intent.ACTION_MAIN).putExtra("de.talnolor.android.source", 1)
                .putExtra("de.talnolor.android.requestdata", request.serialize()));
        assertEquals("departure", app.getCurrentStackName());
        assertTrue(top("departure") instanceof DepartureArrivalForm);
        waitFor(() -> shows(top("departure").getContentView(), "Home"));
    }

    @Test
    public void widgetConfigurationStoresTheChosenSearch() throws Exception {
        // The configure intent carries widget id 42, which must come back in the result intent.
        controller = Robolectric.buildActivity(TalnolorApp.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
        app = controller.get();
        // The stores are filled before launch() runs setup, so the app finds them when it starts.
        StationRegistry.saveStation(app, new LocationItem("Home", 1, 1, 1));
        StationRegistry.saveStation(app, new LocationItem("Work", 1, 2, 2));
        FavoritesPage.setFavorite(app, new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil()), true);
        // the widget offers searches with a timetable, as the relation download registers it
        RecordStoreCache.open(app, "relationlist").putString(StringUtils.join(new String[] {"Home", "Work", "0", "99999999"}),
                StringUtils.join(new String[] {"R1", "", "0"}));
        RelationListPage.clearIndex();
        launch();
        BaseScreenFragment page = top("favorites");
        assertTrue(page instanceof FavoritesPage);
        // No search has been chosen yet, so the result stays cancelled while the page is open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(app).getResultCode());
        waitFor(() -> shows(page.getContentView(), "Work"));

        // Tapping the Work row picks that search and finishes the activity.
        tap(page.getContentView(), "Work");
        waitFor(app::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
        assertEquals(42, shadowOf(app).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The chosen request is stored under the widget id as key in widgetdata, and it reads back
        // with Work as its target.
        JourneyRequest stored = new JourneyRequest(RecordStoreCache.open(app, "widgetdata").get("42"));
        assertEquals("Work", stored.getTargetLocation().getName());
    }

    @Test
    public void widgetFavouriteOpensItsConnection() throws Exception {
        controller = Robolectric.buildActivity(TalnolorApp.class, new Intent("de.talnolor.android.ACTION_SHOW_CONNECTION")
                .putExtra("de.talnolor.android.EXTRA_FAVORITE_DESTINATION", "Work")
                .putExtra("de.talnolor.android.EXTRA_WIDGET_CALL", true));
        app = controller.get();
        CloudAccount.initialize(app, new CachedJsonData(app));
        CloudAccount.getCurrentProfile().addFavorite("Home", new LocationItem("Home", 1, 1, 2).serialize(), 0);
        CloudAccount.getCurrentProfile().addFavorite("Work", new LocationItem("Work", 1, 2, 2).serialize(), 0);
        CloudReset.reset();
        launch();
        assertEquals("connection", app.getCurrentStackName());
        // The widget call lands on the connection tabs, and their first fragment is the request
        // form that holds the favourite destination.
        ConnectionRequestScreen form = (ConnectionRequestScreen) ((RouteTabbedView) top("connection")).getFragments()[0];
        assertEquals("Work", form.getConnectionRequest().getTargetLocation().getName());
        assertEquals(98, form.getConnectionRequest().getStartLocation().getType());
    }

    @Test
    public void actionsOpenTheirStacks() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The detail reply lists subscription 7 with an empty event history, matching the sid
            // extra of the intent.
            server.reply("/push/detail", "{\"resultCode\":\"OK\",\"subscriptions\":[{\"id\":7,"
                    + "\"statusHistory\":{\"rtEventHistory\":[],\"eventCount\":0}}]}");
            // what PushReceiver's notification opens
            controller = Robolectric.buildActivity(TalnolorApp.class,
                    new Intent("de.talnolor.android.PUSH_NOTIFICATION").putExtra("sid", "7"));
            app = controller.get();
            // The push mail and subscription 7 are stored before setup, so the notification intent
            // finds them when the app starts.
            PushSettings.setPushMail(app, "push@localhost");
            PushSubscriptionsScreen.saveSubscription(app, "7", "{}", "", "",
                    new JourneyRequest(new LocationItem("Hamburg"), new LocationItem("Berlin"), new DateTimeUtil()), "");
            launch();
            waitFor(() -> top("push") instanceof PushSubscriptionDetailScreen);
            assertEquals("push", app.getCurrentStackName());
        }
        // Each of the following actions goes to the running app and is checked by the stack it
        // brings to the front.
        deliver(new Intent("de.talnolor.android.ACTION_SHOW_FAVORITES"));
        assertTrue(top("favorites") instanceof FavoritesScreen);
        deliver(new Intent("de.talnolor.android.ACTION_SHOW_NEARBY"));
        assertTrue(top("location") instanceof StationActionsScreen);
        deliver(new Intent("de.talnolor.android.ACTION_SHOW_STATIONBOARD"));
        assertEquals("departure", app.getCurrentStackName());

        // The create-shortcut action opens the favourites page to pick from. Nothing is picked
        // here, so the result stays cancelled.
        deliver(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        assertTrue(top("favorites") instanceof FavoritesPage);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(app).getResultCode());
    }
}
