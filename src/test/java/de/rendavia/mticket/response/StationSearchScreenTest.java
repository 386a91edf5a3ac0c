package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.StationActionsScreenTest.screen;
import static de.rendavia.mticket.response.StationActionsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Place search: typed text finds saved stations at once and the location server's places (URL_LOCATION) after a pause; the chosen place's hub shows it on the map. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchScreenTest {

    @Test
    public void typedTextFindsSavedStationAndServerPlaces() throws Exception {
        TalnolorApp app = StationActionsScreenTest.openLocationTab();
        StationRegistry.saveStation(app, new LocationItem("Hamburg Hbf", 1, 10006908, 53552732));
        screen(app).getItem(0).getView().performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationSearchScreen);
        StationSearchScreen search = (StationSearchScreen) TalnolorApp.getCurrentScreen(app);
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/location", "<ResC><MLc n=\"Hamburg-Altona\" i=\"A=1@L=8002553@\" t=\"ST\" x=\"9935000\" y=\"53552000\"/>"
                    + "<MLc n=\"Hamburger Str. 1, Berlin\" i=\"A=2@O=Hamburger Str. 1@\" t=\"ADR\" x=\"13400000\" y=\"52500000\"/></ResC>");
            search.inputView.setText("hamb");
            waitFor(() -> search.resultAdapter.getCount() == 3);
            String body = server.last("/xml/location").body;
            assertTrue(body, body.contains("<MLcReq><MLc n=\"hamb?\" t=\"ALLTYPE\" /></MLcReq>"));
        }
        LocationSearchAdapter results = search.resultAdapter;
        assertEquals("Hamburg Hbf", results.getEntry(0).getName());
        assertEquals("Hamburg-Altona", results.getEntry(1).getName());
        assertEquals(2, results.getEntry(2).getType());
        search.resultList.performItemClick(null, 1, 1);
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationActionsScreen);
        StationActionsScreenTest.click(screen(app), TalnolorTexts.getText("LINFO_MAP"));
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof GuidancePreviewPage);
        MapPresenter map = (MapPresenter) ((GuidancePreviewPage) TalnolorApp.getCurrentScreen(app)).mapController;
        waitFor(() -> map.mapView != null && MapScreenTest.titles(map.mapView.a()).contains("Hamburg-Altona"));
        assertEquals(53.552, map.mapView.a().getCameraState().target.latitude, 1e-6);
    }
}
