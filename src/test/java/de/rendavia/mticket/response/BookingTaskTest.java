package de.rendavia.mticket.response;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.pojos.AngebotssucheResponse;
import de.talnolor.pojos.CloudTicketData;
import de.talnolor.pojos.DBAngebotssucheRequest;
import de.talnolor.test.LocalServer;

/**
 * In-app booking: offers from the ticket proxy, then BookingTask books and fetches the mobile ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTaskTest {

    static final String TRIP = "{\"identifier\":\"c1\",\"prices\":[{\"overallPrice\":4990,\"singlePrices\":[{\"price\":4990,"
            + "\"from\":0,\"to\":0,\"booking\":[{\"type\":\"book\",\"internalBooking\":true,\"provider\":\"bahn.de\"}]}]}]}";

    LocalServer server;
    AppContextProvider2 app;
    ProviderConfig db;

    @Before
    public void setUp() throws Exception {
        CloudAccountTest.restart();
        app = CloudService2.context;
        db = BookingProviderRegistry.getInstance(app).getProvider(ProviderConfig.dbVendorCode);
    }

    /** The booking of the trip's ticket 0 with the first offer the proxy finds, paid with a stored card. */
    BookingFlow offerAndBook(String bookingReply) throws Exception {
        DBAngebotssucheRequest search = (DBAngebotssucheRequest) db.newSearchRequest();
        search.setStart("8000105");
        server.reply("/proxy/offer", "{\"RC\":0,\"offersToken\":\"ot1\",\"offers\":[{\"name\":\"Flex\",\"price\":4990,\"mot\":true,"
                + "\"refSchedule\":[\"s1\"],\"token\":\"of1\"}],\"schedules\":[{\"id\":\"s1\",\"date\":\"20261217\"}]}");
        AngebotssucheResponse offers = ProxyApiClient.getInstance().offerSearch(app, db, search);
        assertEquals("8000105", new JSONObject(server.last("/proxy/offer").body).getString("start"));

        Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
        JourneyRequest request = new JourneyRequest(new LocationItem("A"), new LocationItem("B"), new DateTimeUtil());
        BookingData booking = BookingUtils.createBooking(app, request, trip, 0, db);
        booking.setOffer(offers.getOffers().get(0));
        booking.setRoute(offers.getOffersToken());
        booking.setSchedule(offers.getSchedules().get(0));
        booking.setIssuer("pay1");
        booking.setStartDate("123");
        server.reply("/proxy/booking", bookingReply);
        server.reply("/proxy/fetch", "{\"RC\":0,\"motData\":[\"blob\"]}");
        BookingFlow flow = new BookingFlow(app, null, booking, null, null, db);
        new BookingTask(flow).run();
        return flow;
    }

    @Test
    public void loggedInBookingBooksTheOfferAndKeepsTheTicket() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE"));
            assertEquals(0, CloudAccountTest.login("ann@example.org", "secret"));

            BookingFlow flow = offerAndBook("{\"RC\":0,\"orderId\":\"o1\",\"transactionNumber\":\"t1\",\"mot\":true}");

            assertEquals(0, flow.bookingResponse.getRC());
            JSONObject booked = new JSONObject(server.last("/proxy/booking").body);
            assertEquals("ot1", booked.getString("offersToken"));
            assertEquals("of1", booked.getJSONObject("offer").getString("token"));
            assertEquals("pay1", booked.getJSONObject("creditCard").getString("paymentToken"));
            assertEquals("ann@example.org", booked.getJSONObject("orderCustomer").getString("email"));
            assertEquals("o1", new JSONObject(server.last("/proxy/fetch").body).getString("orderId"));
            CloudTicketData ticket = CloudService2.getCurrentProfile().getTicketStore().getTickets().get(0);
            assertEquals("o1", ticket.getOrderId());
            assertEquals("c1", ticket.getConnectionId());
            assertEquals(ProviderConfig.dbVendorCode, ticket.getVendorCode());
        }
    }

    @Test
    public void refusedBookingMakesNoTicket() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            BookingFlow flow = offerAndBook("{\"RC\":20001,\"RM\":\"card refused\"}");

            assertEquals("card refused", flow.bookingResponse.getRM());
            assertNull(server.last("/proxy/fetch"));
            assertTrue(CloudService2.getCurrentProfile().getTicketStore().getTickets().isEmpty());
        }
    }
}
