/*
 * Exercises in-app booking through two routes. openTripBooking signs an account in, fills its
 * profile, stores a card, plans the trip from the journey form and opens its booking. openBooking
 * reaches the same overview from a start that is already logged in, with canned local server
 * replies. The first test checks the overview's layout, then checks that booking is refused while
 * Booking.paid is false and makes one ticket once it is set. The feedback test follows the
 * overview menu's form to the server's request body, and the last test covers entries that dial a
 * number or open a web page instead.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Booking;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

/**
 * In-app booking as a trip's booking entry opens it for a logged-in account with full personal data and a stored
 * card: against the stand-ins the booking is not paid, and only paid (as a test sets it) it makes a ticket; the
 * booking feedback of the overview's menu; entries without in-app booking.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingScreensTest {

    /** A trip of the invented network whose ICE is booked in the app with the rail provider. */
    static final String TRIP = "{\"identifier\":\"c1\",\"sections\":[{\"type\":\"JOURNEY\",\"name\":\"ICE 600\",\"locations\":["
            + "{\"name\":\"Talstadt Hbf\",\"dep\":[2030,5,2,6,0]},{\"name\":\"Seeburg\",\"arr\":[2030,5,2,6,25]}]}],"
            + "\"prices\":[{\"overallPrice\":740,\"singlePrices\":[{\"price\":740,\"from\":0,\"to\":0,\"booking\":[{\"type\":\"book\","
            + "\"internalBooking\":true,\"provider\":\"bahn.de\",\"subline\":\"bahn.de\",\"url\":\"https://m.example.org/book\"}]}]}]}";

    /**
     * The full personal data that openBooking puts into the cloud's canned reply; the feedback
     * request must carry its e-mail.
     */
    static final String PERSON = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"street\":\"Main St\",\"zipCode\":\"20095\","
            + "\"city\":\"Hamburg\",\"phone\":\"040123\",\"email\":\"ann@example.org\",\"country\":\"Germany\",\"birthDate\":\"1990-01-01\"}";

    /**
     * The activity under test, set by each test or by openBooking.
     */
    TalnolorApp app;

    /** The button of a ticket's booking entry (made in code, so without an id) that shows the text, or null. */
    static Button entry(View view, String text) {
        // A match must be a Button with no id, a click listener and exactly this text, so a button
        // with an id, such as conndetails_booking_button, is never returned.
        if (view instanceof Button && view.getId() == View.NO_ID && view.hasOnClickListeners() && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        Button found = null;
        // Searches depth-first and stops at the first subtree that returns a match, so the
        // earliest such button in child order wins. Views that are not groups end the search with
        // null.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = entry(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * A signed-in account with full personal data and a stored card plans the trip from the journey form (9 o'clock on a
     * day in 2030, only the product's lines), opens the first trip's details, its booking and the booking entry of its
     * first leg, until the card's code field shows.
     */
    static TalnolorApp openTripBooking(LocationItem from, LocationItem to, String product) throws Exception {
        TalnolorApp app = AccountScreensTest.signedIn("ann@example.org");
        UserProfile profile = CloudAccount.getCurrentProfile();
        profile.setForename("Ann");
        profile.setSurname("Lee");
        profile.setStreet("Main St");
        profile.setZipCode("20095");
        profile.setCity("Talstadt");
        profile.setPhone("040123");
        profile.setEmail("ann@example.org");
        profile.setCountry("Germany");
        profile.setBirthDate("1990-01-01");
        // Every personal field is set before setProfile hands the profile back to CloudAccount;
        // the card save below uses the profile's token.
        CloudAccount.setProfile(profile);
        BookingData card = new BookingData();
        card.setArrival("4111111111111111");
        card.setEndDate("VISA");
        card.setTravelerCount(12);
        card.setQuota(2031);
        // The card is saved directly through PaymentService rather than through the screens; a
        // null result fails here, before any booking starts.
        assertNotNull(new PaymentService(app).savePayment(card, profile.getUserToken()));

        // The journey form is the first fragment of the tabbed view that signedIn ends on.
        ConnectionRequestScreen form = (ConnectionRequestScreen) ((RouteTabbedView) TalnolorApp.getCurrentScreen(app)).getFragments()[0];
        form.onStationChosen(from, 3);
        form.onStationChosen(to, 4);
        // Only the year and the hour are set on a fresh DateTimeUtil; its other fields keep their
        // starting values.
        DateTimeUtil time = new DateTimeUtil();
        time.setField(Calendar.YEAR, 2030);
        time.setField(Calendar.HOUR_OF_DAY, 9);
        form.onJourneyChosen(time, true, 1, false);
        // Each filter is switched on only if its key equals product. With "TRAIN", the TRAIN
        // filter is true and every other filter is false.
        for (Map.Entry<String, Boolean> filter : ConnectionRequestScreen.connectionRequest.getQixxitFilters().entrySet()) {
            filter.setValue(product.equals(filter.getKey()));
        }
        app.findViewById(R.id.conn_search).performClick();
        // Waits until the overview is the current screen and its routeLoaded flag is set.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ConnectionOverviewScreen
                && ((ConnectionOverviewScreen) TalnolorApp.getCurrentScreen(app)).routeLoaded);
        ((ConnectionOverviewScreen) TalnolorApp.getCurrentScreen(app)).contentContainer.getChildAt(3).performClick();
        // The details page is kept so the next wait can tell the booking's page apart from it.
        ConnectionDetailsFragment details = top(app, ConnectionDetailsFragment.class);
        View booking = app.findViewById(R.id.conndetails_booking_button);
        assertTrue(booking.isEnabled());
        booking.performClick();
        // The booking opens another ConnectionDetailsFragment, so the wait needs a top page of
        // that type that is not the one just left.
        waitFor(() -> app.getTopPage() instanceof ConnectionDetailsFragment && app.getTopPage() != details);
        // the ticket's booking entry
        entry(TalnolorApp.getCurrentScreen(app).getContentView(), app.getString(R.string.haf_conndetails_book_book)).performClick();
        top(app, BookingOverviewScreen.class);
        // the stored card's code field, once the card is loaded
        waitFor(() -> app.findViewById(R.id.booking_overview_creditcard_validation).getVisibility() == View.VISIBLE);
        return app;
    }

    /**
     * Native graphics and a fixed 360 by 640 dp screen at xxhdpi give the views real sizes and
     * pixels for the layout and drawing checks below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bookingFromAPlannedTripIsRefusedAsNotPaidAndMakesATicketOnlyWhenPaid() throws Exception {
        try (Replacements servers = Replacements.start()) {
            app = openTripBooking(new LocationItem("Talstadt Hbf", 8000101, 10000000, 51000000),
                    new LocationItem("Seeburg", 8000106, 10350000, 51250000), "TRAIN");
            // the offers of the ticket proxy for the trip
            waitFor(() -> Screens.texts(app.getWindow().getDecorView()).contains("[Flexpreis]"));
            // Runs the main looper's pending tasks before any positions are measured.
            shadowOf(Looper.getMainLooper()).idle();
            // the fare's and the total's prices stand clear of the scroll bar
            ScrollView page = (ScrollView) app.findViewById(R.id.booking_overview_scroll);
            for (int price : new int[] {R.id.ticket_price, R.id.booking_overview_total_price}) {
                // at[0] is the view's left edge in the window, and adding the width gives its
                // right edge. That edge must not pass the page width minus the scroll bar: for
                // example, a 900-pixel page with a 12-pixel bar allows a right edge up to 888.
                int[] at = new int[2];
                app.findViewById(price).getLocationInWindow(at);
                assertTrue(at[0] + app.findViewById(price).getWidth() <= page.getWidth() - page.getVerticalScrollbarWidth());
            }
            // the terms line draws nothing in its box's last column, and its link icons cover no letter
            CheckBox terms = (CheckBox) app.findViewById(R.id.booking_overview_register_agb);
            // The terms box is drawn into an ARGB_8888 bitmap of its own size, so its pixels can
            // be read back.
            Bitmap drawn = Bitmap.createBitmap(terms.getWidth(), terms.getHeight(), Bitmap.Config.ARGB_8888);
            terms.draw(new Canvas(drawn));
            int[] lastColumn = new int[drawn.getHeight()];
            // With a stride of 1 and a width of 1, the column at x = width - 1 is read top to
            // bottom into consecutive slots. Every pixel must be 0, which is fully transparent.
            drawn.getPixels(lastColumn, 0, 1, drawn.getWidth() - 1, 0, 1, drawn.getHeight());
            assertTrue(Arrays.stream(lastColumn).allMatch(pixel -> pixel == 0));
            Spanned line = (Spanned) terms.getText();
            // Each ImageSpan must start on a space character, so an icon stands in place of a
            // space and not a letter.
            for (ImageSpan icon : line.getSpans(0, line.length(), ImageSpan.class)) {
                assertTrue(Character.isSpaceChar(line.charAt(line.getSpanStart(icon))));
            }
            ((TextView) app.findViewById(R.id.booking_overview_creditcard_validation_code)).setText("123");
            View book = app.findViewById(R.id.booking_overview_book_btn);
            // Buy now waits for the terms box
            assertFalse(book.isEnabled());
            ((CheckBox) app.findViewById(R.id.booking_overview_register_agb)).setChecked(true);
            waitFor(book::isEnabled);

            // With Booking.paid still false, the booking is refused with a "not paid" toast, the
            // overview stays on top, and no ticket is stored.
            book.performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not paid"));
            top(app, BookingOverviewScreen.class);
            assertTrue(CloudAccount.getCurrentProfile().getTicketStore().getTickets().isEmpty());

            // Booking.paid is a static flag; once it is set, the next booking is accepted.
            Booking.paid = true;
            // The button is awaited again after the refusal before the second click.
            waitFor(book::isEnabled);
            book.performClick();
            top(app, UnregisteredBookingSuccessScreen.class);
            // Success opens UnregisteredBookingSuccessScreen, and the first stored ticket counts
            // one mobile online ticket.
            assertEquals(Integer.valueOf(1), CloudAccount.getCurrentProfile().getTicketStore().getTickets().get(0).getNumberOfMobileOnlineTickets());
        }
    }

    /** A logged-in account with the cloud's canned replies; the booking entry of the trip's ticket 0 is clicked. */
    void openBooking(LocalServer server) throws Exception {
        // The canned cloud reply is formatted with "TRUE", and its URL-encoded short person is
        // replaced by PERSON, encoded the same way with URLEncoder. This way the profile the app
        // loads has full personal data.
        server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE")
                .replace("%7B%22firstName%22%3A%22Ann%22%7D", URLEncoder.encode(PERSON, "UTF-8")));
        // One card, marked preferred, so the overview has a stored card to offer.
        server.reply("/securecloud/viewUserPaymentData", "{\"statusCode\":0,\"creditCards\":[{\"data\":{\"ccNumber\":\"4111111111111111\","
                + "\"ccType\":\"VISA\"},\"payType\":\"CREDIT_CARD\",\"interVersion\":1,\"preferred\":true,\"token\":\"pay1\"}]}");
        server.reply("/proxy/offer", "{\"RC\":0,\"offersToken\":\"ot1\",\"offers\":[{\"name\":\"Flex\",\"price\":4990,\"mot\":true,"
                + "\"refSchedule\":[\"s1\"],\"token\":\"of1\"}],\"schedules\":[{\"id\":\"s1\",\"date\":\"20261217\"}]}");
        // The reset comes before the record store is written, so the values below are the stored
        // login the app finds.
        CloudReset.reset();
        // This activity is built without setup and serves only as the context for opening the
        // cloud's record store.
        TalnolorApp first = Robolectric.buildActivity(TalnolorApp.class).get();
        RecordStoreCache store = RecordStoreCache.open(first, "TALNOLOR_CLOUD");
        // The token, the user id for that token and the client version from the app's own config
        // are all written before the real activity starts.
        store.putString("profile.userToken", "tok1");
        store.putString("profile.userId.tok1", "42");
        store.putString("client.version", first.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        // setup runs the activity's lifecycle, so this instance starts from the values just
        // stored.
        app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
        Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
        // The entry asks for in-app booking of section 0, with the rail vendor code as its
        // subline.
        Bundle entry = new Bundle();
        entry.putBoolean("internalBooking", true);
        entry.putString("subline", ProviderConfig.dbVendorCode);
        entry.putInt("consection", 0);
        BaseScreenFragment current = TalnolorApp.getCurrentScreen(app);
        BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null,
                new JourneyRequest(new LocationItem("Talstadt Hbf"), new LocationItem("Seeburg"), new DateTimeUtil()));
        top(app, BookingOverviewScreen.class);
        // The overview counts as ready once the terms box is visible.
        waitFor(() -> app.findViewById(R.id.booking_overview_register_agb).getVisibility() == View.VISIBLE);
    }

    @Test
    public void overviewMenuSendsBookingFeedback() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/feedback/booking", "{\"success\":true}");
            openBooking(server);
            // The overview instance is kept so the wait below can check that sending returns to
            // this same screen.
            BaseScreenFragment overview = TalnolorApp.getCurrentScreen(app);
            shadowOf(app).clickMenuItem(R.id.menu_book_feedback);
            waitFor(() -> app.findViewById(R.id.book_feedback_message) != null);
            ((TextView) app.findViewById(R.id.book_feedback_message)).setText("Seats please");
            app.findViewById(R.id.book_feedback_send_btn).performClick();

            waitFor(() -> TalnolorApp.getCurrentScreen(app) == overview);
            // The body is form-encoded, so it is decoded before the plain-text checks; the mail
            // comes from PERSON in the cloud reply.
            String sent = java.net.URLDecoder.decode(server.last("/feedback/booking").body, "UTF-8");
            assertTrue(sent, sent.contains("message=Seats please"));
            assertTrue(sent, sent.contains("mail=ann@example.org"));
        }
    }

    @Test
    public void entryWithoutInAppBookingDialsOrOpensTheWebPage() throws Exception {
        app = Screens.start(false);
        Trip trip = ConnectionParser.parseFirstConnection(TRIP, app, -1, false);
        Bundle entry = new Bundle();
        // The entry has both a phone number and a web address, and the phone number wins: the
        // first call starts a dial intent with a tel: URI.
        entry.putString("phoneNumber", "+4940123");
        entry.putString("mobileUrl", "https://m.example.org/book");
        BaseScreenFragment current = TalnolorApp.getCurrentScreen(app);
        BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null, null);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4940123", dial.getDataString());

        // Without the phone number, the same entry opens mobileUrl instead.
        entry.remove("phoneNumber");
        BookingTracker.openBooking(app, current, current.getView(), trip, entry, null, null, null, null);
        assertEquals("https://m.example.org/book", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
