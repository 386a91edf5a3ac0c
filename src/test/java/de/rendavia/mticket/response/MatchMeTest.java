/*
 * Two Robolectric tests drive the current-trip match from a position to a departure overview that
 * lists just the one vehicle running there. The first feeds a fix into LocationTracker, pins its
 * history entry to 08:05 and chooses the trip row on the station search. The second shifts the
 * default time zone so the local clock reads 08:05, then goes through the home tab. Both run
 * inside a Replacements session, and the second restores the zone and the DateTimeUtil key
 * afterwards.
 */
package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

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
            // Tracking is started before onLocationChanged so that the fix lands in the history
            // that is edited next.
            tracker.startTracking();
            Location fix = new Location("gps");
            fix.setLatitude(51.05);
            fix.setLongitude(10.07);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            tracker.onLocationChanged(fix);
            // the fix was taken at 08:05, a fifth of the way from Talstadt Hbf to Seeburg
            String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            // The last history entry is overwritten so the match does not depend on the real
            // clock. Its first fields are the fix's longitude and latitude times a million (10.07
            // gives 10070000), then the accuracy 20. The day is today's date as yyyyMMdd.
            tracker.getHistory().set(tracker.getHistory().size() - 1, "10070000#51050000#20#08:05#" + day + "#08:05#" + day);
            picker.onStationChosen(new LocationItem("51.05 10.07"), 3);

            DepartureOverviewScreen trains = screen(app, DepartureOverviewScreen.class);
            PageItem train = ClassicScreens.row(trains, "ICE 602 " + TalnolorTexts.getText("TO") + " Hohenbrück");
            assertEquals(TalnolorTexts.getText("OV_HEAD_AB") + " 08:00 Talstadt Hbf\n" + TalnolorTexts.getText("OV_HEAD_AN") + " 08:25 Seeburg",
                    train.getSubtitle());
            // A single row shows that no other train passes this position at that time.
            assertEquals(1, trains.getItemCount());

            // with search-on-trip configured, the train becomes the start of a connection request
            tap(train);
            ConnectionRequestForm form = screen(app, ConnectionRequestForm.class);
            assertEquals("connection", app.getCurrentStackName());
            // Element 1 of the SOTREQUEST row's String[] value reads "1" once the tapped train has
            // started the request.
            assertEquals("1", ((String[]) ClassicScreens.row(form, TalnolorTexts.getText("SOTREQUEST")).getValue())[1]);
        }
    }

    @Test
    public void currentTripOfTheHomeTabFindsTheBusAtTheKnownPosition() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the phone's clock shows 08:05, when Bus 42 has left Talstadt Hbf (08:00) for Talstadt Messe (08:06)
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Finds the offset that turns UTC into 08:05 (485 minutes), folded into −720..719. At
        // 10:00 UTC (600) it is floorMod(485 − 600 + 720, 1440) − 720 = −115, giving GMT-01:55.
        int offset = Math.floorMod(8 * 60 + 5 - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // the app takes the zone's offset anew
        Field hour = DateTimeUtil.class.getDeclaredField("zoneHourKey");
        hour.setAccessible(true);
        // zoneHourKey is static, hence the null target.
        hour.setLong(null, 0);
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(true);
            Screens.tab(app, "home");
            Screens.top(app, SearchFragment.class);
            Screens.waitFor(() -> Screens.shown(app).contains("[" + TalnolorTexts.getText("CURRENT_TRIP") + "]"));
            // without a position the match has no coordinates; its message's OK returns to the home tab
            Screens.tap(app, TalnolorTexts.getText("CURRENT_TRIP"));
            MessageDialog message = Screens.top(app, MessageDialog.class);
            Screens.waitFor(() -> message.getDialog() != null && message.getDialog().isShowing());
            ((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screens.top(app, SearchFragment.class);

            MapScreenTest.at(app, 50.9875, 10.029);
            Screens.tap(app, TalnolorTexts.getText("CURRENT_TRIP"));
            DepartureOverviewScreen trains = screen(app, DepartureOverviewScreen.class);
            PageItem bus = ClassicScreens.row(trains, "Bus 42 " + TalnolorTexts.getText("TO") + " Steinfurt Flughafen");
            assertEquals(TalnolorTexts.getText("OV_HEAD_AB") + " 08:00 Talstadt Hbf\n" + TalnolorTexts.getText("OV_HEAD_AN") + " 08:06 Talstadt Messe",
                    bus.getSubtitle());
            assertEquals(1, trains.getItemCount());
        } finally {
            TimeZone.setDefault(zone);
            // The key is zeroed again after the old zone is back, so the static key does not keep
            // the shifted offset.
            hour.setLong(null, 0);
        }
    }
}
