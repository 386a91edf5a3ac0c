/*
 * Drives ConnectionOverviewScreen against a LocalServer that serves canned trip JSON. search()
 * builds a Berlin Hbf to Hamburg Hbf request for 4 May 2030 at 09:05 with only TRAIN and FERNBUS
 * enabled, plus a return request one day later if asked. load() lays the screen out, starts
 * loading and pumps the main looper until routeLoaded is set. The tests then inspect the requests
 * the server recorded, the merged and sorted Trip list, and the price texts in the screen's
 * content container. Each search first resets the cloud state and initialises a fresh profile,
 * whose product preferences seed the filters.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trip planner's result list: one journey search per chosen product, parsed, combined and sorted. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionOverviewScreenTest {

    /** Searches with trains and long-distance coaches on, as the request screen hands the request over. */
    static ConnectionOverviewScreen search(LocalServer server, String reply, boolean roundTrip) throws Exception {
        // Uses HTTP status 200.
        return search(server, 200, reply, roundTrip);
    }

    static ConnectionOverviewScreen search(LocalServer server, int code, String reply, boolean roundTrip) throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        CloudAccount.initialize(app, new CachedJsonData(app));
        DateTimeUtil time = new DateTimeUtil(), back = new DateTimeUtil();
        time.setField(Calendar.YEAR, 2030);
        time.setField(Calendar.MONTH, Calendar.MAY);
        time.setField(Calendar.DAY_OF_MONTH, 4);
        time.setField(Calendar.HOUR_OF_DAY, 9);
        time.setField(Calendar.MINUTE, 5);
        // The return time is 86400000 ms (24 hours) after the outward time, so 5 May 2030 at
        // 09:05. The round-trip test expects exactly that in retdate and rettime.
        back.setMillis(time.getUtcMillis() + 86400000L);
        JourneyRequest request = new JourneyRequest(new LocationItem("Berlin Hbf", 8011160, 13369545, 52525589),
                new LocationItem("Hamburg Hbf", 8002549, 10006909, 53552733), time);
        // The filter map starts from the profile's product preferences. Every product except TRAIN
        // and FERNBUS is then switched off, which is why exactly two searches are expected.
        request.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
        for (String product : request.getQixxitFilters().keySet()) {
            request.getQixxitFilters().put(product, "TRAIN".equals(product) || "FERNBUS".equals(product));
        }
        // Every "/query/trips" request gets the same status and body, so both product searches
        // receive the same trips.
        server.reply("/query/trips", code, reply.getBytes(StandardCharsets.UTF_8));
        // The return request swaps start and target and is given the outward request's filter map.
        JourneyRequest returnRequest = new JourneyRequest(request.getTargetLocation(), request.getStartLocation(), back);
        returnRequest.setQixxitFilters(request.getQixxitFilters());
        // A null return request makes this a one-way search.
        ConnectionOverviewScreen overview = new ConnectionOverviewScreen(app, request, roundTrip ? returnRequest : null, null);
        return load(overview);
    }

    static ConnectionOverviewScreen load(ConnectionOverviewScreen overview) throws Exception {
        overview.initLayout();
        overview.loadResults();
        // Polls up to 300 times 50 ms (about 15 s), idling the main looper each round so posted UI
        // work runs. The assert below fails the test if loading never finishes.
        for (int i = 0; i < 300 && !overview.routeLoaded; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(overview.routeLoaded);
        return overview;
    }

    static String price(ConnectionOverviewScreen overview, int column) {
        // Trip columns start at child 3 of the content container, so column 0 is child 3. The
        // first TextView of the column's first child group holds the price.
        ViewGroup priceLayout = (ViewGroup) ((ViewGroup) overview.contentContainer.getChildAt(3 + column)).getChildAt(0);
        return ((TextView) priceLayout.getChildAt(0)).getText().toString();
    }

    @Test
    public void searchesEachProductAndListsCombinedTrips() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ConnectionOverviewScreen overview = search(server, LocalServer.resource("journey/trips.json"), false);

            List<LocalServer.Request> searches = new Vector<>();
            // Only trip searches are counted; requests to other paths are ignored.
            for (LocalServer.Request sent : server.requests) {
                if (sent.uri.startsWith("/query/trips")) {
                    searches.add(sent);
                }
            }
            assertEquals(2, searches.size());
            for (LocalServer.Request sent : searches) {
                // Locations, time and date are checked in their percent-encoded form, as the body
                // is sent.
                assertTrue(sent.body, sent.body.contains("from=A%3d1%40O%3dBerlin%20Hbf%40L%3d8011160"));
                assertTrue(sent.body, sent.body.contains("to=A%3d1%40O%3dHamburg%20Hbf"));
                assertTrue(sent.body, sent.body.contains("time=09%3a05&"));
                assertTrue(sent.body, sent.body.contains("date=04.05.2030&"));
                assertTrue(sent.body, sent.body.contains("timesel=depart&"));
            }
            assertTrue(searches.get(0).body.contains("product=TRAIN&"));
            // FERNBUS is sent as product FBUS together with an extra product-section parameter.
            assertTrue(searches.get(1).body.contains("product=FBUS&"));
            assertTrue(searches.get(1).body.contains("REQ0JourneyProduct_prod_section_0_2=1&"));

            // The second train of the same cluster and the trips of the second reply are alternatives.
            Vector<Trip> trips = overview.getConnections();
            // Both replies are folded into two trips: the train, with the second train of its
            // cluster merged in as an alternative, and the coach.
            assertEquals(2, trips.size());
            Trip train = trips.get(0);
            assertEquals("C0-ice", train.getNameText());
            assertEquals("[RAIL2]", overview.combiner.getMergedValues(train, true).toString());
            assertEquals(9, overview.contentContainer.getChildCount());
            // The price is shown with a decimal comma and "EUR".
            assertEquals("49,90 EUR", price(overview, 0));

            Trip coach = trips.get(1);
            assertEquals(2, coach.getSegmentCount());
            assertEquals("Wittenberge", coach.getEndWaypoint(0).getName());
            // Start and end times of legs are read as hhmm integers, so 1130 is 11:30.
            assertEquals(1130, coach.getStartIndex(1));
            assertEquals(15, coach.getThirdCount(1));
            assertTrue(coach.isChecked());

            // Changing sortMode alone reorders the list that getConnections returns; no new search
            // is made.
            overview.sortMode = 2;
            assertEquals(coach, overview.getConnections().get(0));
        }
    }

    /** A search the server fails (HTTP 500) ends with no trips, and the app's next search runs. */
    @Test
    public void failedSearchEndsAndTheNextOneRuns() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The server answers with status 500 and a non-JSON body.
            ConnectionOverviewScreen failed = search(server, 500, "Internal error", false);
            assertTrue(failed.getConnections().isEmpty());

            server.reply("/query/trips", LocalServer.resource("journey/trips.json"));
            // The new screen reuses the failed screen's context and request without a return
            // request. Getting two trips shows that the failed search left nothing blocking the
            // next one.
            ConnectionOverviewScreen next = load(new ConnectionOverviewScreen(failed.talnolorContext, failed.originRequest, null));
            assertEquals(2, next.getConnections().size());
        }
    }

    /** An error code after the trips keeps them but says so; weights from the server steer the default sort. */
    @Test
    public void errorAfterTripsKeepsThemAndServerWeightsSort() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The served weight priceFactor 100 changes the default order, so the bus trip comes
            // first below.
            server.reply("/config/weights.json", "{\"priceFactor\": 100}");
            String reply = LocalServer.resource("journey/trips.json").trim();
            // The last two characters of the trimmed reply are replaced by a closing bracket and
            // an error field, so the trips stay in place and error 5 follows them.
            ConnectionOverviewScreen overview = search(server, reply.substring(0, reply.length() - 2) + "], \"error\": 5}", false);

            // The error message appears as the second child of the scroll overlay, while the trips
            // are still listed.
            assertEquals("The reply could not be read.", ((TextView) ((ViewGroup) overview.scrollOverlay).getChildAt(1)).getText().toString());
            Vector<Trip> trips = overview.getConnections();
            assertEquals(2, trips.size());
            assertEquals("C0-bus", trips.get(0).getNameText());
        }
    }

    /** A round trip: the outward search sends the return time, and the chosen trip's return connections are listed by combined price. */
    @Test
    public void roundTripListsReturnsByCombinedPrice() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ConnectionOverviewScreen outward = search(server, LocalServer.resource("journey/roundtrip.json"), true);
            String sent = server.last("/query/trips").body;
            // The outward search must carry the return date and time computed in search().
            assertTrue(sent, sent.contains("rettime=09%3a05&") && sent.contains("retdate=05.05.2030&"));

            // What the details screen's "next" does with the chosen outward trip (see AddOutboundRunnable)
            Trip chosen = outward.getConnections().get(0);
            // The outward query's origin is set to the chosen trip, and a screen is built with the
            // chosen trip's connections and the outward screen as its parent.
            outward.journeyQuery.origin = chosen;
            ConnectionOverviewScreen back = new ConnectionOverviewScreen(outward.talnolorContext, outward.originRequest,
                    outward.returnRequest, chosen.getConnections(), outward);
            // The back screen shares the outward query, so it knows which outward trip was chosen.
            back.setRouteState(outward.journeyQuery);
            load(back);

            assertEquals("PTC0-back2", back.getConnections().get(0).getNameText());
            // Columns are ordered by combined price, ascending: 96,00 before 110,00.
            assertEquals("96,00 EUR", price(back, 0));
            assertEquals("110,00 EUR", price(back, 1));
        }
    }
}
