/*
 * Drives the account screens end to end. Each test starts the Replacements servers, opens the app
 * through Screens, clicks and types into its views, and checks both what the screens show and what
 * the account holds in the cloud, read back through CloudAccount. The helpers build on each other:
 * register creates an account through CloudAccount without the UI, signedIn adds the login form
 * and waits for the journey form, and open and top reach the drawer's pages. Asynchronous saves
 * are awaited with waitFor conditions. The two payment tests pause Robolectric's AsyncTask
 * executor to hold a card save while the user keeps acting.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafNumberPicker;
import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.main.TalnolorApp;
import de.talnolor.pojos.CreditCardData;
import de.talnolor.pojos.StoredData;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

/**
 * The account screens as the user reaches them, against the cloud's stand-in: welcome page, register and login,
 * the drawer's favourites, profile, payment means, travel preferences and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The password contains a double quote. Every login in these tests sends it and must succeed,
     * so it has to pass unchanged through the app's requests and the server's parsing.
     */
    static final String PASSWORD = "se\"cret1";

    /**
     * Started before each test and closed after it, so each test works against its own servers.
     */
    Replacements servers;
    /**
     * Set by each test, through Screens.start or signedIn, and then used by the instance helpers
     * type, open, addCard and cards.
     */
    TalnolorApp app;

    @Before
    public void startServers() throws Exception {
        servers = Replacements.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.close();
    }

    /** Registers the user with the cloud as the app's register screen does, without logging in. */
    static void register(String user) throws Exception {
        // The callback adds its result code to the queue. poll waits up to ten seconds and returns
        // null if nothing arrived, so a missing callback fails the assertEquals instead of
        // blocking the test.
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        CloudAccount.linkAccountAsync(user, PASSWORD, (result, detail) -> status.add(result), false);
        // The test takes zero as the code of a successful registration.
        assertEquals(Integer.valueOf(0), status.poll(10, TimeUnit.SECONDS));
    }

    /** A new user's app, registered, logged in on the welcome page and on the journey form. */
    static TalnolorApp signedIn(String user) throws Exception {
        TalnolorApp app = Screens.start(false);
        // Registration happens after the app starts and before the login form opens, so the login
        // below meets an existing account.
        register(user);
        app.findViewById(R.id.loginPreview).performClick();
        logIn(app, user, PASSWORD);
        // Waiting on both parts means callers continue only once the account is logged in and the
        // journey form is the current screen.
        waitFor(() -> CloudAccount.isLoggedIn() && TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
        return app;
    }

    /** Fills in and sends the login form. */
    static void logIn(TalnolorApp app, String user, String password) throws Exception {
        // top comes first, so the fields are looked up only once the login and register screen is
        // on top.
        top(app, LoginRegisterScreen.class);
        ((TextView) app.findViewById(R.id.login_register_username)).setText(user);
        ((TextView) app.findViewById(R.id.login_register_password)).setText(password);
        app.findViewById(R.id.login_register_button).performClick();
    }

    /** The account's value of the key in the cloud's data safe, read as the app reads it; null if none. */
    static String cloud(String key) {
        // The checked CloudException is turned into an AssertionError. This lets cloud be called
        // inside waitFor conditions, which in this file catch any checked exceptions themselves.
        try {
            return CloudAccount.getPreference(key);
        } catch (CloudException e) {
            throw new AssertionError(e);
        }
    }

    void type(int id, String text) {
        ((TextView) app.findViewById(id)).setText(text);
    }

    /** Opens the drawer entry's page. */
    <T> T open(int entry, Class<T> page) throws Exception {
        // Clicks the drawer entry, then returns the page that top finds, typed as the caller's
        // class. For example, open(R.id.menuitem_favoriten, FavoritesScreen.class) yields a
        // FavoritesScreen.
        app.findViewById(entry).performClick();
        return top(app, page);
    }

    @Test
    public void welcomeRegisterNeedsTheTermsThenLoginRefusesAWrongPasswordAndTheDrawerLogsOut() throws Exception {
        app = Screens.start(false);
        assertTrue(TalnolorApp.getCurrentScreen(app) instanceof WelcomePage);
        app.findViewById(R.id.registerPreview).performClick();
        top(app, LoginRegisterScreen.class);
        type(R.id.login_register_username, "bob@example.org");
        type(R.id.login_register_password, PASSWORD);
        type(R.id.register_password_check, PASSWORD);
        app.findViewById(R.id.login_register_button).performClick();
        // The first send leaves the terms box unticked, so the form shows its error instead of
        // registering.
        assertEquals(View.VISIBLE, app.findViewById(R.id.login_error).getVisibility());
        ((CheckBox) app.findViewById(R.id.register_agb_datenschutz)).setChecked(true);
        app.findViewById(R.id.login_register_button).performClick();
        waitFor(() -> app.findViewById(R.id.layer_register_success).getVisibility() == View.VISIBLE);
        // Registering alone does not log the account in.
        assertFalse(CloudAccount.isLoggedIn());

        app.findViewById(R.id.register_success_login_button).performClick();
        logIn(app, "bob@example.org", "wrong");
        // The wrong password shows the error and leaves the account logged out.
        waitFor(() -> app.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertFalse(CloudAccount.isLoggedIn());
        // social sign-in is not available here: its screen says so and goes back
        app.findViewById(R.id.login_facebook).performClick();
        top(app, SocialLoginScreen.class);
        // The back key leaves the social sign-in screen, so the login form is on top again for
        // logIn.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        logIn(app, "bob@example.org", PASSWORD);
        waitFor(() -> CloudAccount.isLoggedIn() && TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
        // A successful login ends on the "connection" stack, and the logout below keeps the user
        // there.
        assertEquals("connection", app.getCurrentStackName());

        app.findViewById(R.id.menuitem_logout).performClick();
        waitFor(() -> !CloudAccount.isLoggedIn());
        assertEquals("connection", app.getCurrentStackName());
    }

    @Test
    public void welcomeTryOpensTheConnections() throws Exception {
        app = Screens.start(false);
        app.findViewById(R.id.tryOutPreview).performClick();
        // Trying the app out reaches the journey form without any account.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof RouteTabbedView);
        assertFalse(CloudAccount.isLoggedIn());
    }

    @Test
    public void favouritePlaceSavedIsSeenAgainAfterANewLogin() throws Exception {
        app = signedIn("cid@example.org");
        ListView list = (ListView) open(R.id.menuitem_favoriten, FavoritesScreen.class).getContentView().findViewById(R.id.favoritenList);
        // Robolectric's ListView shadow builds the rows from the adapter; without populateItems
        // the list has no child to click.
        shadowOf(list).populateItems();
        // Clicks the list's last row, which leads to FavoriteEditScreen.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // the station search's choice
        top(app, FavoriteEditScreen.class).onStationChosen(new LocationItem("Seeburg", 1, 10350000, 51250000), 0);
        // This short name is expected later both in the cloud's copy and in the list after the new
        // login.
        type(R.id.fav_shortname, "Lake");
        // The save button is awaited because it need not be enabled right after the name is typed.
        waitFor(() -> app.findViewById(R.id.newfav_save_button).isEnabled());
        app.findViewById(R.id.newfav_save_button).performClick();
        // The cloud check that follows wraps the value in String.valueOf, so a missing value reads
        // as "null" and keeps the condition false instead of throwing. The second cloud call runs
        // only after the first has matched.
        top(app, FavoritesScreen.class);
        // no icon chosen: the star, so the data safe's copy reads back
        waitFor(() -> String.valueOf(cloud("favorites")).contains("\"Lake\"") && cloud("favorites").contains("FavoritesStar"));

        app.findViewById(R.id.menuitem_logout).performClick();
        waitFor(() -> !CloudAccount.isLoggedIn());
        // After logout the local profile's favourites are empty, so the row seen after the next
        // login must come from the cloud.
        assertTrue(CloudAccount.getCurrentProfile().getFavorites().isEmpty());
        app.findViewById(R.id.menuitem_login).performClick();
        logIn(app, "cid@example.org", PASSWORD);
        waitFor(CloudAccount::isLoggedIn);
        list = (ListView) open(R.id.menuitem_favoriten, FavoritesScreen.class).getContentView().findViewById(R.id.favoritenList);
        // The reopened page has a new ListView whose rows must be populated again before the first
        // row's name can be read.
        shadowOf(list).populateItems();
        assertEquals("Lake", ((TextView) list.getChildAt(0).findViewById(R.id.fav_shortname)).getText().toString());
    }

    @Test
    public void savedRoutesComeBackAfterANewLogin() throws Exception {
        app = signedIn("ida@example.org");
        // Each id gives a one-leg connection between the two places; the cloud's "journeys" value
        // is searched for these ids.
        for (String id : new String[] {"C1", "C2"}) {
            CloudAccount.getCurrentProfile().saveRoute(new LocationItem("Byfield"), new LocationItem("Aston"), ConnectionParser.parseFirstConnection(
                    "{\"identifier\":\"" + id + "\",\"sections\":[{\"name\":\"ICE 1\",\"locations\":[{\"name\":\"Aston\",\"dep\":[2030,5,1,10,5]},"
                    + "{\"name\":\"Byfield\",\"arr\":[2030,5,1,10,50]}]}]}", app, -1, false));
        }
        waitFor(() -> String.valueOf(cloud("journeys")).contains("C1") && cloud("journeys").contains("C2"));

        app.findViewById(R.id.menuitem_logout).performClick();
        waitFor(() -> !CloudAccount.isLoggedIn());
        app.findViewById(R.id.menuitem_login).performClick();
        logIn(app, "ida@example.org", PASSWORD);
        waitFor(CloudAccount::isLoggedIn);
        // The routes list is the second child of the page's content view. Its adapter is awaited
        // because it may fill only after the page has opened.
        ListView list = (ListView) ((ViewGroup) open(R.id.menuitem_routen, MyRoutesPage.class).getContentView()).getChildAt(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Both routes are still in the cloud after the new login.
        assertTrue(cloud("journeys").contains("C1") && cloud("journeys").contains("C2"));
    }

    @Test
    public void drawerProfileSavesTheNameAndDeletesTheAccount() throws Exception {
        app = signedIn("dan@example.org");
        // While logged in, the drawer's login entry opens the profile.
        open(R.id.menuitem_login, ProfileScreen.class);
        type(R.id.profile_forename, "Dan");
        app.findViewById(R.id.profile_button).performClick();
        // The name counts as saved once the cloud's personsProfile JSON contains it.
        waitFor(() -> String.valueOf(cloud("personsProfile")).contains("\"firstName\":\"Dan\""));

        // Reopening the profile must show the name read back after the save.
        open(R.id.menuitem_login, ProfileScreen.class);
        assertEquals("Dan", ((TextView) app.findViewById(R.id.profile_forename)).getText().toString());
        app.findViewById(R.id.profile_delete).performClick();
        // profile_delete is followed by the confirming profile_button_delete; the deletion is done
        // once the app reports being logged out.
        app.findViewById(R.id.profile_button_delete).performClick();
        waitFor(() -> !CloudAccount.isLoggedIn());
        // the account is gone: its login is refused
        assertEquals(201000, CloudAccountTest.login("dan@example.org", PASSWORD));
    }

    @Test
    public void drawerTravelPreferencesAreSavedToTheAccount() throws Exception {
        app = signedIn("eve@example.org");
        open(R.id.menuitem_myqixxit, MyQixxitScreen.class);
        ((CheckBox) app.findViewById(R.id.myqixxit_own_bike)).setChecked(false);
        app.findViewById(R.id.myqixxit_save).performClick();

        // JSONObject or its getters throw while "preferences" is still missing or lacks the bike
        // object, so any exception counts as not yet saved and the wait goes on. A saved value of
        // {"bike":{"enabled":false}} makes the condition true.
        waitFor(() -> {
            try {
                return !new JSONObject(cloud("preferences")).getJSONObject("bike").getBoolean("enabled");
            } catch (Exception notYetSaved) {
                return false;
            }
        });
        // Saving keeps the user on the connection stack.
        assertEquals("connection", app.getCurrentStackName());
    }

    /** The bike speed saved before the login and "Own bike" unticked after it are both with the account after a restart. */
    @Test
    public void travelPreferencesSavedBeforeAndAfterTheLoginAreKeptAfterARestart() throws Exception {
        app = Screens.start(false);
        // The account is registered but not logged in, so the first save below happens while
        // logged out.
        register("gil@example.org");
        app.findViewById(R.id.tryOutPreview).performClick();
        open(R.id.menuitem_myqixxit, MyQixxitScreen.class);
        app.findViewById(R.id.myqixxit_bike_3).performClick();
        // This save is made before the login.
        app.findViewById(R.id.myqixxit_save).performClick();
        logIn(app, "gil@example.org", PASSWORD);
        // Once logged in, the account's preferences must carry the speed that was saved while
        // logged out.
        waitFor(() -> String.valueOf(cloud("preferences")).contains("\"speed\":125"));
        open(R.id.menuitem_myqixxit, MyQixxitScreen.class);
        // The click toggles "Own bike", which the restarted app must later show unticked.
        app.findViewById(R.id.myqixxit_own_bike).performClick();
        ((HafNumberPicker) app.findViewById(R.id.myqixxit_useable_time_picker)).setCurrent(2);
        app.findViewById(R.id.myqixxit_save).performClick();
        waitFor(() -> String.valueOf(cloud("preferences")).contains("\"bike\":{\"enabled\":false"));

        // A new app instance, started while the same servers keep running, must show both saves
        // again.
        app = Screens.start(false);
        open(R.id.menuitem_myqixxit, MyQixxitScreen.class);
        assertFalse(((CheckBox) app.findViewById(R.id.myqixxit_own_bike)).isChecked());
        assertTrue(((RadioButton) app.findViewById(R.id.myqixxit_bike_3)).isChecked());
        assertEquals(2, ((HafNumberPicker) app.findViewById(R.id.myqixxit_useable_time_picker)).getCurrent());
    }

    /** The number of the account's preferred card, as the secure cloud lists it. */
    static String preferredCard() {
        // Lists the account's stored payment data through PaymentService, using the current
        // profile's token. It returns the number of the first entry marked preferred, or null when
        // none is; the cast expects that entry to hold card data.
        for (StoredData data : new PaymentService(CloudAccount.context).loadStoredData(CloudAccount.getCurrentProfile().getUserToken())) {
            if (data.getPreferred()) {
                return ((CreditCardData) data.getData()).getNumber();
            }
        }
        return null;
    }

    /** Fills the profile's new card form and saves the card. */
    void addCard(String number, int monthPosition, int yearPosition) {
        app.findViewById(R.id.profile_payment_new).performClick();
        // Fields are looked up inside profile_new_card_item because stored cards carry views with
        // the same ids. Month and year are given as spinner positions, for example 11 and 5, and
        // the test reads them back as positions.
        View card = app.findViewById(R.id.profile_new_card_item);
        ((TextView) card.findViewById(R.id.payment_edit_identification_othercreditcard_nr)).setText(number);
        ((Spinner) card.findViewById(R.id.haf_payment_identification_method_month_spinner)).setSelection(monthPosition);
        ((Spinner) card.findViewById(R.id.haf_payment_identification_method_year_spinner)).setSelection(yearPosition);
        // The proceed button saves the card; callers await the new row through cards().
        card.findViewById(R.id.haf_payment_identification_method_proceed_btn).performClick();
    }

    /** The stored cards the profile's payment list shows. */
    List<View> cards() {
        ViewGroup list = (ViewGroup) app.findViewById(R.id.profile_payment_list);
        // Only PayOrIdentCardView children are counted; any other children of the payment list are
        // skipped.
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PayOrIdentCardView) {
                cards.add(list.getChildAt(i));
            }
        }
        return cards;
    }

    @Test
    public void drawerProfileAddsShowsPrefersAndDeletesPaymentMeans() throws Exception {
        app = signedIn("fay@example.org");
        open(R.id.menuitem_login, ProfileScreen.class);
        // typed in groups of four as printed on the card; it is taken and stored as plain digits
        addCard("5555 5555 5555 4444", 11, 5);
        // One row appears once the first card's save has finished.
        waitFor(() -> cards().size() == 1);
        // the second card is still being saved when the user opens the new card form again
        PausedExecutorService saving = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(saving);
        addCard("4012888888881881", 2, 3);
        // The new card form is opened again while that save is still pending.
        app.findViewById(R.id.profile_payment_new).performClick();
        // The override is removed before runAll, so tasks started from here on no longer go to the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        saving.runAll();
        // Both rows must appear once the held save has run.
        waitFor(() -> cards().size() == 2);

        // a stored card shows its number and expiry
        View stored = cards().get(0);
        // A stored card shows its number as the field's hint, not as its text.
        assertEquals("5555555555554444", ((TextView) stored.findViewById(R.id.payment_edit_identification_othercreditcard_nr)).getHint().toString());
        assertEquals(11, ((Spinner) stored.findViewById(R.id.haf_payment_identification_method_month_spinner)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) stored.findViewById(R.id.haf_payment_identification_method_year_spinner)).getSelectedItemPosition());
        assertEquals("MASTERCARD", ((Spinner) stored.findViewById(R.id.payment_spinner_identification_othercreditcard_provider)).getSelectedItem());
        assertEquals("4012888888881881", ((TextView) cards().get(1).findViewById(R.id.payment_edit_identification_othercreditcard_nr)).getHint().toString());

        Spinner preferred = (Spinner) app.findViewById(R.id.profile_payment_preferred);
        // The spinner has one entry per stored card.
        assertEquals(2, preferred.getAdapter().getCount());
        // Position 1 is the second card; choosing it must make that card the preferred one in the
        // cloud, as preferredCard reads it.
        preferred.setSelection(1);
        waitFor(() -> "4012888888881881".equals(preferredCard()));

        // Deleting the first card must leave the second as the only row.
        stored.findViewById(R.id.payident_delete_btn).performClick();
        waitFor(() -> cards().size() == 1);
        assertEquals("4012888888881881", ((TextView) cards().get(0).findViewById(R.id.payment_edit_identification_othercreditcard_nr)).getHint().toString());
    }

    /** The Visa chosen while a third card is still being saved is the preferred card the profile shows, also after a restart. */
    @Test
    public void drawerProfilePrefersTheChosenOfThreeCardsAlsoAfterARestart() throws Exception {
        app = signedIn("amy@example.org");
        open(R.id.menuitem_login, ProfileScreen.class);
        // The first two cards are each awaited, so they sit at spinner positions 0 and 1 before
        // the third save is held.
        addCard("378282246310005", 11, 5);
        waitFor(() -> cards().size() == 1);
        addCard("4012888888881881", 2, 3);
        waitFor(() -> cards().size() == 2);
        // the user chooses the Visa while the MasterCard is still being saved; that save ends first
        PausedExecutorService saving = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(saving);
        // The third card's save is queued in the paused executor instead of running.
        addCard("5105105105105100", 4, 4);
        Spinner preferred = (Spinner) app.findViewById(R.id.profile_payment_preferred);
        // Position 1, the second card, is chosen while the third card's save is still pending.
        preferred.setSelection(1);
        // runNext runs only the first queued task, the save queued by addCard before the
        // selection. runAll later runs whatever is left.
        saving.runNext();
        waitFor(() -> cards().size() == 3);
        ShadowPausedAsyncTask.overrideExecutor(null);
        saving.runAll();
        // Once all tasks have run, the spinner must still show the chosen card, and the cloud must
        // agree with it.
        waitFor(() -> "VISA (... 1881)".equals(((TextView) preferred.getSelectedView()).getText().toString()));
        assertEquals("4012888888881881", preferredCard());
        assertEquals(3, preferred.getAdapter().getCount());
        assertEquals(3, cards().size());

        // After a restart, the profile lists three cards and its spinner shows the same chosen
        // card.
        app = Screens.start(false);
        open(R.id.menuitem_login, ProfileScreen.class);
        waitFor(() -> cards().size() == 3);
        assertEquals("VISA (... 1881)", ((TextView) ((Spinner) app.findViewById(R.id.profile_payment_preferred)).getSelectedView()).getText().toString());
    }
}
