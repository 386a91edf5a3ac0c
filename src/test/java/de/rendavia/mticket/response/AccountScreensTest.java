package de.rendavia.mticket.response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

/**
 * The account screens as the user reaches them: welcome page, login/register screen, the drawer's profile,
 * travel preferences and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    LocalServer server;
    TalnolorApp app;

    @Before
    public void freshInstall() throws Exception {
        CloudReset.reset();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app, as a fresh install or as left by a login with the cloud's reply. */
    static TalnolorApp launch(boolean loggedIn) throws Exception {
        if (loggedIn) {
            // what a login leaves in the cloud store
            TalnolorApp first = Robolectric.buildActivity(TalnolorApp.class).get();
            RecordStoreCache store = RecordStoreCache.open(first, "TALNOLOR_CLOUD");
            store.putString("profile.userToken", "tok1");
            store.putString("profile.userId.tok1", "42");
            store.putString("client.version", first.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        }
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
        return app;
    }

    void start(boolean loggedIn) throws Exception {
        server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE"));
        app = launch(loggedIn);
    }

    /** The value of the last cloud request that deposits the key. */
    JSONObject deposited(String key) throws Exception {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            String body = URLDecoder.decode(server.requests.get(i).body, "UTF-8");
            if (body.contains("\"dataSafeKey\":\"" + key + "\"") && body.contains("dataSafeDepositReq")) {
                String value = new JSONObject(body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1))
                        .getJSONObject("dataSafeDepositReq").getString("dataSafeValue");
                return new JSONObject(URLDecoder.decode(value, "UTF-8"));
            }
        }
        return null;
    }

    void type(int id, String text) {
        ((TextView) app.findViewById(id)).setText(text);
    }

    @Test
    public void welcomeLoginOpensTheConnectionsAndTheDrawerLogsOut() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            start(false);
            assertTrue(TalnolorApp.getCurrentScreen(app) instanceof WelcomePage);

            app.findViewById(R.id.loginPreview).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof LoginRegisterScreen);
            // social sign-in is not available here: its screen says so and goes back
            app.findViewById(R.id.login_facebook).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof LoginRegisterScreen2);
            app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof LoginRegisterScreen);
            assertFalse(CloudService2.isLoggedIn());
            type(R.id.login_register_username, "ann@example.org");
            type(R.id.login_register_password, "secret");
            app.findViewById(R.id.login_register_button).performClick();

            waitFor(() -> CloudService2.isLoggedIn() && TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
            assertEquals("connection", app.getCurrentStackName());
            assertEquals("ann@example.org", CloudAccountTest.cloudRequest(server, "loginReq").getString("user"));

            app.findViewById(R.id.menuitem_logout).performClick();
            waitFor(() -> !CloudService2.isLoggedIn());
            assertEquals("connection", app.getCurrentStackName());
        }
    }

    @Test
    public void welcomeTryOpensTheConnections() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            start(false);
            app.findViewById(R.id.tryOutPreview).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
            assertFalse(CloudService2.isLoggedIn());
        }
    }

    @Test
    public void welcomeRegisterNeedsTheTermsThenShowsSuccess() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            start(false);
            app.findViewById(R.id.registerPreview).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof LoginRegisterScreen);
            type(R.id.login_register_username, "bob@example.org");
            type(R.id.login_register_password, "pw");
            type(R.id.register_password_check, "pw");
            app.findViewById(R.id.login_register_button).performClick();
            assertEquals(View.VISIBLE, app.findViewById(R.id.login_error).getVisibility());
            assertNull(CloudAccountTest.cloudRequest(server, "registerUserReq"));

            ((CheckBox) app.findViewById(R.id.register_agb_datenschutz)).setChecked(true);
            app.findViewById(R.id.login_register_button).performClick();
            waitFor(() -> app.findViewById(R.id.layer_register_success).getVisibility() == View.VISIBLE);
            assertEquals("bob@example.org", CloudAccountTest.cloudRequest(server, "registerUserReq").getString("user"));
        }
    }

    @Test
    public void drawerProfileSavesTheNameAndDeletesTheAccount() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            start(true);
            // the session check of onResume
            waitFor(() -> server.requests.stream().anyMatch(r -> r.body.contains("loginByUserTokenReq")));
            app.findViewById(R.id.menuitem_login).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ProfileScreen);
            assertEquals("Ann", ((TextView) app.findViewById(R.id.profile_forename)).getText().toString());

            type(R.id.profile_forename, "Bea");
            app.findViewById(R.id.profile_button).performClick();
            waitFor(() -> {
                try {
                    JSONObject profile = deposited("personsProfile");
                    return profile != null && "Bea".equals(profile.optString("firstName"));
                } catch (Exception e) {
                    return false;
                }
            });

            app.findViewById(R.id.menuitem_login).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ProfileScreen);
            server.reply("/cloud", "{\"deleteUserResp\":{\"status\":0}}");
            app.findViewById(R.id.profile_delete).performClick();
            app.findViewById(R.id.profile_button_delete).performClick();
            waitFor(() -> !CloudService2.isLoggedIn());
            assertEquals("tok1", CloudAccountTest.cloudRequest(server, "deleteUserReq").getString("userToken"));
        }
    }

    @Test
    public void drawerTravelPreferencesAreSavedToTheAccount() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            start(true);
            app.findViewById(R.id.menuitem_myqixxit).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MyQixxitScreen);
            ((CheckBox) app.findViewById(R.id.myqixxit_own_bike)).setChecked(false);
            app.findViewById(R.id.myqixxit_save).performClick();

            waitFor(() -> {
                try {
                    JSONObject preferences = deposited("preferences");
                    return preferences != null && !preferences.getJSONObject("bike").getBoolean("enabled");
                } catch (Exception e) {
                    return false;
                }
            });
            assertEquals("connection", app.getCurrentStackName());
        }
    }

    @Test
    public void drawerProfileAddsPrefersAndDeletesPaymentMeans() throws Exception {
        try (LocalServer server = new LocalServer()) {
            this.server = server;
            server.reply("/securecloud/viewUserPaymentData", "{\"statusCode\":0,\"creditCards\":[{\"data\":{\"ccNumber\":\"4111111111111111\","
                    + "\"ccType\":\"VISA\"},\"payType\":\"CREDIT_CARD\",\"interVersion\":1,\"preferred\":true,\"token\":\"pay1\"}],"
                    + "\"sepa\":[{\"data\":{\"sepaIban\":\"DE02120300000000202051\"},\"payType\":\"SEPA\",\"interVersion\":1,\"preferred\":false,\"token\":\"pay2\"}]}");
            server.reply("/securecloud/setPreferredPayment", "{\"statusCode\":0}");
            server.reply("/securecloud/deletePayment", "{\"statusCode\":0}");
            server.reply("/securecloud/savePaymentData", "{\"statusCode\":0,\"token\":\"pay3\"}");
            start(true);
            app.findViewById(R.id.menuitem_login).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ProfileScreen);

            Spinner preferred = (Spinner) app.findViewById(R.id.profile_payment_preferred);
            assertEquals(2, preferred.getAdapter().getCount());
            preferred.setSelection(1);
            waitFor(() -> server.last("/securecloud/setPreferredPayment") != null);
            assertTrue(server.last("/securecloud/setPreferredPayment").body.contains("\"token\":\"pay2\""));

            ViewGroup list = (ViewGroup) app.findViewById(R.id.profile_payment_list);
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.payident_delete_btn).performClick();
            waitFor(() -> server.last("/securecloud/deletePayment") != null);
            assertTrue(server.last("/securecloud/deletePayment").body.contains("\"token\":\"pay2\""));

            app.findViewById(R.id.profile_payment_new).performClick();
            View card = app.findViewById(R.id.profile_new_card_item);
            ((TextView) card.findViewById(R.id.payment_edit_identification_othercreditcard_nr)).setText("5555555555554444");
            ((Spinner) card.findViewById(R.id.haf_payment_identification_method_month_spinner)).setSelection(11);
            ((Spinner) card.findViewById(R.id.haf_payment_identification_method_year_spinner)).setSelection(5);
            card.findViewById(R.id.haf_payment_identification_method_proceed_btn).performClick();
            waitFor(() -> server.last("/securecloud/savePaymentData") != null);
            JSONObject saved = new JSONObject(server.last("/securecloud/savePaymentData").body).getJSONObject("data");
            assertEquals("5555555555554444", saved.getString("ccNumber"));
            assertEquals("MASTERCARD", saved.getString("ccType"));
            assertEquals(12, saved.getInt("ccExpiryMonth"));
        }
    }
}
