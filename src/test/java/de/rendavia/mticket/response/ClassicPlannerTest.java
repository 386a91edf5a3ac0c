/*
 * Drives the classic connection planner through its screens under Robolectric, mostly against the
 * local servers that Replacements.start opens. openForm starts a fresh app on a maps view link
 * after saving both of its stations, so the request form opens filled. The tests then use the
 * ClassicScreens helpers to tap the search row, wait for the overview and detail screens, and open
 * rows by text or tag. Those rows lead to later connections, train stops, the shop, push
 * subscriptions, price, map and export. Two tests need no Replacements: one writes its server
 * error with ClassicScreens.timetable, and one replays a search stored in a record store.
 */
package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static de.rendavia.mticket.response.ClassicScreens.timetable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.talnolor.test.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The classic planner: a link opens the request form, the search asks URL_TALNOLOR and lists the connections of its reply. */
@RunWith(RobolectricTestRunner.class)
public class ClassicPlannerTest {

    /**
     * saddr and daddr each carry coordinates with a name in brackets; the percent-encoded
     * destination name is the UTF-8 form of "Hohenbrück", the same name openForm saves.
     */
    private static final String LINK = "http://maps.google.com/maps?saddr=51.08,9.97(Eichfeld)&daddr=51.5,10.7(Hohenbr%C3%BCck)";

