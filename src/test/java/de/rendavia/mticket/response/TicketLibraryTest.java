package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;
import de.talnolor.test.TicketServer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Mobile tickets through the backend the app finds in its code (ConfigBackend): background sync → ticket
 * download → log upload against the HTTPS ticket server, and the ticket screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketLibraryTest {

    static final String SYNC = "/index.php/mobileService/sync";
    static final String TICKET = "/index.php/mobileService/ticket";
    static final String LOG = "/index.php/mobileService/log";
    static final TicketReference T1 = new TicketReference("localhost", "C1", "T1");

    Application app;
    TicketServer server;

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
        CloudReset.reset();
        server = new TicketServer("localhost"); // the HMAC key is the backend's server host setting
    }

    @After
    public void tearDown() {
        server.close();
        TicketDatabaseHelper.getInstance(app).getWritableDatabase().close();
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A ticket as the ticket service sends it: signed meta and template as JSON strings. */
    static JsonObject ticket(boolean template, long displayEnd) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", "T1");
        ticket.addProperty("meta", "{\"meta_id\":\"M1\",\"purchase_id\":\"T1\",\"title\":\"Tageskarte\",\"description\":\"Zone A\","
                + "\"anonymous\":true,\"customer_code\":\"C1\",\"validity_end\":" + displayEnd
                + ",\"display_ticket_template_end\":" + displayEnd + "}");
        if (template) {
            ticket.addProperty("template", "{\"purchase_id\":\"T1\",\"content\":{\"pages\":[\"<p>1</p>\",\"<p>2</p>\"]}}");
        }
        return ticket;
    }

    static String ticketReply(JsonObject ticket) {
        JsonObject tickets = new JsonObject();
        tickets.add("T1", ticket);
        JsonObject reply = new JsonObject();
        reply.add("tickets", tickets);
        return reply.toString();
    }

    static long days(int days) {
        return System.currentTimeMillis() / 1000 + days * 86400L;
    }

    void store(JsonObject ticket) {
        TicketLibrary.init(app);
        Ticket stored = GsonProvider.getGson().fromJson(ticket, Ticket.class);
        TicketStorageHelper.storeTickets(app, "localhost", Collections.singletonMap("T1", stored));
    }

    List<TicketMeta> stored() {
        return new TicketMetaDao(app, TicketDatabaseHelper.getInstance(app)).findAllForCurrentBackend();
    }

    /** Runs the service the app started last, as Android would, until it stops itself. */
    void runStarted(Class<? extends Service> type) throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.getSimpleName() + " finished", shadowOf(service).isStoppedBySelf());
    }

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
    public void bookedTicketIsSyncedDownloadedAndLogged() throws Exception {
        server.reply(SYNC, body -> "{\"ticket_ids\":[\"T1\"]}");
        server.reply(TICKET, body -> ticketReply(ticket(body.contains("\"include_template\":true"), days(1))));
        server.reply(LOG, body -> "{}");

        new ShowListRunnable(app, Collections.singletonList(T1)).run();
        runStarted(TicketSyncService.class);
        runStarted(TicketDownloadService.class);
        runStarted(LogService.class);

        assertTrue(server.signed(server.last(SYNC)));
        assertTrue(server.last(SYNC).body.contains("\"customer_code\":\"C1\""));
        assertEquals("Tageskarte", stored().get(0).getTitle());
        assertTrue(stored().get(0).hasTemplate());
        assertTrue(server.last(LOG).body.contains("ticket_download_confirm"));
        assertTrue(new LogMessageDao(app, TicketDatabaseHelper.getInstance(app)).loadPending().isEmpty());
    }

    @Test
    public void storedTicketIsShown() throws Exception {
        store(ticket(true, days(1)));

        TicketLibraryApi.showTicket(app, T1);
        TickeosTicketActivity activity = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("Tageskarte Zone A ", texts(TickeosTicketActivity.getHeaderView(activity)));
        ViewPager pager = TickeosTicketActivity.getTicketPager(activity).findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void cloudTicketListRegistersItsMobileTickets() throws Exception {
        TalnolorApp context = Robolectric.buildActivity(TalnolorApp.class).get();
        RecordStoreCache.open(context, "TALNOLOR_CLOUD").putString("profile.userToken", "U1"); // logged in before
        CloudService2.initialize(context, new CachedJsonData(context));
        String list = "[{\"identifier\":\"I1\",\"orderId\":\"T1\",\"vendorCode\":\"HVV\",\"host\":\"localhost\",\"customerCode\":\"C1\"}]";
        server.reply(SYNC, body -> "{\"ticket_ids\":[\"T1\"]}");
        server.reply(TICKET, body -> ticketReply(ticket(false, days(1))));

        try (LocalServer cloud = new LocalServer()) {
            cloud.reply("/cloud", "{\"dataSafeLookUpResp\":{\"status\":0,\"dataSafeValue\":\"" + URLEncoder.encode(list, "UTF-8")
                    + "\"},\"dataSafeDepositResp\":{\"status\":0}}");
            CloudService2.getCurrentProfile().getTicketStore().syncTickets(true);
            for (int i = 0; i < 300 && shadowOf(app).peekNextStartedService() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            runStarted(TicketSyncService.class);
        }

        assertEquals("Tageskarte", stored().get(0).getTitle());
    }

    @Test
    public void appStartDropsStoredTicketTheServerNoLongerLists() throws Exception {
        store(ticket(false, days(1)));
        server.reply(SYNC, body -> "{\"ticket_ids\":[]}");

        new AppStarter(Robolectric.buildActivity(TalnolorApp.class).get()).run();
        runStarted(TicketSyncService.class);

        assertTrue(server.last(SYNC).body.contains("\"ticket_id\":\"T1\""));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void storedTicketIsSyncedOnceWhenBookedAgain() throws Exception {
        store(ticket(false, days(1)));
        server.reply(SYNC, body -> "{\"ticket_ids\":[\"T1\"]}");

        new ShowListRunnable(app, Collections.singletonList(T1)).run();
        runStarted(TicketSyncService.class);

        assertEquals(2, server.last(SYNC).body.split("\"T1\"").length);
    }

    @Test
    public void replyWithWrongSignatureIsRejected() throws Exception {
        server.reply(SYNC, body -> "{\"ticket_ids\":[\"T1\"]}");
        server.reply(TICKET, body -> ticketReply(ticket(true, days(1))));
        server.replyKey = "another key";

        new ShowListRunnable(app, Collections.singletonList(T1)).run();
        runStarted(TicketSyncService.class);

        assertTrue(server.signed(server.last(SYNC)));
        assertNull(server.last(TICKET));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void expiredTicketIsNotShownAndLosesItsTemplate() throws Exception {
        store(ticket(true, days(-1)));

        TicketLibraryApi.showTicket(app, T1);
        TickeosTicketActivity activity = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertNull(TickeosTicketActivity.getTicketPager(activity));
        assertEquals(app.getString(R.string.message_gone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        TicketLibrary.downloadTickets(app, null);
        runStarted(TicketDownloadService.class);
        assertFalse(stored().get(0).hasTemplate());
        assertNull(server.last(TICKET));
    }

    @Test
    public void rejectedLogUploadIsKeptForRetry() throws Exception {
        TicketLibrary.init(app);
        TicketLogMessages.log(app, TicketLogMessages.createDisplayFailureMessage("T1", "no header"));

        LogService.start(app);
        runStarted(LogService.class);

        assertTrue(server.last(LOG).body.contains("ticket_display_failure"));
        assertEquals(1, DatabaseUtils.longForQuery(TicketDatabaseHelper.getInstance(app).getReadableDatabase(),
                "SELECT " + LogMessageColumn.ERRORCOUNT.columnName + " FROM log_messages", null));
    }

    @Test
    public void downloadDoesNotStartWhileRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TicketDownloadService.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        assertFalse(TicketDownloadService.start(app, null));
    }
}
