/*
 * Runs BookingTask directly against a local server to check two failures: a booking the server
 * refuses, and one with no payment token. book builds a booking for ticket 0 of the one-ticket
 * trip in TRIP with the registry's provider for ProviderConfig.dbVendorCode, then runs the task
 * and returns its flow. The test calls CloudAccountTest.restart first, so the account state and
 * ticket store start fresh.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.pojos.Offer;
import de.talnolor.test.LocalServer;

/**
 * BookingTask's error paths: a booking the ticket proxy refuses, and one without a payment token.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTaskTest {

    /** A trip whose ticket 0 is booked in the app with the rail provider. */
    static final String TRIP = "{\"identifier\":\"c1\",\"prices\":[{\"overallPrice\":4990,\"singlePrices\":[{\"price\":4990,"
            + "\"from\":0,\"to\":0,\"booking\":[{\"type\":\"book\",\"internalBooking\":true,\"provider\":\"bahn.de\"}]}]}]}";

    static BookingFlow book(String paymentToken) {
        TalnolorContext app = CloudAccount.context;
        ProviderConfig db = BookingProviderRegistry.getInstance(app).getProvider(ProviderConfig.dbVendorCode);
        Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
        BookingData booking = BookingUtils.createBooking(app,
                new JourneyRequest(new LocationItem("A"), new LocationItem("B"), new DateTimeUtil()), trip, 0, db);
        booking.setOffer(new Offer());
        booking.setIssuer(paymentToken);
        BookingFlow flow = new BookingFlow(app, null, booking, null, null, db);
        // run is called directly rather than started, so the task works on the test's thread and
        // the flow's bookingResponse can be read as soon as book returns.
        new BookingTask(flow).run();
        return flow;
    }

    @Test
    public void refusedOrUnpaidBookingMakesNoTicket() throws Exception {
        CloudAccountTest.restart();
        try (LocalServer server = new LocalServer()) {
            // Every booking call gets this refusal, so the first book sees RM "card refused", and
            // the test then expects no later request to /proxy/fetch.
            server.reply("/proxy/booking", "{\"RC\":20001,\"RM\":\"card refused\"}");
            assertEquals("card refused", book("pay1").bookingResponse.getRM());
            assertNull(server.last("/proxy/fetch"));

            // no stored card and none saved: no request, RC 10
            BookingFlow unpaid = book(null);
            assertEquals(10, unpaid.bookingResponse.getRC());
            // One booking request in all, the refused one: book(null) must stop before sending
            // anything, yet still set RC 10 on its response.
            assertEquals(1, server.requests.stream().filter(r -> r.uri.startsWith("/proxy/booking")).count());
            // Neither the refused nor the unpaid booking may leave a ticket in the current
            // profile's store.
            assertTrue(CloudAccount.getCurrentProfile().getTicketStore().getTickets().isEmpty());
        }
    }
}
