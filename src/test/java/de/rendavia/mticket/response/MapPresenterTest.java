package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Live map: zoomed in, the map shows the stations of the visible area (URL_POI) and, with the traffic filter on, traffic reports (TRAFFIC_LAYER_JSON) and the traffic tile layer. */
@RunWith(RobolectricTestRunner.class)
public class MapPresenterTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static List<String> titles(MapController map) {
        List<String> titles = new ArrayList<>();
        for (Object object : map.objects) {
            if (object instanceof MapPin) {
                titles.add(((MapPin) object).options.title);
            }
        }
        return titles;
    }

    @Test
    public void zoomedMapShowsNearbyStationsAndTraffic() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        MapScreen screen = new MapScreen(app, null, 0);
        MapPresenter presenter = (MapPresenter) screen.mapController;
        presenter.restoreState(null);
        layOut(presenter.getMapView());
        MapController map = presenter.mapView.a();
        // the filter menu: traffic on
        screen.populateMenu(app, new RoboMenu(app));
        ToggleListAdapter filter = (ToggleListAdapter) screen.filterList.getAdapter();
        screen.filterList.performItemClick(filter.getView(8, null, screen.filterList), 8, 8);
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/poi", "<ResC><MLc n=\"Hamburg Hbf\" i=\"A=1@L=8002549@\" t=\"ST\" x=\"10006908\" y=\"53552732\"/></ResC>");
            server.reply("/traffic/pois", "{\"timestamp\":\"1700000000\",\"pois\":[{\"id\":\"jam1\",\"x\":10010000,\"y\":53550000,\"name\":\"Jam\",\"poiclass\":\"TRAFFIC_JAM\"}]}");
            presenter.zoomTo(53552732, 10006908, 14);
            waitFor(() -> titles(map).contains("Hamburg Hbf") && titles(map).contains("jam1"));
            assertTrue(server.last("/xml/poi").body.contains("zoom=14"));
            assertTrue(server.last("/traffic/pois").uri.contains("minx=9960559&miny=53503752&maxx=10053256&maxy=53601654"));
            LayerOverlay traffic = null;
            for (Object object : map.objects) {
                traffic = object instanceof LayerOverlay ? (LayerOverlay) object : traffic;
            }
            assertEquals("http://localhost:8080/tiles/traffic/3/1/2.png?d=1&t=1700000000",
                    ((UrlTileSource) traffic.options.tileSource).getTileUrl(1, 2, 3).toString());
        }
    }

    @Test
    public void myPositionButtonMarksTheGpsPosition() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        CloudService2.initialize(app, new CachedJsonData(app));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.55);
        here.setLongitude(10.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapScreen screen = new MapScreen(app, null, 0);
        MapPresenter presenter = (MapPresenter) screen.mapController;
        presenter.restoreState(null);
        layOut(presenter.getMapView());
        RoboMenu menu = new RoboMenu(app);
        screen.populateMenu(app, menu);
        screen.onOptionsItemSelected(menu.findMenuItem(app.getString(R.string.haf_map_return_my_position)));
        shadowOf(Looper.getMainLooper()).idle();
        MapController map = presenter.mapView.a();
        MapPin position = (MapPin) map.objects.get(0);
        assertEquals(53.55, position.getPosition().latitude, 1e-6);
        assertEquals(10.0, position.getPosition().longitude, 1e-6);
        assertEquals(53.55, map.getCameraState().target.latitude, 1e-3);
        assertTrue(map.getCameraState().zoom > 14);
    }
}
