package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which train am I on: the station search's current-trip choice sends the tracked positions to URL_MATCHME (the replacements). */
@RunWith(RobolectricTestRunner.class)
public class MatchMeTest {

    @Test
    public void trackedPositionsFindTheTrain() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = start(null);
            TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
            ((TextInputField) screen(app, DepartureArrivalForm.class).getItem(0)).textView.performClick();
            StationSearchScreen picker = screen(app, StationSearchScreen.class);
            // the current-trip row starts tracking, and the position service reports a fix
            LocationTracker tracker = LocationTracker.getInstance(app);
            tracker.startTracking();
            Location fix = new Location("gps");
            fix.setLatitude(51.05);
            fix.setLongitude(10.07);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            tracker.onLocationChanged(fix);
            // the fix was taken at 08:05, a fifth of the way from Talstadt Hbf to Seeburg
            String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            tracker.getHistory().set(tracker.getHistory().size() - 1, "10070000#51050000#20#08:05#" + day + "#08:05#" + day);
            picker.onStationChosen(new LocationItem("51.05 10.07"), 3);

            DepartureOverviewScreen trains = screen(app, DepartureOverviewScreen.class);
            ListItem2 train = ClassicScreens.row(trains, "ICE 602 " + TalnolorTexts.getText("TO") + " Hohenbrück");
            assertEquals(TalnolorTexts.getText("OV_HEAD_AB") + " 08:00 Talstadt Hbf\n" + TalnolorTexts.getText("OV_HEAD_AN") + " 08:25 Seeburg",
                    train.getSubtitle());
            assertEquals(1, trains.getItemCount());

            // with search-on-trip configured, the train becomes the start of a connection request
            tap(train);
            ConnectionRequestScreen2 form = screen(app, ConnectionRequestScreen2.class);
            assertEquals("connection", app.getCurrentStackName());
            assertEquals("1", ((String[]) ClassicScreens.row(form, TalnolorTexts.getText("SOTREQUEST")).getValue())[1]);
        }
    }
}
