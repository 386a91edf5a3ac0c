/*
 * Robolectric tests of the mobile ticket path. Each test starts from cleared app statics, usually
 * starts the replacement servers, then seeds a ticket (store) or books one through the screens.
 * The services the app queues are not run by Robolectric on their own, so run, runStarted and
 * runStartedUntil build each one from its intent and wait until it stops itself. The tests then
 * check what the ticket backend received (TicketBackend.last) and what the ticket database holds
 * for the current backend (stored). tearDown closes the servers held in the servers field and the
 * database the test opened.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.github.pxlplnt.androrm.seo.ridb.views.ConfigBackend;
import com.google.gson.JsonObject;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.services.log.LogService;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Booking;
import de.talnolor.servers.Replacements;
import de.talnolor.servers.TicketBackend;
import de.talnolor.test.CloudReset;
import de.talnolor.test.Screens;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Mobile tickets through the backend the app finds in its code (ConfigBackend): background sync → ticket
 * download → log upload against the ticket backend's replacement (https on MTICKET_SERVER_HOST), and the ticket screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketLibraryTest {

    /**
     * Set anew in each setUp, so no test sees another test's application object.
     */
    Application app;
    /** The backend's host setting, as the tickets and the cloud's ticket list carry it. */
    String host;
    /**
     * Ticket T1 of customer C1 on the configured host. The tests that sync or show a single ticket
     * use it, and it matches what store writes.
     */
    TicketReference t1;
    /**
     * Holds what Replacements.start returned so tearDown can close it. It stays null in a test
     * that starts no servers, such as downloadDoesNotStartWhileRunning.
     */
    AutoCloseable servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's statics outlive a test under Robolectric
        set(TicketDatabaseHelper.class, "instance", null);
        set(TicketLogMessages.class, "writer", null);
        set(BackendFinder.class, "initialized", false);
        set(BackendRegistry.class, "activeBackend", null);
        set(TicketLibrary.class, "initialized", false);
        set(ServerTime.class, "serverTimeOffset", null);
        set(CloudTicketStore.class, "profileStore", null);
        // Runs after the statics are cleared, so the host read next comes from a fresh
        // configuration lookup.
        CloudReset.reset();
        // The same host goes into t1 and into store, so seeded tickets and references belong to
        // the backend that stored() filters on.
        host = new AppContextProvider(app).getConfig().getValue("MTICKET_SERVER_HOST");
        t1 = new TicketReference(host, "C1", "T1");
    }

    @After
    public void tearDown() throws Exception {
        if (servers != null) {
            servers.close();
        }
        // setUp clears the helper's static instance, so the next test gets a new helper. This
        // closes the connection the finished test opened.
        TicketDatabaseHelper.getInstance(app).getWritableDatabase().close();
    }

    /**
     * Writes a static field by reflection, private ones included. Passing null as the target works
     * only for static fields: an instance field would throw, and an unknown name throws
     * NoSuchFieldException and fails setUp.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A ticket as the ticket service sends it: signed meta and template as JSON strings. */
    static JsonObject ticket(String customerCode, boolean template, long displayEnd) {
        // The ticket id, purchase id and map key are always T1. Only the customer code, the
        // template and the end time vary between tests.
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", "T1");
        // displayEnd is used both as validity_end and as display_ticket_template_end, so a past
        // value makes the ticket expired and its template due for removal at the same time.
        ticket.addProperty("meta", "{\"meta_id\":\"M1\",\"purchase_id\":\"T1\",\"title\":\"Tageskarte\",\"description\":\"Zone A\","
                + "\"anonymous\":true,\"customer_code\":\"" + customerCode + "\",\"validity_end\":" + displayEnd
                + ",\"display_ticket_template_end\":" + displayEnd + "}");
        if (template) {
            // The template has two pages, but the shown ticket in the booking test has one,
            // because that ticket comes from the backend rather than from here.
            ticket.addProperty("template", "{\"purchase_id\":\"T1\",\"content\":{\"pages\":[\"<p>1</p>\",\"<p>2</p>\"]}}");
        }
        return ticket;
    }

    static long days(int days) {
        // The result is in epoch seconds, the unit used in the meta. For example, days(1) is
        // now/1000 + 86400 and days(-1) is one day in the past. The 86400L keeps the product a
        // long.
        return System.currentTimeMillis() / 1000 + days * 86400L;
    }

    void store(JsonObject ticket) {
        // The library is initialised before storage, because the helper writes through the
        // library's database.
        TicketLibrary.init(app);
        Ticket stored = GsonProvider.getGson().fromJson(ticket, Ticket.class);
        TicketStorageHelper.storeTickets(app, host, Collections.singletonMap("T1", stored));
    }

    List<TicketMeta> stored() {
        // Only metas of the current backend are returned, so a ticket stored under another host
        // would not appear here.
        return new TicketMetaDao(app, TicketDatabaseHelper.getInstance(app)).findAllForCurrentBackend();
    }

    /** Runs the service the app started next, as Android would, until it stops itself. */
    void runStarted(Class<? extends Service> type) throws Exception {
        // getNextStartedService takes the intent off Robolectric's queue. The assertion fails the
        // test if the app started a different service first.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        run(intent);
    }

    void run(Intent intent) throws Exception {
        // The class is resolved from the intent's component. The service is created and given one
        // start command (flags 0, start id 1), then polled every 50 ms, up to 300 times (about 15
        // s), until it has called stopSelf.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.getSimpleName() + " finished", shadowOf(service).isStoppedBySelf());
    }

    /** Runs the services the app starts, in their order, until one of the type has run. */
    void runStartedUntil(Class<? extends Service> type) throws Exception {
        // Each round idles the main looper first, so services started from posted work reach the
        // queue. Queued services run in their start order, and the loop returns right after the
        // first one of the wanted type. Rounds spent running other services count toward the 300
        // limit too.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                run(intent);
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    return;
                }
            } else {
                Thread.sleep(50);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Collects the text of every TextView depth-first, each followed by a space. For example, a
     * header holding "Single ticket" and "Ann Lee" gives "Single ticket Ann Lee ". A view that is
     * neither a TextView nor a group adds "".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void paidTransitBookingsTicketIsSyncedDownloadedLoggedAndShownFromMyBookings() throws Exception {
        servers = Replacements.start();
        Booking.paid = true;
        TalnolorApp talnolor = BookingScreensTest.openTripBooking(new LocationItem("Talstadt Hbf", 8000101, 10000000, 51000000),
                new LocationItem("Mühlbach", 8000109, 10100000, 50960000), "BUS");
        Screens.waitFor(() -> Screens.texts(talnolor.getWindow().getDecorView()).contains("[Single ticket]"));
        ((TextView) talnolor.findViewById(R.id.booking_overview_creditcard_validation_code)).setText("123");
        ((CheckBox) talnolor.findViewById(R.id.booking_overview_register_agb)).setChecked(true);
        View book = talnolor.findViewById(R.id.booking_overview_book_btn);
        Screens.waitFor(book::isEnabled);
        // Drains every service the login queued, so runStartedUntil below starts from the services
        // the booking itself queues.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            run(started); // the services the login started
        }
        book.performClick();
        // the transit booking's advice
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runStartedUntil(TicketSyncService.class); // the booking registers its ticket
        Screens.top(talnolor, UnregisteredBookingSuccessScreen.class);

        talnolor.findViewById(R.id.menuitem_bookings).performClick();
        runStartedUntil(LogService.class); // sync, download, log upload
        // Exactly one ticket is stored, titled as the booking offered it.
        assertEquals("[Single ticket]", stored().stream().map(TicketMeta::getTitle).collect(Collectors.toList()).toString());
        assertTrue(stored().get(0).hasTemplate());
        // The sync request carried the customer code of the booked ticket.
        assertTrue(TicketBackend.last("sync").contains("\"customer_code\":\"C100001\""));
        assertTrue(TicketBackend.last("log").contains("ticket_download_confirm"));
        // An empty pending list means the uploaded download-confirm message was removed once the
        // upload succeeded.
        assertTrue(new LogMessageDao(app, TicketDatabaseHelper.getInstance(app)).loadPending().isEmpty());

        ListView bookings = (ListView) talnolor.findViewById(R.id.bookingList);
        // The adapter fills asynchronously. populateItems then makes the ListView build its rows,
        // without which getChildAt(0) would be null.
        Screens.waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 1);
        shadowOf(bookings).populateItems();
        // the row's text stands out from its provider's colour
        View row = bookings.getChildAt(0);
        // 4.5 is the WCAG AA minimum contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(((TextView) row.findViewById(R.id.booking_validation)).getCurrentTextColor(),
                ((ColorDrawable) row.getBackground()).getColor()) >= 4.5);
        bookings.getChildAt(0).findViewById(R.id.booking_button_ticket).performClick();
        // The button starts the ticket activity by intent, so the activity is built from the
        // intent Robolectric recorded.
        TickeosTicketActivity activity = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Single ticket Ann Lee ", texts(TickeosTicketActivity.getHeaderView(activity)));
        ViewPager pager = TickeosTicketActivity.getTicketPager(activity).findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void appStartDropsStoredTicketTheServerNoLongerLists() throws Exception {
        servers = Replacements.start();
        // The seeded ticket has customer C9 and stays valid for one more day. After the app
        // start's sync, it must be gone from the database.
        store(ticket("C9", false, days(1)));

        // Running the starter is what queues TicketSyncService, which runStarted then expects
        // first.
        new AppStarter(Robolectric.buildActivity(TalnolorApp.class).get()).run();
        runStarted(TicketSyncService.class);

        assertTrue(TicketBackend.last("sync").contains("\"ticket_id\":\"T1\""));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void storedTicketIsSyncedOnceWhenBookedAgain() throws Exception {
        servers = Replacements.start();
        store(ticket("C1", false, days(1)));

        // T1 is already stored and is requested again. Splitting the sync body at the quoted id
        // gives 2 parts only when it occurs once, for example "a\"T1\"b" gives ["a", "b"].
        new ShowListRunnable(app, Collections.singletonList(t1)).run();
        runStarted(TicketSyncService.class);

        assertEquals(2, TicketBackend.last("sync").split("\"T1\"").length);
    }

    @Test
    public void replyWithWrongSignatureIsRejected() throws Exception {
        servers = Replacements.start();
        // With the backend signing its replies under another key, the sync is still sent. However,
        // no ticket is fetched and nothing is stored.
        TicketBackend.replyKey = "another key";

        new ShowListRunnable(app, Collections.singletonList(t1)).run();
        runStarted(TicketSyncService.class);

        assertNotNull(TicketBackend.last("sync"));
        assertNull(TicketBackend.last("ticket"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void expiredTicketIsNotShownAndLosesItsTemplate() throws Exception {
        servers = Replacements.start();
        // The seeded ticket has a template, and its display end lies one day in the past.
        store(ticket("C1", true, days(-1)));

        TicketLibraryApi.showTicket(app, t1);
        TickeosTicketActivity activity = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // No pager is built for the expired ticket. An alert with message_gone is shown instead.
        assertNull(TickeosTicketActivity.getTicketPager(activity));
        assertEquals(app.getString(R.string.message_gone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The download run strips the expired ticket's template without asking the backend for the
        // ticket.
        TicketLibrary.downloadTickets(app, null);
        runStarted(TicketDownloadService.class);
        assertFalse(stored().get(0).hasTemplate());
        assertNull(TicketBackend.last("ticket"));
    }

    @Test
    public void rejectedLogUploadIsKeptForRetry() throws Exception {
        servers = Replacements.start();
        TicketLibrary.init(app);
        // One display-failure message is queued in the database before the upload is tried.
        TicketLogMessages.log(app, TicketLogMessages.createDisplayFailureMessage("T1", "no header"));
        // signed with a key the backend does not know, the upload is answered 401
        set(BackendRegistry.class, "activeBackend", new ConfigBackend() {
            @Override
            public String getServerHost() {
                return "another key";
            }
        });

        LogService.start(app);
        runStarted(LogService.class);

        assertNull(TicketBackend.last("log"));
        // longForQuery reads the first column of the first row. An error count of 1 shows the
        // message was kept after one failed upload.
        assertEquals(1, DatabaseUtils.longForQuery(TicketDatabaseHelper.getInstance(app).getReadableDatabase(),
                "SELECT " + LogMessageColumn.ERRORCOUNT.columnName + " FROM log_messages", null));
    }

    @Test
    public void downloadDoesNotStartWhileRunning() {
        // A TicketDownloadService reported as already running by the shadow ActivityManager makes
        // start return false.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TicketDownloadService.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        assertFalse(TicketDownloadService.start(app, null));
    }
}
