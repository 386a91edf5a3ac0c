/*
 * Starts TalnolorApp under Robolectric, either as a fresh install or with stores written before
 * setup, and checks its first screen and stack. It also checks that the online configuration is
 * downloaded and kept, that links given at launch or as a new intent reach the connection stack,
 * and that a German locale gives German texts. start() runs setup and then waits for a current
 * screen, because the first page appears after setup returns. Tests that need the replacement
 * servers open them with try-with-resources, so the servers close after the asserts.
 */
package de.talnolor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.talnolor.test.Screens.waitFor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.ConnectionRequestScreen;
import de.rendavia.mticket.response.LanguageSettings;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.RouteTabbedView;
import de.rendavia.mticket.response.WelcomePage;
import de.talnolor.android.qixxit.R;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.Screens;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TalnolorAppTest {

    /** Each test starts as a fresh install. */
    @Before
    public void freshInstall() throws Exception {
        // Resetting before each test keeps stores written earlier, such as a login, from changing
        // the first screen.
        CloudReset.reset();
    }

    static TalnolorApp start(ActivityController<TalnolorApp> controller) throws InterruptedException {
        TalnolorApp app = controller.setup().get();
        // The startup goes on after setup, so the current screen can still be null when setup
        // returns.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
        return app;
    }

    @Test
    public void freshInstallShowsWelcomePageAndSideDrawer() throws Exception {
        // With nothing stored, the first page is the welcome page. Both the preview and the
        // drawer's item list must be in the view tree.
        TalnolorApp app = start(Robolectric.buildActivity(TalnolorApp.class));
        assertTrue(TalnolorApp.getCurrentScreen(app) instanceof WelcomePage);
        assertNotNull(app.findViewById(R.id.tryOutPreview));
        assertNotNull(app.findViewById(R.id.slidingmenu_items));
    }

    /** The start downloads the online configuration from the replacements and keeps it. */
    @Test
    public void startDownloadsTheOnlineConfiguration() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = start(Robolectric.buildActivity(TalnolorApp.class));
            // The download runs in the background, so the test waits for the stored baseurl before
            // comparing it with the config's BASE_CONFIG_URL.
            waitFor(() -> RecordStoreCache.open(app, "ONLINECONFIG").contains("baseurl"));
            assertEquals(app.getConfig().getValue("BASE_CONFIG_URL"), RecordStoreCache.open(app, "ONLINECONFIG").getString("baseurl"));
        }
    }

    @Test
    public void loggedInWithCurrentClientVersionShowsConnectionStack() throws Exception {
        ActivityController<TalnolorApp> controller = Robolectric.buildActivity(TalnolorApp.class);
        // The activity is built but not set up yet, so the cloud store can be written before the
        // app reads it on start.
        TalnolorApp app = controller.get();
        // what a login leaves in the cloud store
        RecordStoreCache store = RecordStoreCache.open(app, "TALNOLOR_CLOUD");
        store.putString("profile.userToken", "token1");
        // The stored client version is the config's own, which the test's name calls the current
        // client version.
        store.putString("client.version", app.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        start(controller);
        RouteTabbedView tabs = (RouteTabbedView) TalnolorApp.getCurrentScreen(app);
        assertEquals("connection", app.getCurrentStackName());
        // The tabs hold exactly two fragments, with the request form second.
        assertEquals(2, tabs.getFragments().length);
        assertTrue(tabs.getFragments()[1] instanceof ConnectionRequestScreen);
        assertNotNull(app.findViewById(R.id.conn_search));
    }

    @Test
    public void launchAndNewIntentUrisAreHandled() throws Exception {
        ActivityController<TalnolorApp> controller = Robolectric.buildActivity(TalnolorApp.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("travelapp://query?Z=Hamburg")));
        TalnolorApp app = start(controller);
        // The test waits for the connection stack's top to be the tabbed route view the query link
        // opens.
        waitFor(() -> app.getStackTop("connection") instanceof RouteTabbedView);
        // the link is handled, and its intent taken, once the form is shown
        waitFor(() -> app.getIntent() == null);
        // The current top is kept so the page pushed by the second link can be told apart from it.
        BaseScreenFragment first = app.getStackTop("connection");

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("travelapp://route?Z=Bremen")));
        // The test waits for a different page on top and then checks that it is again a tabbed
        // route view.
        waitFor(() -> TalnolorApp.getStacks(app).get("connection").peek() != first);
        assertTrue(TalnolorApp.getStacks(app).get("connection").peek() instanceof RouteTabbedView);
    }

    /** In German the layouts' texts and the menus' titles are German, and the action bar's title is light on its dark blue. */
    @Test
    @Config(qualifiers = "de")
    public void germanLayoutTextsAndALightTitle() throws Exception {
        // a fresh install on a German phone: the language settings of other tests are forgotten, before and after
        Field language = LanguageSettings.class.getDeclaredField("instance");
        // The instance field is private, so it is made accessible and set to null. That lets
        // LanguageSettings be built again for the German locale.
        language.setAccessible(true);
        language.set(null, null);
        try {
            TalnolorApp app = Screens.start(true);
            // The shown texts are passed as the assert message, so a failure lists what the screen
            // held.
            assertTrue(Screens.shown(app), Screens.shown(app).contains("[Jetzt]") && Screens.shown(app).contains("[Suchen]"));
            Menu menu = new RoboMenu(app);
            // onPrepareOptionsMenu fills the RoboMenu, so the return item's German title can be
            // read from it.
            app.onPrepareOptionsMenu(menu);
            assertEquals("Rückfahrt", menu.findItem(R.id.menu_return).getTitle().toString());
            app.findViewById(R.id.menuitem_kontakt).performClick();
            // After the contact click the action bar gets a custom view, possibly later, and the
            // title is read from that view.
            waitFor(() -> app.getSupportActionBar().getCustomView() != null);
            TextView title = (TextView) app.getSupportActionBar().getCustomView().findViewById(R.id.title);
            assertEquals("Kontakt und Feedback", title.getText().toString());
            assertEquals(Color.WHITE, title.getCurrentTextColor());
        } finally {
            // The instance is cleared again even when an assert fails, so later tests do not get
            // the German settings.
            language.set(null, null);
        }
    }
}
