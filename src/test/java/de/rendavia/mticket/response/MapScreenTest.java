/*
 * Tests the map pages by reading MapController.objects, the pins, overlays and layers a page has
 * put into the map. The static helpers chain together: start resets cloud state and grants fine
 * location, at sets the last known GPS fix, map waits until a MapScreen is on top and laid out,
 * and titles lists pin titles. The tests cover the live traffic map, the station flyout in the
 * connection picker, a map deep link and a tile download from a server that never answers.
 */
package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.StationActionsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live map and its pickers: map pages put their markers, flyouts and layers into the map (the MapController stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    static final String STATIONS = "<ResC><MLc n=\"Hamburg Hbf\" i=\"A=1@L=8002549@\" t=\"ST\" x=\"10006908\" y=\"53552732\"/></ResC>";

    /** The app started with a GPS position at the Binnenalster. */
    static TalnolorApp start() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        // Without this permission the app could not read the GPS fix that at() sets.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return at(app, 53.55, 10.0);
    }

    /** The map of the map page on top, once it is laid out. */
    static MapController map(TalnolorApp app) throws InterruptedException {
        // Screens open asynchronously, so the test first waits for a MapScreen on top. It then
        // waits for the presenter's map view to have a nonzero width, so camera and pins exist.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MapScreen);
        MapPresenter presenter = (MapPresenter) ((MapScreen) TalnolorApp.getCurrentScreen(app)).mapController;
        waitFor(() -> presenter.mapView != null && presenter.mapView.getWidth() > 0);
        return presenter.mapView.getMap();
    }

    /**
     * Collects the titles of MapPin objects only and skips overlays. A pin without a title adds
     * null, which the live-map test uses to find the position marker.
     */
    static List<String> titles(MapController map) {
        List<String> titles = new ArrayList<>();
        for (Object object : map.objects) {
            if (object instanceof MapPin) {
                titles.add(((MapPin) object).options.title);
            }
        }
        return titles;
    }

    /**
     * Lets the app fill a fresh RoboMenu and then selects the entry whose title matches the given
     * string resource, just as a tap in the overflow menu would.
     */
    static void menu(TalnolorApp app, int title) {
        RoboMenu menu = new RoboMenu(app);
        app.onPrepareOptionsMenu(menu);
        app.onOptionsItemSelected(menu.findMenuItem(app.getString(title)));
    }

    @Test
    public void liveMapTabShowsMyPositionAndTheTrafficAroundIt() throws Exception {
        // at Talstadt Hbf, in the replacements' network
        TalnolorApp app = at(start(), 51.0, 10.0);
        app.openStack("livemap");
        MapController map = map(app);
        // the whole country first
        assertEquals(51.33, map.getCameraState().target.latitude, 0.01);
        // the filter: traffic on
        menu(app, R.string.haf_map_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        MapScreen page = (MapScreen) TalnolorApp.getCurrentScreen(app);
        // Clicks the row at index 8 of the filter list, with position and id both 8.
        page.filterList.performItemClick(page.filterList.getAdapter().getView(8, null, page.filterList), 8, 8);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The servers start only after the filter is set, so the traffic request triggered by
        // returning to the position reaches them.
        try (de.talnolor.servers.Replacements servers = de.talnolor.servers.Replacements.start()) {
            menu(app, R.string.haf_map_return_my_position);
            // the jam by the station is in the shown box, the roadworks 3 km north are not
            waitFor(() -> titles(map).contains("jam1"));
            assertTrue(!titles(map).contains("works1"));
        }
        // After returning to the position, the camera centres on the fix set by at(), latitude
        // 51.0.
        assertEquals(51.0, map.getCameraState().target.latitude, 1e-6);
        // the position marker has no title
        assertTrue(titles(map).contains(null));
        LayerOverlay traffic = null;
        for (Object object : map.objects) {
            // Keeps the last LayerOverlay among the map objects. If there is none, traffic stays
            // null and the next line fails.
            traffic = object instanceof LayerOverlay ? (LayerOverlay) object : traffic;
        }
        // the tiles carry the traffic server's timestamp
        String tiles = ((UrlTileSource) traffic.options.tileSource).getTileUrl(1, 2, 3).toString();
        assertTrue(tiles, tiles.matches("http://localhost:8080/tiles/traffic/3/1/2\\.png\\?d=1&t=[0-9]+"));
    }

    @Test
    public void mapPickerStationFlyoutShowsDeparturesAndSetsTheStart() throws Exception {
        // The position lies about 0.001 degrees from Talstadt Hbf, inside the replacements'
        // network.
        TalnolorApp app = at(start(), 51.001, 10.001);
        app.openStack("connection");
        // Waits until the connection form has created the view with id 100, then clicks it while
        // the servers run.
        waitFor(() -> app.findViewById(100) != null);
        try (Replacements servers = Replacements.start()) {
            app.findViewById(100).performClick();
            MapController map = map(app);
            waitFor(() -> titles(map).contains("Talstadt Hbf"));
            MapPresenter presenter = (MapPresenter) ((MapScreen) TalnolorApp.getCurrentScreen(app)).mapController;
            MapPin station = null;
            for (Object object : map.objects) {
                // Keeps the last pin titled "Talstadt Hbf", the one the flyout is opened for.
                station = object instanceof MapPin && "Talstadt Hbf".equals(((MapPin) object).options.title) ? (MapPin) object : station;
            }
            // a tap on the station: its next departures, of the lines that stop there
            presenter.selectMarker(station);
            // The flyout loads asynchronously, so the test waits until its departure list exists
            // and holds exactly ten entries.
            waitFor(() -> app.findViewById(R.id.haf_departures) != null && ((ListView) app.findViewById(R.id.haf_departures)).getAdapter().getCount() == 10);
            ListView departures = (ListView) app.findViewById(R.id.haf_departures);
            for (int i = 0; i < 10; i++) {
                String direction = ((TimetableEntry) departures.getAdapter().getItem(i)).getDirectionText();
                assertTrue(direction, Arrays.asList("›  Hohenbrück", "›  Wiesental", "›  Eichfeld", "›  Steinfurt Flughafen").contains(direction));
            }
            // the minutes read (white, as the list sets them within the hour, on their dark badge), on the flyout's opaque ground
            TextView minutes = (TextView) departures.getAdapter().getView(0, null, departures).findViewById(R.id.haf_stboard_rtcountdown);
            // The badge behind the minutes must be darker than the white text by more than 0.5 in
            // luminance.
            assertTrue(Color.luminance(app.getColor(R.color.haf_prim_white)) - Color.luminance(((ColorDrawable) minutes.getBackground()).getColor()) > 0.5f);
            // The list's parent, the flyout body, must have a fully opaque background colour.
            assertEquals(0xFF, Color.alpha(((ColorDrawable) ((View) departures.getParent()).getBackground()).getColor()));
            // a zoom shows the zoom buttons, below the list and not over it
            map.moveTo(CameraUpdates.zoomIn());
            View zoom = (View) app.findViewById(R.id.map_zoom_in).getParent();
            Rect list = new Rect();
            Rect buttons = new Rect();
            // Both rects are only valid once the views are visible, so this waits until
            // getGlobalVisibleRect returns true for each.
            waitFor(() -> zoom.getGlobalVisibleRect(buttons) && departures.getGlobalVisibleRect(list));
            assertFalse(list + " " + buttons, Rect.intersects(list, buttons));
        }
        // Read after the servers stop: the flyout label still shows the selected station.
        assertEquals("Talstadt Hbf", ((TextView) app.findViewById(R.id.haf_label_station)).getText().toString());
        app.findViewById(R.id.haf_button_set_station).performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
        // Setting the station returns to the route tabs and writes it as the start of the shared
        // connection request.
        assertEquals("Talstadt Hbf", ConnectionRequestScreen.connectionRequest.getStartLocation().getName());
    }

    @Test
    public void mapLinkShowsThePlaceWithTheStationsAroundIt() throws Exception {
        CloudReset.reset();
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("travelapp://map?X=10100000&Y=50960000&NAME=Marktplatz"))).setup().get();
            MapController map = map(app);
            // the stations within 5 km of the link's position, before the map opens
            waitFor(() -> titles(map).containsAll(Arrays.asList("Marktplatz", "Mühlbach", "Rodenau")));
            // Talstadt Hbf lies outside the radius around the link's point, so it must not be
            // pinned.
            assertFalse(titles(map).contains("Talstadt Hbf"));
            assertEquals(50.96, map.getCameraState().target.latitude, 1e-6);
        }
    }

    @Test
    public void tileFromAServerThatNeverAnswersGivesUpAfterTheTimeout() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        // accepts the connection, never answers
        try (ServerSocket stalled = new ServerSocket(0)) {
            TileProvider provider = new TileProvider("base", "http://localhost:" + stalled.getLocalPort() + "/%d/%d/%d.png", 256);
            TileDownloadModule module = new TileDownloadModule(app, provider, null, null);
            // The loading runs on its own thread, so the test can bound its wait.
            FutureTask<Drawable> load = new FutureTask<>(() -> new TileDownloadLoader(module, app).loadTile(new MapMarker(1, 2, 3)));
            new Thread(load).start();
            // get waits at most 30 seconds. A null drawable means the loader gave up by itself,
            // while a TimeoutException would fail the test.
            assertNull(load.get(30, TimeUnit.SECONDS));
        }
    }

    /** The app with its last known GPS position moved to the point. */
    static TalnolorApp at(TalnolorApp app, double latitude, double longitude) {
        // Builds a fresh GPS fix with 10 m accuracy and the current time as its timestamp.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        // Only the last known GPS location is replaced on the shadow. The same app is returned so
        // calls can be chained, as in at(start(), 51.0, 10.0).
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return app;
    }
}
