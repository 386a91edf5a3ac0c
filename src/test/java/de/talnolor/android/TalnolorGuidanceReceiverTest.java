package de.talnolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.ConnectionDetailsFragment;
import de.rendavia.mticket.response.ConnectionParser;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.Journey;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.MyRoutesPage;
import de.rendavia.mticket.response.RouteTabbedView;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.Screens;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

/** Guidance: started from a trip's details; the start broadcast has the service reload the guided trip, and the check announces the next change. */
@RunWith(RobolectricTestRunner.class)
public class TalnolorGuidanceReceiverTest {

    /** A time minutes from now as the journey server writes it. */
    private static String at(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return "[" + c.get(Calendar.YEAR) + "," + (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.DAY_OF_MONTH) + ","
                + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE) + "]";
    }

    private static String section(String name, String from, int dep, String to, int arr) {
        return "{\"name\":\"" + name + "\",\"type\":\"JOURNEY\",\"classification\":\"JOURNEY\",\"locations\":["
                + "{\"name\":\"" + from + "\",\"dep\":" + at(dep) + "},{\"name\":\"" + to + "\",\"arr\":" + at(arr) + "}]}";
    }

    /** Berlin to Leipzig, 25 minutes on the first train, changing at Halle, timed from now. */
    private static String trip() {
        return "{\"name\":\"C\",\"identifier\":\"g1\",\"sections\":[" + section("ICE 1", "Berlin", -20, "Halle", 5)
                + "," + section("RE 2", "Halle", 15, "Leipzig", 60) + "]}";
    }

    /** The trip saved as a route of the current profile. */
    private static void saveTheTrip(TalnolorApp app) {
        CloudAccount.getCurrentProfile().saveRoute(new LocationItem("Leipzig"), new LocationItem("Berlin"),
                ConnectionParser.parseFirstConnection(trip(), app, -1, false));
    }

    /** Waits while the app's clock moves on by frames. */
    private static void waitFrames(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startReloadsTripAndAnnouncesTheChangeDueSoon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(app);
        CloudAccount.initialize(context, new CachedJsonData(context));
        // 25 minutes on the first train: the change is announced 40% of that, 10 minutes, ahead
        Trip trip = ConnectionParser.parseFirstConnection(trip(), context, -1, false);
        CloudAccount.getCache().setConnection(trip, context);
        CloudAccount.getCache().setRoutePoint(new JourneyRequest(new LocationItem("Berlin"), new LocationItem("Leipzig"), new DateTimeUtil()));
        // loaded ten minutes ago: the start has it reloaded first
        trip.setTimestamp(new DateTimeUtil().getUtcMillis() - 600000);
        app.sendBroadcast(new Intent(app, TalnolorGuidanceReceiver.class).setAction("de.talnolor.android.ACTION_GUIDANCE_START"));
        shadowOf(app.getMainLooper()).idle();
        Intent reload = shadowOf(app).getNextStartedService();
        assertEquals(TalnolorGuidanceService.class.getName(), reload.getComponent().getClassName());
        Robolectric.buildService(TalnolorGuidanceService.class, reload).create().startCommand(0, 1);
        shadowOf(app.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        Notification change = notifications.getNotification(911);
        assertNotNull(change);
        assertEquals("Change in 10 min", shadowOf(change).getContentTitle());
        assertEquals("travelapp://monitor?routecloudkey=-1&identifier=g1",
                shadowOf(change.contentIntent).getSavedIntent().getDataString());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals("de.talnolor.android.ACTION_GUIDANCE_CHECK", shadowOf(next.operation).getSavedIntent().getAction());

        // the alarm's check announces a change only once
        ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
        app.sendBroadcast(shadowOf(next.operation).getSavedIntent());
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void tripReminderOpensTheGuidance() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, TalnolorGuidanceReceiver.class).setAction("de.talnolor.android.ACTION_SHOW_STARTING_ROUTE")
                .putExtra("de.talnolor.android.EXTRA_ROUTE_IDENTIFIER", 5).putExtra("de.talnolor.android.EXTRA_ROUTE_IS_LONG", false));
        shadowOf(app.getMainLooper()).idle();

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Your trip starts in 30 min", shadowOf(reminder).getContentTitle());
        assertEquals("travelapp://guidance?routecloudkey=-1&identifier=5", shadowOf(reminder.contentIntent).getSavedIntent().getDataString());
    }

    /**
     * The guidance button of a running trip's details opens its guidance, whose marker moves until the page is left;
     * then the journey form's companion bar shows it, and its Stop ends guidance and its check alarm.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void guidanceFromASavedTripsDetails() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            saveTheTrip(app);
            guideTheSavedTripAndLeave(app);

            AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
            app.findViewById(R.id.menuitem_planen).performClick();
            waitFrames(() -> app.getTopPage() instanceof RouteTabbedView && app.findViewById(R.id.haf_route_preview_window).isShown());
            // Open and Stop stand apart as two buttons
            waitFrames(() -> app.findViewById(R.id.haf_route_preview_details).getLeft() > app.findViewById(R.id.haf_route_preview_guidance).getRight());
            barButtonsOnOneLine(app);
            Screens.tap(app, "Stop companion");
            assertFalse(CloudAccount.getCache().hasGuidance());
            waitFrames(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);
        }
    }

    /** The companion bar's shown buttons (Open or Start, Stop or Details, share, Close): all at the same height, each whole within the bar, each text whole on one line. */
    private static void barButtonsOnOneLine(TalnolorApp app) {
        View bar = app.findViewById(R.id.haf_route_preview_window);
        ViewGroup row = (ViewGroup) app.findViewById(R.id.haf_route_preview_guidance).getParent();
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            if (button.getVisibility() == View.GONE) {
                continue;
            }
            String name = app.getResources().getResourceEntryName(button.getId());
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertEquals(name + " level with the others", row.getChildAt(0).getTop(), button.getTop());
            assertTrue(name + " ends at " + (at[1] + button.getHeight()) + ", under the bar's end at " + (barAt[1] + bar.getHeight()),
                    at[1] + button.getHeight() <= barAt[1] + bar.getHeight());
            if (button instanceof Button) {
                Button text = (Button) button;
                assertEquals(name + " on one line", 1, text.getLineCount());
                assertTrue(text.getLayout().getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
            }
        }
    }

    /** With German chosen as a user does (the journey form's menu Language, Deutsch; the app starts anew), the companion bar's buttons stand on one line too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void germanCompanionBarKeepsItsButtonsOnOneLine() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.german(Screens.start(false));
            saveTheTrip(app);
            guideTheSavedTripAndLeave(app);
            app.findViewById(R.id.menuitem_planen).performClick();
            waitFrames(() -> app.getTopPage() instanceof RouteTabbedView && app.findViewById(R.id.haf_route_preview_window).isShown());
            Button stop = (Button) app.findViewById(R.id.haf_route_preview_details);
            waitFrames(() -> "Begleiter beenden".equals(stop.getText().toString()) && !stop.isLayoutRequested());
            barButtonsOnOneLine(app);
        } finally {
            CloudReset.reset();
        }
    }

    /**
     * A saved trip leaving in ten minutes, no guidance running: the journey form's companion bar offers Start companion,
     * Details, share and Close, in English and in German each whole within the bar, level, each text on one line;
     * once started and back on the journey form, it shows the trip's arrival time and no longer its departure time.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void companionBarOfATripAboutToLeaveKeepsItsButtonsWhole() throws Exception {
        try (Replacements servers = Replacements.start()) {
            barOfATripAboutToLeave(Screens.start(true), "Start companion");
            TalnolorApp app = Screens.german(Screens.start(true));
            barOfATripAboutToLeave(app, "Begleiter starten");
            DateTimeUtil arrival = ((Journey) app.findViewById(R.id.haf_route_preview_guidance).getTag()).getArrivalTime();
            // as in guideTheSavedTripAndLeave, the guidance page that Start opens runs frames only as the clock moves
            ShadowChoreographer.setPaused(true);
            Screens.tap(app, "Begleiter starten");
            app.findViewById(R.id.menuitem_planen).performClick();
            waitFrames(() -> app.getTopPage() instanceof RouteTabbedView && app.findViewById(R.id.haf_route_preview_window).isShown());
            Button stop = (Button) app.findViewById(R.id.haf_route_preview_details);
            waitFrames(() -> "Begleiter beenden".equals(stop.getText().toString()));
            TextView arrives = (TextView) app.findViewById(R.id.haf_route_preview_arrival_time);
            assertTrue("arrival time " + arrives.getText() + " shown", arrives.isShown());
            assertEquals(String.format("%d:%02d", arrival.getField(Calendar.HOUR_OF_DAY), arrival.getField(Calendar.MINUTE)), arrives.getText().toString());
            assertFalse(app.findViewById(R.id.haf_route_preview_departure_time).isShown());
        } finally {
            CloudReset.reset();
        }
    }

    /** Saves a trip leaving in ten minutes, opens the journey form again until its companion bar offers start and Close, and checks the bar's buttons. */
    private static void barOfATripAboutToLeave(TalnolorApp app, String start) throws InterruptedException {
        CloudAccount.getCurrentProfile().saveRoute(new LocationItem("Leipzig"), new LocationItem("Berlin"), ConnectionParser.parseFirstConnection(
                "{\"name\":\"C\",\"identifier\":\"g2\",\"sections\":[" + section("ICE 1", "Berlin", 10, "Leipzig", 70) + "]}", app, -1, false));
        app.findViewById(R.id.menuitem_routen).performClick();
        Screens.top(app, MyRoutesPage.class);
        app.findViewById(R.id.menuitem_planen).performClick();
        waitFrames(() -> app.getTopPage() instanceof RouteTabbedView && app.findViewById(R.id.haf_route_preview_close).isShown());
        Button guidance = (Button) app.findViewById(R.id.haf_route_preview_guidance);
        waitFrames(() -> start.equals(guidance.getText().toString()) && !guidance.isLayoutRequested());
        barButtonsOnOneLine(app);
    }

    /** In Berlin, a guided trip loaded more than five minutes ago is loaded again when its guidance page shows. */
    @Test
    public void guidancePageReloadsATripLoadedSixMinutesAgoInBerlin() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // the app takes the zone's offset anew
        Field hour = DateTimeUtil.class.getDeclaredField("zoneHourKey");
        hour.setAccessible(true);
        hour.setLong(null, 0);
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            saveTheTrip(app);
            guideTheSavedTripAndLeave(app);

            ConnectionDetailsFragment details = Screens.top(app, ConnectionDetailsFragment.class);
            Trip trip = details.getConnection();
            long sixMinutesAgo = new DateTimeUtil().getUtcMillis() - 360000;
            trip.setTimestamp(sixMinutesAgo);
            details.getContentView().findViewById(R.id.conndetails_guidance_button).performClick();
            waitFrames(() -> trip.getTimestamp() > sixMinutesAgo + 300000);
        } finally {
            TimeZone.setDefault(zone);
            hour.setLong(null, 0);
        }
    }

    /** Opens the saved trip's details from My routes, starts its guidance and leaves the guidance page. */
    private static void guideTheSavedTripAndLeave(TalnolorApp app) throws InterruptedException {
        app.findViewById(R.id.menuitem_routen).performClick();
        Screens.top(app, MyRoutesPage.class);
        ListView routes = (ListView) ((ViewGroup) TalnolorApp.getCurrentScreen(app).getContentView()).getChildAt(1);
        shadowOf(routes).populateItems();
        routes.getChildAt(0).findViewById(R.id.haf_route_entry_details).performClick();
        ConnectionDetailsFragment details = Screens.top(app, ConnectionDetailsFragment.class);

        Screens.waitFor(() -> details.getContentView().findViewById(R.id.conndetails_guidance_button).isShown());
        // the guided marker glides on minute by minute: from here frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        details.getContentView().findViewById(R.id.conndetails_guidance_button).performClick();
        waitFrames(() -> app.getTopPage() != details && app.getTopPage() instanceof ConnectionDetailsFragment);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "de.talnolor.android.ACTION_GUIDANCE_START".equals(i.getAction())));
        app.goBack();
        waitFrames(() -> app.getTopPage() == details);
    }

    /** The app started again in a new process, on what the last one stored. */
    private static TalnolorApp restart() throws Exception {
        ShadowChoreographer.setPaused(false);
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        waitFrames(() -> TalnolorApp.getCurrentScreen(app) != null);
        return app;
    }

    /**
     * A trip saved before the app was restarted is read back from storage; guided, it is stored for guidance again and
     * read back once more after the next restart, when the companion bar still shows it and its Stop ends guidance.
     */
    @Test
    public void guidanceOfATripSavedBeforeARestartOutlivesTheNextRestart() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp first = Screens.start(false);
            saveTheTrip(first);
            guideTheSavedTripAndLeave(restart());

            TalnolorApp app = restart();
            app.findViewById(R.id.menuitem_planen).performClick();
            waitFrames(() -> app.getTopPage() instanceof RouteTabbedView && app.findViewById(R.id.haf_route_preview_window).isShown());
            Screens.tap(app, "Stop companion");
            assertFalse(CloudAccount.getCache().hasGuidance());
        }
    }
}
