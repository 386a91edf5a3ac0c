/*
 * Each test sends a broadcast tagged with the app's package and idles the main looper. It expects
 * PushReceiver to be queued as a service, then runs the service's intent handling directly. setUp
 * resets the cloud state and gives the push user id and mail. The tests then check a notification
 * for a known subscription, a delete request for an unknown one, and a registration id that is
 * sent and kept.
 */
package de.talnolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.PushSettings;
import de.rendavia.mticket.response.PushSubscriptionsScreen;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages and registrations arrive as broadcasts, are handed to PushReceiver and end in a notification or a server call. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        CloudReset.reset();
        app = RuntimeEnvironment.getApplication();
        // This shadow lets the tests read the notifications that PushReceiver posts.
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        PushSettings.setPushMail(app, "push@localhost");
        // The same user id appears in the body of the delete request.
        PushSettings.setUserId(app, "push@localhost");
    }

    /** Sends the broadcast as the push service does and runs the service it starts. */
    private void deliver(Intent broadcast) {
        // The category is the package name, and idling runs the receiver. The receiver must queue
        // PushReceiver, which is then handled synchronously in the test thread.
        app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
        shadowOf(app.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushReceiver.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(PushReceiver.class, start).create().handleIntent();
    }

    private static Intent push(String sid) {
        // The sid picks the subscription, and origin and destination feed the notification text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sid", sid)
                .putExtra("origin", "Hamburg").putExtra("destination", "Berlin");
    }

    @Test
    public void pushForSubscriptionShowsNotificationOpeningIt() {
        JourneyRequest request = new JourneyRequest(new LocationItem("Hamburg"), new LocationItem("Berlin"), new DateTimeUtil());
        // The subscription is saved under id "7", and the notification is later found under 7.
        PushSubscriptionsScreen.saveSubscription(new AppContextProvider(app), "7", "{}", "", "", request, "");

        deliver(push("7"));

        Notification notification = notifications.getNotification(7);
        assertNotNull(notification);
        assertEquals("Hamburg to Berlin: new message", notification.tickerText.toString());
        // Tapping the notification opens TalnolorApp with the push action and the subscription's
        // sid.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("de.talnolor.android.PUSH_NOTIFICATION", open.getAction());
        assertEquals(TalnolorApp.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("sid"));
    }

    @Test
    public void pushForUnknownSubscriptionDeletesItOnTheServer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // No subscription 9 is stored, so the push leads to a delete call instead of a
            // notification.
            server.reply("/push/delete", "{\"resultCode\":\"OK\",\"subscriptionId\":9}");
            deliver(push("9"));
            assertEquals("{\"subscriptionId\":9,\"userId\":\"push@localhost\"}", server.last("/push/delete").body);
        }
        // Checked after the server is closed: no notification was posted for the unknown
        // subscription.
        assertEquals(0, notifications.size());
    }

    @Test
    public void registrationIsKeptForSubscriptionsAndSentToTheServer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/push/token", "{\"resultCode\":\"OK\"}");
            // The registration id is both sent in the token request and kept in PushSettings.
            deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
            assertTrue(server.last("/push/token").body.contains("\"registrationId\":\"reg-1\""));
        }
        assertEquals("reg-1", PushSettings.getRegistrationId(app));
    }
}
