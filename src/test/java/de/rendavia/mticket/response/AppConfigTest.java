/*
 * Starts AppConfig against a local server on the config path, first with a valid reply and then
 * with a failing one. It checks that the values from the successful fetch are still served and
 * still count as loaded. A second test checks that the Replacements config switches on the partner
 * banner on the journey form, and that tapping it opens a store page.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote app config (URL_QT_CONFIG_SERVER) read at start, and its cache for starts when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * Each call resets the cloud state with CloudReset before asking AppConfig for its instance,
     * so the tests treat every call as a fresh app start that reads the config.
     */
    private static AppConfig start() throws Exception {
        CloudReset.reset();
        return AppConfig.getInstance(new AppContextProvider(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fetchedConfigServesLaterStartsWhileTheServerFails() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/config/app.json", "{\"app\":{\"webview\":{\"enabled\":true,\"url\":{\"de\":\"http://localhost:8080/de\","
                    + "\"en\":\"http://localhost:8080/en\"}},\"sidemenu\":{\"enabled\":true}}}");
            AppConfig config = start();
            assertTrue(config.isWebviewEnabled() && config.isSideMenuEnabled());
            assertEquals("http://localhost:8080/en", config.getWebviewUrlEn());

            // From now on the server answers status 500 with an empty body, so later starts cannot
            // fetch a new config.
            server.reply("/config/app.json", 500, new byte[0]);
            start();
            config = start();
            // isLoaded is true and the values match the first reply, so they come from what the
            // successful start kept.
            assertTrue(config.isLoaded() && config.isWebviewEnabled());
            assertEquals("http://localhost:8080/de", config.getWebviewUrlDe());
        }
    }

    /** The replacements' app config turns the partner banner on: the journey form shows its image, and its tap opens the partner app's store page. */
    @Test
    public void replacementsBannerOnTheJourneyFormOpensItsStorePage() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(true);
            // The banner sits in the first fragment of the journey form's tabbed view.
            View banner = ((RouteTabbedView) Screens.top(app, RouteTabbedView.class)).getFragments()[0].getContentView().findViewById(R.id.qt_banner);
            // Both visibility and a drawable are awaited, so the tap only happens once the image
            // is shown.
            Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE && ((ImageView) banner).getDrawable() != null);
            banner.performClick();
            // The tap must start an activity whose data string is the expected store page URI.
            assertEquals("market://details?id=de.talnolor.android.rides", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }
}