    /** The form as a maps link fills it, with both stations of the replacements' network picked before. */
    static TalnolorApp openForm() throws Exception {
        // The stations are saved before the app is built, so the form can match the link's names
        // to stations with ids; their L= values come back as from and to in the shop link that
        // ticketRowOpensTheShopForTheConnection checks.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), station("Eichfeld", "A=1@O=Eichfeld@L=8000104"),
                station("Hohenbrück", "A=1@O=Hohenbrück@L=8000108"));
    }

    static LocationItem station(String name, String id) {
        LocationItem station = new LocationItem(name, id);
        station.setType(1);
        return station;
    }

    static long departure(Connection connection) {
        // Joins the connection's day and the first stop's hhmm departure into epoch minutes, so
        // departures on different days can be compared as plain longs.
        return DateTimeUtil.fromDaysAndHhmm(connection.getDays(), connection.getDepartTime(0)).getEpochMinutes();
    }

    static long arrival(Connection connection) {
        // Same as departure, but with the arrival time at the last stop, index getStopCount() - 1.
        return DateTimeUtil.fromDaysAndHhmm(connection.getDays(), connection.getArriveTime(connection.getStopCount() - 1)).getEpochMinutes();
    }

    /** The details of the first connection that the form's search lists. */
    static ConnectionDetailScreen firstDetails(TalnolorApp app) throws InterruptedException {
        // Needs a form on screen: it searches, opens the first row tagged "con" (row takes the
        // first match in page order), and waits for the detail screen.
        tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
        tap(row(screen(app, ConnectionOverview.class), "con"));
        return screen(app, ConnectionDetailScreen.class);
    }

    /** The detail screen's row of the section, with the tag. */
    static PageItem sectionRow(ResponsePage page, int section, String tag) {
        // Unlike ClassicScreens.row this does not wait, so the page must already have its rows; a
        // row matches only if both its tag and its section number agree.
        for (int i = 0; i < page.getItemCount(); i++) {
            // Comparing through Integer.valueOf(section).equals means rows whose value is null or
            // not an Integer are skipped instead of throwing.
            if (tag.equals(page.getItem(i).getTag()) && Integer.valueOf(section).equals(page.getItem(i).getValue())) {
                return page.getItem(i);
            }
        }
        // Fails the test with the tag and section it looked for, instead of returning null.
        throw new AssertionError("no row " + tag + " " + section);
    }

    @Test
    public void searchListsConnectionsThatOpenTheirDetails() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));

            ConnectionOverview overview = screen(app, ConnectionOverview.class);
            // The overview fills after the screen appears, so the test waits for all five
            // connections before reading the first one.
            Screens.waitFor(() -> overview.connectionSet.size() == 5);
            Connection first = overview.connectionSet.get(0);
            // RE 5 to Talstadt Hbf, a walk to the ICE's platform, ICE 15 to Hohenbrück
            assertEquals("Eichfeld", first.getDepartName(0));
            assertEquals("Hohenbrück", first.getArriveName(first.getStopCount() - 1));
            // The walk between the two trains does not add a change: three sections, one change.
            assertEquals(1, first.getChangeCount());
            assertTrue(first.getStationName(0).startsWith("RE "));
            tap(row(overview, "con"));

            ConnectionDetailScreen detail = screen(app, ConnectionDetailScreen.class);
            // a tap on the walk shows its map; OK on the selected walk lists its path
            detail.selectItemOf(sectionRow(detail, 1, "info"));
            detail.onAction(ResponsePage.okCommand, detail);
            JourneyDetailScreen walk = screen(app, JourneyDetailScreen.class);
            assertEquals("Talstadt Hbf, Pl. 1 \u2192 Talstadt Hbf, Pl. 1", walk.getItem(0).getText());
        }
    }

    @Test
    public void laterListsTheConnectionsThatArriveAfterTheShownOnes() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
            ConnectionOverview overview = screen(app, ConnectionOverview.class);
            // The old last connection is kept before the list changes, because the same
            // connectionSet is filled again in place.
            Connection last = overview.connectionSet.get(overview.connectionSet.size() - 1);

            tap(row(overview, "after"));
            // Waiting until the first departure passes the old last one shows the whole list was
            // replaced by later trains, not extended.
            Screens.waitFor(() -> departure(overview.connectionSet.get(0)) > departure(last));
            // The later page holds five connections again, as many as the first page.
            assertEquals(5, overview.connectionSet.size());
            // no later departure arrives as early as the last shown one
            assertTrue(arrival(overview.connectionSet.get(0)) > arrival(last));
        }
    }

    /** Later, picked while the list still loads, runs once it is there, though the selection has moved to a connection meanwhile. */
    @Test
    public void laterPickedWhileTheListLoadsRunsLaterWhenItIsThere() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
            ConnectionOverview overview = screen(app, ConnectionOverview.class);
            Connection last = overview.connectionSet.get(overview.connectionSet.size() - 1);

            // The selection moves to a connection row just before the task starts, so the later
            // search has to run while a connection, not the "after" row, is selected.
            overview.selectItemOf(row(overview, "con"));
            new ProgressTask(overview).execute(2);
            // The test passes only once a list of later departures replaces the first one.
            Screens.waitFor(() -> departure(overview.connectionSet.get(0)) > departure(last));
        }
    }

    @Test
    public void ticketRowOpensTheShopForTheConnection() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(firstDetails(app), "ticket"));

            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can
            // take it after the wait.
            Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            String shop = shadowOf(app).getNextStartedActivity().getDataString();
            // The shop link carries the L= ids of the stations openForm saved, 8000104 as from and
            // 8000108 as to.
            assertTrue(shop, shop.startsWith("http://localhost:8080/shop/ticket?") && shop.contains("from=8000104") && shop.contains("to=8000108"));
        }
    }

    @Test
    public void notifyMeSavesASubscriptionOfTheConnection() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            PushSettings.setPushMail(app, "push@localhost");
            tap(row(firstDetails(app), "pushabo"));

            tap(row(screen(app, PushSubscriptionPage.class), TalnolorTexts.getText("PUSH_ABO")));
            screen(app, PushSubscriptionsScreen.class);
            // The subscription counts as saved when isSubscribed finds it in the IDLIST string of
            // the "push" record store.
            assertTrue(PushSubscriptionsScreen.isSubscribed(app, RecordStoreCache.open(app, "push").getString("IDLIST")));
        }
    }

    /** "Show all stops" lists the stops each train passes between its departure and arrival (RE 5 via Talstadt Nord, ICE 15 via Seeburg). */
    @Test
    public void allStopsListTheStopsBetweenEachTrainsDepartureAndArrival() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            firstDetails(app);
            // The menu entry switches on all stopovers; the detail screen then adds rows tagged
            // "track...".
            Screens.menu(app, TalnolorTexts.getText("CMD_ALLSTOPOVER_EIN"));

            ConnectionDetailScreen detail = screen(app, ConnectionDetailScreen.class);
            // A one-element array, because the lambda may only change a variable that is
            // effectively final.
            String[] stops = new String[1];
            waitFor(() -> {
                // Cleared on every poll, so texts from an earlier, unfinished try are not counted
                // twice.
                stops[0] = "";
                for (int i = 0; i < detail.getItemCount(); i++) {
                    // String.valueOf also takes rows with a null tag, which become "null" and are
                    // left out.
                    stops[0] += String.valueOf(detail.getItem(i).getTag()).startsWith("track") ? detail.getItem(i).getText() + ";" : "";
                }
                return !stops[0].isEmpty();
            });
            // Exactly one stop between departure and arrival for each train, in order, each
            // followed by ";".
            assertEquals("Talstadt Nord;Seeburg;", stops[0]);
        }
    }

    /** The export by SMS tells the first section's departure and line. */
    @Test
    public void exportTellsTheConnectionsTimesAndLine() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
            PageItem row = row(screen(app, ConnectionOverview.class), "con");
            // The connection is read from the row's value before the tap, to build the expected
            // SMS text.
            Connection first = (Connection) row.getValue();
            tap(row);
            screen(app, ConnectionDetailScreen.class);
            Screens.menu(app, TalnolorTexts.getText("EXPORT"));
            // Picks the second entry of the export choice; the activity it starts carries the text
            // in the "sms_body" extra.
            shadowOf(screen(app, ListChoiceDialog.class).listView).performItemClick(1);

            String body = shadowOf(app).getNextStartedActivity().getStringExtra("sms_body");
            // The body must begin with the first section's formatted departure time, a tab, its
            // section name and a newline.
            assertTrue(body, body.startsWith(TalnolorTexts.formatTime(first.getDepartureTime(0)) + "\t" + first.getSectionName(0) + "\n"));
        }
    }

    /** The cell of a row of the overview, as drawn. */
    static TextView cell(PageItem row, int column) {
        // The row's value view is a ViewGroup whose children are the columns, so a column number
        // is a child index.
        return (TextView) ((ViewGroup) row.valueView).getChildAt(column);
    }

    static int left(TextView cell) {
        // getLocationOnScreen fills x and y; only x is kept, to compare left edges.
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        return at[0];
    }

    /** With the large font, each header stands over its column on one line, and the times stay on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void overviewHeadersStandOverTheirColumnsWithTheLargeFont() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            // The larger size is set before the search, so the overview's rows are built with it.
            PageItem.setFontSize(app, 2);
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
            ConnectionOverview overview = screen(app, ConnectionOverview.class);
            PageItem header = row(overview, TalnolorTexts.getText("OV_HEAD_AB"));
            PageItem first = row(overview, "con");
            // Lets the main looper finish layout, so positions, widths and line counts are
            // measured.
            shadowOf(Looper.getMainLooper()).idle();

            for (int column : new int[] {0, 2, 4, 5}) {
                // Header and first row must begin at the same x, so each title stands over its
                // column.
                assertEquals(left(cell(first, column)), left(cell(header, column)));
                assertEquals(1, cell(first, column).getLineCount());
                // each header on one line, and whole
                TextView title = cell(header, column);
                assertEquals(title.getText().toString(), 1, title.getLineCount());
                // The title's measured text must fit between the compound paddings, so it is shown
                // in full, not cut or wrapped.
                assertTrue(title.getText().toString(), title.getPaint().measureText(title.getText().toString())
                        <= title.getWidth() - title.getCompoundPaddingLeft() - title.getCompoundPaddingRight());
            }
        } finally {
            // Runs even when an assertion fails, so font size 1 is set back for the tests that
            // follow.
            PageItem.setFontSize(new AppContextProvider(RuntimeEnvironment.getApplication()), 1);
        }
    }

    /** The texts shown in the view and the views inside it. */
    static void shownTexts(View view, List<TextView> found) {
        // Only visible texts count: a TextView with height 0 or empty text is skipped, but a
        // ViewGroup's children are always searched.
        if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The detail's stop rows show their stations, their times in the left column, and their platforms clear of the scroll bar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void detailRowsShowStationsTimesAndPlatforms() throws Exception {
        try (Replacements servers = Replacements.start()) {
            ConnectionDetailScreen detail = firstDetails(openForm());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ClassicScreens.shows(detail.getContentView(), "Eichfeld") && ClassicScreens.shows(detail.getContentView(), "Hohenbrück"));
            List<TextView> cells = new ArrayList<>();
            for (int i = 0; i < detail.getItemCount(); i++) {
                // Only departure and arrival rows are searched; the texts of all their views go
                // into one list.
                if ("dep".equals(detail.getItem(i).getTag()) || "arr".equals(detail.getItem(i).getTag())) {
                    shownTexts(detail.getItem(i).getView(), cells);
                }
            }
            int[] scroller = new int[2];
            detail.scrollView.getLocationOnScreen(scroller);
            Set<Integer> timeColumns = new HashSet<>();
            for (TextView cell : cells) {
                // A text of the form hh:mm is a time; each time's left edge goes into the set, so
                // one entry means all times stand in one column.
                if (cell.getText().toString().matches("\\d\\d:\\d\\d")) {
                    timeColumns.add(left(cell));
                }
                // Every text's right edge must end left of the scroll bar: the scroll view's right
                // edge minus its vertical scroll bar width.
                assertTrue(cell.getText().toString(), left(cell) + cell.getWidth() <= scroller[0] + detail.scrollView.getWidth() - detail.scrollView.getVerticalScrollbarWidth());
            }
            assertEquals(1, timeColumns.size());
        }
    }

    @Test
    public void serverErrorShowsItsMessageAndNoTimetable() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Every query gets a reply with error class 40, code 1 and first and last day 0, and
            // no connections.
            server.reply("/talnolor/query", 200, timetable(40, 1, 0, 0));
            TalnolorApp app = openForm();
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));

            MessageDialog error = screen(app, MessageDialog.class);
            // The message is the server-error text followed by the class and code from the reply:
            // " (40 1)".
            assertEquals(TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_1") + " (40 1)", error.getMessage());
            BaseScreenFragment top = TalnolorApp.getStacks(app).get("connection").peek();
            // The connection stack's top may be some other page, but not an overview holding a
            // loaded reply.
            assertFalse(top instanceof ConnectionOverview && ((ConnectionOverview) top).connectionSet.getResource() != null);
        }
    }

    /** The menu's last search: the form and the overview of the stored request and reply, as the overview's alternative search leaves them. */
    @Test
    public void menuReplaysLastSearch() throws Exception {
        // Started with no intent, as by the launcher; the stored request and reply are written
        // after start has reset the stores.
        TalnolorApp app = start(null);
        JourneyRequest last = new JourneyRequest(new LocationItem("Berlin Hbf", "A=1@L=8011160"), new LocationItem("Hamburg Hbf", "A=1@L=8002549"), null);
        RecordStoreCache alternatives = RecordStoreCache.open(app, "alternatives");
        alternatives.putString("rp", last.serialize());
        // One direct ICE 1000 train from 08:00 to 09:41, with first day 17000 and last day 17006.
        alternatives.put("hafasplan", timetable(new String[] {"Berlin Hbf;Hamburg Hbf;800;941;ICE 1000;Hamburg-Altona"}, 30, 0, 17000, 17006));
        // The bottom bar's "departure" button opens DepartureArrivalForm, whose navigator supplies
        // the last-search menu item.
        TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
        DepartureArrivalForm form = screen(app, DepartureArrivalForm.class);

        // The menu item is identified by the hash code of lastSotItem, so this is the id the app's
        // menu handler receives.
        app.onOptionsItemSelected(new RoboMenuItem(form.getNavigator().lastSotItem.hashCode()));
        ConnectionOverview overview = screen(app, ConnectionOverview.class);
        assertEquals("Hamburg Hbf", overview.connectionSet.getRequest().getTargetLocation().getName());
        // The reply read back reports 17000 levels, the firstDay given to timetable.
        assertEquals(17000, overview.connectionSet.getResource().getLevelCount());
        assertEquals("ICE 1000", ((Connection) row(overview, "con").getValue()).getSectionName(0));
        assertEquals("connection", app.getCurrentStackName());
        Stack<BaseScreenFragment> stack = TalnolorApp.getStacks(app).get("connection");
        // The overview sits directly above a ConnectionRequestForm in the connection stack, so
        // Back leads to the form.
        assertTrue(stack.get(stack.size() - 2) instanceof ConnectionRequestForm);
    }

    /** The price row shows the price server's page with the fare of the connection: RE 5 and ICE 15 at the network's fare per km. */
    @Test
    public void priceRowShowsTheFareOfTheConnection() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(firstDetails(app), "price"));

            MessageDialog price = screen(app, MessageDialog.class);
            // Without DOTALL, the regex works line by line: on a line with braces it keeps the
            // text between the last '{' and the last '}', the price page's URL.
            String url = Screens.texts(price.getDialog().getWindow().getDecorView()).replaceAll(".*\\{(.*)}.*", "$1");
            // The page is loaded from the price server, so the fare is checked as the server
            // computes it.
            try (InputStream in = new URL(url).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page, page.contains("Price: 16.71 EUR"));
            }
        }
    }

    /** "Show map" shows the connection's route: its stations, from Eichfeld by Talstadt Hbf to Hohenbrück. */
    @Test
    public void showMapShowsTheConnectionsRoute() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            tap(row(firstDetails(app), "showmap"));

            MapController map = MapScreenTest.map(app);
            // The map fills after it opens, so the wait lasts until the titles hold all three
            // stations.
            waitFor(() -> MapScreenTest.titles(map).containsAll(Arrays.asList("Eichfeld", "Talstadt Hbf", "Hohenbrück")));
        }
    }

    /** The map of a train's stops draws the RE 5's run from its start Eichfeld by Talstadt Nord and Talstadt Hbf to Wiesental. */
    @Test
    public void trainStopsMapShowsTheTrainsStops() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = openForm();
            ConnectionDetailScreen detail = firstDetails(app);
            // Section 0 is RE 5; OK on its info row opens TrainStopsScreen, whose "showmap" row is
            // tapped next.
            detail.selectItemOf(sectionRow(detail, 0, "info"));
            detail.onAction(ResponsePage.okCommand, detail);
            tap(row(screen(app, TrainStopsScreen.class), "showmap"));

            MapController map = MapScreenTest.map(app);
            // The route line has to be the map's first object; the wait also covers the station
            // titles arriving.
            waitFor(() -> MapScreenTest.titles(map).contains("Eichfeld") && map.objects.get(0) instanceof RouteLine);
            // containsAll checks only that these three coordinates are among the line's points,
            // not their order.
            assertTrue(((RouteLine) map.objects.get(0)).options.points.containsAll(Arrays.asList(new GeoPosition(51.03, 10.01),
                    new GeoPosition(51.0, 10.0), new GeoPosition(50.9, 10.13))));
        }
    }
}
