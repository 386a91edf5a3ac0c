package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.pickStation;
import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The station board: departure tab, a station typed into the picker and looked up by name (URL_LOCATION), its
 * departures (URL_EZ JSON), and a train's stops (URL_TR XML).
 */
@RunWith(RobolectricTestRunner.class)
public class StationBoardTest {

    @Test
    public void boardShowsDeparturesAndATrainsStops() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/location", "<ReqC><MLcRes><MLc n=\"Berlin Hbf\" i=\"A=1@L=8011160\" x=\"13369549\" y=\"52525589\" t=\"ST\"/></MLcRes></ReqC>");
            server.reply("/stboard/journeys", "{\"journeys\":["
                    + "{\"fpTime\":\"08:15\",\"fpDate\":\"01.03.2027\",\"prod\":\"ICE 1\",\"dir\":\"Hamburg Hbf\",\"platform\":\"5\",\"newpl\":\"7\",\"delay\":\"+4\"},"
                    + "{\"fpTime\":\"08:30\",\"fpDate\":\"01.03.2027\",\"prod\":\"RE 2\",\"dir\":\"Cottbus\",\"platform\":\"3\",\"delay\":\"cancel\"}]}");
            server.reply("/train/stops", "<ResC><Journey><St name=\"Berlin Hbf\" evaId=\"8011160\" depTime=\"08:15\" x=\"1\" y=\"2\"/>"
                    + "<St name=\"Hamburg Hbf\" evaId=\"8002549\" arrTime=\"10:00\" x=\"3\" y=\"4\"/></Journey></ResC>");
            TalnolorApp app = start(null);
            TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
            DepartureArrivalForm form = screen(app, DepartureArrivalForm.class);
            pickStation(app, (TextInputField) form.getItem(0), "Berlin Hbf");
            ClassicScreens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
            tap(row(form, TalnolorTexts.getText("CR_SEARCH")));

            ConnectionListScreen board = screen(app, ConnectionListScreen.class);
            assertTrue(server.last("/xml/location").body.contains("<MLc n=\"Berlin Hbf\""));
            String query = server.last("/stboard/journeys").body;
            assertTrue(query, query.contains("station=Berlin%20Hbf") && query.contains("boardtype=dep"));
            row(board, "Monday 01.03.2027");
            IconTextLineItem ice = (IconTextLineItem) row(board, "ICE 1");
            assertEquals(TalnolorTexts.getText("TO") + " Hamburg Hbf", ice.getSubtitle());
            assertArrayEquals(new String[] {"08:15", "08:19", null, null, "7", null}, ice.getLeftTexts());
            assertTrue(ClassicScreens.shows(row(board, "RE 2").getView(), TalnolorTexts.getText("RT_CANCEL")));

            tap(ice);
            TrainStopsScreen train = screen(app, TrainStopsScreen.class);
            tap(row(train, "ein"));
            ClassicScreens.awaitRow(train, "Hamburg Hbf");
            String stops = server.last("/train/stops").body;
            assertTrue(stops, stops.contains("station=A%3d1%40L%3d8011160") && stops.contains("text=ICE%201") && stops.contains("time=08%3a15"));
            row(train, "Berlin Hbf");
        }
    }
}
