/*
 * Checks that a logged-in profile's ticket store is filled from the cloud's "tickets" look-up,
 * splits into valid and expired tickets, and sends a ticket removed on the device back in its
 * deposit. A LocalServer answers every "/cloud" request with the JSON that cloud() builds.
 * CloudReset.reset followed by CloudAccount.initialize stands in for an app start. That pair runs
 * once before the login and once after the server is closed, so the last check can only read what
 * the store kept on the device.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.talnolor.pojos.CloudTicketData;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My bookings: the logged-in profile's ticket list, synchronised with the cloud key "tickets". */
@RunWith(RobolectricTestRunner.class)
public class CloudTicketStoreTest {

    /**
     * Ticket A is valid until 2099 and B only until 2001, so the asserts expect A from
     * getTickets(true) and B from getTickets(false).
     */
    private static final String TICKETS = "[{\"identifier\":\"A\",\"orderId\":\"1\",\"vendorCode\":\"HVV0\",\"validTo\":\"2099-01-01T10:00:00Z\"},"
            + "{\"identifier\":\"B\",\"orderId\":\"2\",\"vendorCode\":\"HVV0\",\"validTo\":\"2001-01-01T10:00:00Z\"}]";

    /** The cloud's answer to every request; a look-up gives value, or nothing with null. */
    private static String cloud(String value) throws Exception {
        // A null value gives a look-up with status 101 and no dataSafeValue. The test uses it
        // during login, so the profile starts without cloud tickets. Any other value comes back
        // with status 0.
        JSONObject lookUp = value == null ? new JSONObject().put("status", 101)
                : new JSONObject().put("status", 0).put("dataSafeValue", value);
        // The same answer carries a look-up, a deposit and a login part, so one canned reply
        // serves whichever request the client sends.
        return new JSONObject().put("dataSafeLookUpResp", lookUp)
                .put("dataSafeDepositResp", new JSONObject().put("status", 0))
                .put("loginResp", new JSONObject().put("userDto", new JSONObject().put("validType", "TRUE")
                        .put("userToken", "token").put("id", 7))).toString();
    }

    private static List<String> ids(List<CloudTicketData> tickets) {
        List<String> result = new java.util.LinkedList<>();
        for (CloudTicketData ticket : tickets) {
            result.add(ticket.getIdentifier());
        }
        return result;
    }

    @Test
    public void bookingsComeFromTheCloudAndALocalRemovalIsSentBack() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        CloudReset.reset();
        CloudAccount.initialize(context, new CachedJsonData(context));
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", cloud(null));
            CountDownLatch login = new CountDownLatch(1);
            CloudAccount.loginInBackground("user", "secret", (status, retry, count) -> login.countDown());
            assertTrue(login.await(20, TimeUnit.SECONDS));
            assertTrue(CloudAccount.isLoggedIn());

            server.reply("/cloud", cloud(TICKETS));
            CloudTicketStore store = CloudAccount.getCurrentProfile().getTicketStore();
            // The first sync reads TICKETS and is expected to report true. The sync after the
            // local removal is expected to report false.
            assertTrue(store.syncTickets(false));
            assertEquals(List.of("A"), ids(BookingUtils.getTickets(true)));
            assertEquals(List.of("B"), ids(BookingUtils.getTickets(false)));

            // removed here, the ticket stays removed although the cloud still lists it
            store.removeTicket(store.getTickets().get(1), false);
            assertFalse(store.syncTickets(false));
            // The recorded body is URL-decoded twice before it is searched for plain JSON text.
            String sent = URLDecoder.decode(URLDecoder.decode(server.last("/cloud").body, "UTF-8"), "UTF-8");
            assertTrue(sent, sent.contains("\"dataSafeKey\":\"tickets\""));
            // The deposit under the key "tickets" must no longer contain B, even though the
            // look-up still returns it.
            assertFalse(sent, sent.contains("\"identifier\":\"B\""));
        }
        // The server is already closed here, so the single remaining ticket A must come from what
        // the store saved on the device.
        CloudReset.reset();
        CloudAccount.initialize(context, new CachedJsonData(context));
        assertEquals(List.of("A"), ids(CloudAccount.getCurrentProfile().getTicketStore().getTickets()));
    }
}
