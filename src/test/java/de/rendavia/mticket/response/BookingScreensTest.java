package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.AccountScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

/**
 * In-app booking as a trip's booking entry opens it for a logged-in account with full personal data and a stored
 * card, and the booking feedback of the overview's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingScreensTest {

    static final String TRIP = "{\"identifier\":\"c1\",\"sections\":[{\"type\":\"JOURNEY\",\"name\":\"ICE 1\",\"locations\":["
            + "{\"name\":\"Hamburg Hbf\",\"dep\":[2026,12,17,8,0]},{\"name\":\"Berlin Hbf\",\"arr\":[2026,12,17,9,45]}]}],"
            + BookingTaskTest.TRIP.substring(BookingTaskTest.TRIP.indexOf("\"prices\""));

    static final String PERSON = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"street\":\"Main St\",\"zipCode\":\"20095\","
            + "\"city\":\"Hamburg\",\"phone\":\"040123\",\"email\":\"ann@example.org\",\"country\":\"Germany\",\"birthDate\":\"1990-01-01\"}";

    LocalServer server;
    TalnolorApp app;

    @Before
    public void freshInstall() throws Exception {
        CloudReset.reset();
    }

    /** The booking entry of the trip's ticket 0, as the trip's details show it, is clicked. */
    void openBooking() throws Exception {
        server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE")
                .replace("%7B%22firstName%22%3A%22Ann%22%7D", URLEncoder.encode(PERSON, "UTF-8")));
        server.reply("/securecloud/viewUserPaymentData", "{\"statusCode\":0,\"creditCards\":[{\"data\":{\"ccNumber\":\"4111111111111111\","
                + "\"ccType\":\"VISA\"},\"payType\":\"CREDIT_CARD\",\"interVersion\":1,\"preferred\":true,\"token\":\"pay1\"}]}");
        server.reply("/proxy/offer", "{\"RC\":0,\"offersToken\":\"ot1\",\"offers\":[{\"name\":\"Flex\",\"price\":4990,\"mot\":true,"
                + "\"refSchedule\":[\"s1\"],\"token\":\"of1\"}],\"schedules\":[{\"id\":\"s1\",\"date\":\"20261217\"}]}");
        app = AccountScreensTest.launch(true);
        Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
        Bundle entry = new Bundle();
        entry.putBoolean("internalBooking", true);
        entry.putString("subline", ProviderConfig.dbVendorCode);
        entry.putInt("consection", 0);
        BaseScreenFragment current = TalnolorApp.getCurrentScreen(app);
        BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null,
                new JourneyRequest(new LocationItem("Hamburg Hbf"), new LocationItem("Berlin Hbf"), new DateTimeUtil()));
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof BookingOverviewScreen && server.last("/proxy/detail") != null);
        waitFor(() -> app.findViewById(R.id.booking_overview_register_agb).getVisibility() == View.VISIBLE);
        JSONObject search = new JSONObject(server.last("/proxy/offer").body);
        assertEquals("Hamburg Hbf", search.getString("start"));
        assertEquals("Ann", search.getJSONArray("travelerList").getJSONObject(0).getString("firstName"));
    }

    @Test
    public void overviewBooksTheOfferWithTheStoredCardAndShowsSuccess() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            server.reply("/proxy/booking", "{\"RC\":0,\"orderId\":\"o1\",\"transactionNumber\":\"t1\",\"mot\":true}");
            server.reply("/proxy/fetch", "{\"RC\":0,\"motData\":[\"blob\"]}");
            openBooking();
            View book = app.findViewById(R.id.booking_overview_book_btn);
            assertFalse(book.isEnabled());
            ((CheckBox) app.findViewById(R.id.booking_overview_register_agb)).setChecked(true);
            ((TextView) app.findViewById(R.id.booking_overview_creditcard_validation_code)).setText("123");
            waitFor(book::isEnabled);
            book.performClick();

            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof BookingSuccessScreen2);
            JSONObject booked = new JSONObject(server.last("/proxy/booking").body);
            assertEquals("of1", booked.getJSONObject("offer").getString("token"));
            assertEquals("pay1", booked.getJSONObject("creditCard").getString("paymentToken"));
            assertEquals("123", booked.getJSONObject("creditCard").getString("code"));
            assertEquals("o1", CloudService2.getCurrentProfile().getTicketStore().getTickets().get(0).getOrderId());
        }
    }

    @Test
    public void overviewMenuSendsBookingFeedback() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            server.reply("/feedback/booking", "{\"success\":true}");
            openBooking();
            BaseScreenFragment overview = TalnolorApp.getCurrentScreen(app);
            shadowOf(app).clickMenuItem(R.id.menu_book_feedback);
            waitFor(() -> app.findViewById(R.id.book_feedback_message) != null);
            ((TextView) app.findViewById(R.id.book_feedback_message)).setText("Seats please");
            app.findViewById(R.id.book_feedback_send_btn).performClick();

            waitFor(() -> TalnolorApp.getCurrentScreen(app) == overview);
            String sent = java.net.URLDecoder.decode(server.last("/feedback/booking").body, "UTF-8");
            assertTrue(sent, sent.contains("message=Seats please"));
            assertTrue(sent, sent.contains("mail=ann@example.org"));
        }
    }

    @Test
    public void entryWithoutInAppBookingDialsOrOpensTheWebPage() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE"));
            app = AccountScreensTest.launch(false);
            Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
            Bundle entry = new Bundle();
            entry.putString("phoneNumber", "+4940123");
            entry.putString("mobileUrl", "https://m.example.org/book");
            BaseScreenFragment current = TalnolorApp.getCurrentScreen(app);
            BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null, null);
            Intent dial = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:+4940123", dial.getDataString());

            entry.remove("phoneNumber");
            BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null, null);
            assertEquals("https://m.example.org/book", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }
}
