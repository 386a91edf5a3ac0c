package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

/**
 * Login, session check and logout through CloudAccount against the cloud's stand-in, and a new account's saved
 * search; a refused or locked login, and a data safe that is not read, with the cloud's given answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    static final String CLOUD = "{\"loginResp\":{\"serverTime\":1000,\"lockedUntil\":0,\"userDto\":{\"validType\":\"%s\","
            + "\"userToken\":\"tok1\",\"id\":42,\"username\":\"ann@example.org\",\"customerNumber\":\"C7\",\"lockedUntil\":61000}},"
            + "\"dataSafeLookUpResp\":{\"status\":0,\"dataSafeValue\":\"%%7B%%22firstName%%22%%3A%%22Ann%%22%%7D\"},"
            + "\"dataSafeDepositResp\":{\"status\":0},"
            + "\"registerUserResp\":{\"status\":0,\"userDto\":{\"validType\":\"TRUE\",\"userToken\":\"tok2\",\"id\":43}}}";

    /** Starts the cloud afresh, as on a new start of the app: only what the stores hold on disk is kept. */
    static void restart() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        CloudAccount.initialize(app, new CachedJsonData(app));
    }

    static int login(String user, String password) throws Exception {
        BlockingQueue<Long> result = new ArrayBlockingQueue<>(1);
        CloudAccount.loginInBackground(user, password, (status, retry, count) -> result.add(status * 100000L + retry));
        Long value = result.poll(10, TimeUnit.SECONDS);
        return value == null ? -1 : (int) (value / 100000L) * 1000 + (int) (value % 100000L) / 1000;
    }

    @Before
    public void setUp() throws Exception {
        restart();
        if (CloudAccount.isLoggedIn()) {
            CloudAccount.logout();
        }
    }

    @Test
    public void loginMergesFavouritesIntoTheAccountAndIsKeptAcrossRestartUntilLogout() throws Exception {
        try (Replacements servers = Replacements.start()) {
            AccountScreensTest.register("ann@example.org");
            CloudAccount.getCurrentProfile().addFavorite("Home", "A=1@O=Home\u00a71\u00a713400000\u00a752500000\u00a7", 0);

            assertEquals(0, login("ann@example.org", AccountScreensTest.PASSWORD));
            UserProfile profile = CloudAccount.getCurrentProfile();
            assertNotNull(profile.getUserToken());
            assertEquals("Home", profile.getFavorites().get(0).getTitle());
            // the account's data safe takes and gives back what the app deposits
            assertEquals(0, CloudAccount.submitRequest("note", "x y"));
            assertEquals("x y", CloudAccount.getPreference("note"));

            restart();
            assertTrue(CloudAccount.isLoggedIn());
            assertTrue(CloudAccount.isClientVersionValid());
            assertEquals("Home", CloudAccount.getCurrentProfile().getFavorites().get(0).getTitle());
            BlockingQueue<Integer> session = new ArrayBlockingQueue<>(1);
            CloudAccount.checkSessionAsync((status, retry, count) -> session.add(status));
            assertEquals(Integer.valueOf(0), session.poll(10, TimeUnit.SECONDS));

            CloudAccount.logout();
            restart();
            assertFalse(CloudAccount.isLoggedIn());
        }
    }

    @Test
    public void newSearchOfANewAccountIsListedAndKeptInTheSafe() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = AccountScreensTest.signedIn("kim@example.org");
            ConnectionRequestScreen form = (ConnectionRequestScreen) ((RouteTabbedView) TalnolorApp.getCurrentScreen(app)).getFragments()[0];
            form.onStationChosen(new LocationItem("Talstadt Messe", 8000103, 10035000, 50985000), 3);
            form.onStationChosen(new LocationItem("Steinfurt Flughafen", 8000110, 10180000, 50930000), 4);
            Screens.menu(app, "My searches");
            ListView list = (ListView) Screens.top(app, MySearchesPage.class).getContentView().findViewById(R.id.searchList);
            // tapped while the page reloads the searches from the safe
            Screens.tap(app, "New search");
            waitFor(() -> String.valueOf(AccountScreensTest.cloud("searches")).contains("Steinfurt Flughafen"));
            assertEquals(1, list.getAdapter().getCount());

            CloudAccount.getCurrentProfile().addSearch(new LocationItem("Mühlbach", 8000109, 10100000, 50960000),
                    new LocationItem("Seeburg", 8000106, 10350000, 51250000), new HashMap<>());
            Screens.top(app, MySearchesPage.class).refresh();
            waitFor(() -> list.getChildCount() == 2);
            // the first row is no longer the last: its Down takes a finger; the last row's does not
            assertTrue(list.getChildAt(0).findViewById(R.id.sortdown).isEnabled());
            assertFalse(list.getChildAt(1).findViewById(R.id.sortdown).isEnabled());
            // Down moves the first search below the second: both rows are bound again
            Screens.tap(app, "Down");
            String[] names = {"Mühlbach Seeburg", "Talstadt Messe Steinfurt Flughafen"};
            for (int i = 0; i < 2; i++) {
                TextView departure = list.getChildAt(i).findViewById(R.id.haf_search_entry_departure_alias);
                TextView arrival = list.getChildAt(i).findViewById(R.id.haf_search_entry_arrival_alias);
                assertTrue(departure.getWidth() > 0 && arrival.getWidth() > 0);
                assertEquals(names[i], departure.getText() + " " + arrival.getText());
                // one product filter, between the stations and the Up/Down buttons
                ViewGroup row = list.getChildAt(i).findViewById(R.id.haf_mysearch_layout);
                assertEquals(4, row.getChildCount());
                assertEquals(R.id.haf_transport_filter_small, row.getChildAt(2).getId());
            }
            // the title stands in the middle of the action bar, level with the back arrow
            View title = app.getSupportActionBar().getCustomView().findViewById(R.id.title);
            View bar = (View) app.getSupportActionBar().getCustomView().getParent();
            int[] titleAt = new int[2];
            int[] barAt = new int[2];
            title.getLocationInWindow(titleAt);
            bar.getLocationInWindow(barAt);
            assertEquals(barAt[1] + bar.getHeight() / 2.0, titleAt[1] + title.getHeight() / 2.0, 2);
        }
    }

    @Test
    public void listsAreNotSentOverASafeThatWasNotRead() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // the data safe answers no look-up
            server.reply("/cloud", String.format(CLOUD, "TRUE").replace("dataSafeLookUpResp", "none"));
            assertEquals(0, login("ann@example.org", "pw"));
            CloudAccount.getCurrentProfile().addSearch(new LocationItem("Talstadt Messe"), new LocationItem("Steinfurt Flughafen"), new HashMap<>());
            // the login's two syncs and the search's each try to read the routes first
            waitFor(() -> sent(server, "dataSafeLookUpReq", "journeys") == 3 || sent(server, "dataSafeDepositReq", "searches") > 0);
            assertEquals(0, sent(server, "dataSafeDepositReq", "searches"));
        }
    }

    /** A favourite added while the cloud could not take the upload is still listed after the lists are loaded again. */
    @Test
    public void favouriteNotUploadedStaysAfterTheNextDownload() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // the data safe holds empty lists
            String cloud = String.format(CLOUD, "TRUE").replace("%7B%22firstName%22%3A%22Ann%22%7D", "%5B%5D");
            server.reply("/cloud", cloud);
            assertEquals(0, login("ann@example.org", "pw"));
            UserProfile profile = CloudAccount.getCurrentProfile();
            // the login's two syncs have read the lists and sent them back
            waitFor(() -> sent(server, "dataSafeDepositReq", "searches") >= 2);

            // the cloud is down while the favourite is sent
            server.reply("/cloud", 503, new byte[0]);
            long favourites = sent(server, "dataSafeDepositReq", "favorites");
            profile.addFavorite("Home", new LocationItem("Main St 1", 1, 10, 20).serialize(), R.id.fav_image_home);
            waitFor(() -> sent(server, "dataSafeDepositReq", "favorites") > favourites);
            server.reply("/cloud", cloud);

            // the lists are loaded again: the favourite not sent is kept, and sent now
            profile.setLoaded(false);
            waitFor(() -> sent(server, "dataSafeDepositReq", "favorites") > favourites + 1 || profile.getFavorites().isEmpty());
            assertEquals("[Home]", profile.getFavorites().stream().map(Favorite::getTitle).collect(Collectors.toList()).toString());
        }
    }

    static long sent(LocalServer server, String request, String key) {
        return server.requests.stream().map(r -> URLDecoder.decode(r.body, StandardCharsets.UTF_8))
                .filter(body -> body.contains(request) && body.contains("\"dataSafeKey\":\"" + key + "\"")).count();
    }

    @Test
    public void refusedOrLockedLoginStaysLoggedOut() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", String.format(CLOUD, "FALSE"));
            assertEquals(201000, login("ann@example.org", "wrong"));
            assertEquals(201000, login("ann@example.org", " "));
            assertEquals(1, server.requests.size());

            server.reply("/cloud", String.format(CLOUD, "TEMPORARILY_LOCKED"));
            // locked for 60 s after the server's time
            assertEquals(1600060, login("ann@example.org", "wrong"));
            assertFalse(CloudAccount.isLoggedIn());
        }
    }
}
