/*
 * Saves one station, opens the place search from the location tab and types "messe". The saved
 * match comes first, and two server results follow once the search has answered. The test then
 * picks the server's station, opens its map from the hub and waits for the station's marker.
 * Finally it checks the camera's latitude, so the search result's coordinates carry through the
 * hub to the map.
 */
package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.StationActionsScreenTest.screen;
import static de.rendavia.mticket.response.StationActionsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Place search: typed text finds saved stations at once and the location server's stations and places (URL_LOCATION,
 * the replacements) after a pause; the chosen station's hub shows it on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSearchScreenTest {

    @Test
    public void typedTextFindsSavedStationAndServerPlaces() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = StationActionsScreenTest.openLocationTab();
            // The saved station's name contains "messe", so it matches the typed text without
            // waiting for the server.
            StationRegistry.saveStation(app, new LocationItem("Messeturm", 1, 10030000, 50990000));
            screen(app).getItem(0).getView().performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationSearchScreen);
            StationSearchScreen search = (StationSearchScreen) TalnolorApp.getCurrentScreen(app);
            search.inputView.setText("messe");
            // Exactly three entries are awaited: the saved station at index 0, then the server's
            // station and car park.
            waitFor(() -> search.resultAdapter.getCount() == 3);
            LocationSearchAdapter results = search.resultAdapter;
            assertEquals("Messeturm", results.getEntry(0).getName());
            assertEquals("Talstadt Messe", results.getEntry(1).getName());
            assertEquals("Parkplatz Messe Ost", results.getEntry(2).getName());
            assertEquals(3, results.getEntry(2).getType());
            // Position 1 is the server's "Talstadt Messe", not the saved station at position 0.
            search.resultList.performItemClick(null, 1, 1);
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationActionsScreen);
            StationActionsScreenTest.click(screen(app), TalnolorTexts.getText("LINFO_MAP"));
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof GuidancePreviewPage);
            MapPresenter map = (MapPresenter) ((GuidancePreviewPage) TalnolorApp.getCurrentScreen(app)).mapController;
            // The map view is created lazily, so both its presence and the marker title are polled
            // together.
            waitFor(() -> map.mapView != null && MapScreenTest.titles(map.mapView.getMap()).contains("Talstadt Messe"));
            assertEquals(50.985, map.mapView.getMap().getCameraState().target.latitude, 1e-6);
        }
    }
}
