package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which train am I on: the station search's current-trip choice sends the tracked positions to URL_MATCHME. */
@RunWith(RobolectricTestRunner.class)
public class MatchMeTest {

    @Test
    public void trackedPositionsFindTheTrain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/matchme", "<MatchRes><MatchResEntry name=\"ICE  1\" direction=\"Hamburg Hbf\" date=\"20270301\">"
                    + "<JHandle tNr=\"12345\" puic=\"80\" cycle=\"1\" ptimestamp=\"0\"/>"
                    + "<PrevStop><Station name=\"Berlin Hbf\" externalStationNr=\"8011160\"/><Dep><Time>00d08:15:00</Time></Dep></PrevStop>"
                    + "<NextStop><Station name=\"Hamburg Hbf\" externalStationNr=\"8002549\"/><Arr><Time>00d10:00:00</Time></Arr></NextStop>"
                    + "</MatchResEntry></MatchRes>");
            TalnolorApp app = start(null);
            TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
            ((TextInputField) screen(app, DepartureArrivalForm.class).getItem(0)).textView.performClick();
            StationSearchScreen picker = screen(app, StationSearchScreen.class);
            // the current-trip row starts tracking, and the position service reports a fix
            LocationTracker tracker = LocationTracker.getInstance(app);
            tracker.startTracking();
            Location fix = new Location("gps");
            fix.setLatitude(52.5);
            fix.setLongitude(13.4);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            tracker.onLocationChanged(fix);
            picker.onStationChosen(new LocationItem("52.5 13.4"), 3);

            DepartureOverviewScreen trains = screen(app, DepartureOverviewScreen.class);
            String request = server.last("/xml/matchme").body;
            assertTrue(request, request.contains("<MatchReq ><TracePoint x='13400000' y='52500000' z='0' type='WGS84' deviation='20'"));
            ListItem2 train = ClassicScreens.awaitRow(trains, "ICE 1 " + TalnolorTexts.getText("TO") + " Hamburg Hbf");
            assertEquals(TalnolorTexts.getText("OV_HEAD_AB") + " 08:15 Berlin Hbf\n" + TalnolorTexts.getText("OV_HEAD_AN") + " 10:00 Hamburg Hbf",
                    train.getSubtitle());

            // with search-on-trip configured, the train becomes the start of a connection request
            tap(train);
            ConnectionRequestScreen2 form = screen(app, ConnectionRequestScreen2.class);
            assertEquals("connection", app.getCurrentStackName());
            assertEquals("1", ((String[]) ClassicScreens.row(form, TalnolorTexts.getText("SOTREQUEST")).getValue())[1]);
        }
    }
}
