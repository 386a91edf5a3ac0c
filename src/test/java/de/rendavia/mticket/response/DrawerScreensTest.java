/*
 * Starts the app through Screens.start and taps side-drawer entries. Screens.top checks which
 * screen is on top, and Screens.shown checks the texts it displays. The first test runs inside
 * Replacements, which supply the about content, and waits for that content before opening the
 * screen. The second test needs no servers: its legal tabs show bundled HTML assets, a tracking
 * opt-out switch and a notice view.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.shown;
import static de.talnolor.test.Screens.tap;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side drawer's about, contact, imprint and legal entries. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void aboutShowsTheCmsContentContactWritesMailImprintShowsTheVersion() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            // The about content arrives in the background into a static map, so the test waits for
            // its header before opening the screen.
            waitFor(() -> "Talnolor travel planner".equals(AboutScreen.aboutContent.get("about.header.0")));

            app.findViewById(R.id.menuitem_about).performClick();
            top(app, AboutScreen.class);
            assertTrue(shown(app), shown(app).contains("[Talnolor travel planner][Plans journeys door to door in the Talstadt network"));

            app.findViewById(R.id.menuitem_kontakt).performClick();
            top(app, ContactScreen.class);
            app.findViewById(R.id.feedback_button).performClick();
            // The feedback button must start an ACTION_SENDTO intent addressed to the app's
            // feedback mail string.
            Intent mail = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(app.getString(R.string.haf_feedback_mailto), mail.getData().getSchemeSpecificPart());

            app.findViewById(R.id.menuitem_impressum).performClick();
            top(app, ImprintFragment.class);
            // The imprint must show the versionName that the package manager reports for the app
            // itself.
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            assertTrue(shown(app), shown(app).contains("[" + version + "]"));
        }
    }

    @Test
    public void legalTabsShowPrivacyWithTrackingOptOutTermsAndLicences() throws Exception {
        TalnolorApp app = Screens.start(false);
        app.findViewById(R.id.menuitem_agb).performClick();
        LegalTabHost legal = top(app, LegalTabHost.class);
        // Screens.shown lists the privacy tab's page URL in braces.
        assertTrue(shown(app), shown(app).contains("{file:///android_asset/html/datenschutz.html}"));

        ToggleButton adobe = (ToggleButton) app.findViewById(R.id.haf_legal_track_opt_out_adobe_toggle);
        // The switch is clicked twice, first to turn tracking off and then back on, leaving it as
        // the test found it.
        adobe.performClick();
        assertFalse(TrackingManager.getTracker(AdobeTracker.class).isTracking());
        adobe.performClick();
        assertTrue(TrackingManager.getTracker(AdobeTracker.class).isTracking());

        TabWidget tabs = (TabWidget) app.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        // Switching tabs replaces the current fragment, so the test waits until the new one is
        // resumed before reading it.
        waitFor(() -> legal.getCurrentFragment().isResumed());
        assertEquals("{file:///android_asset/html/nutzungsbedingungen.html}", Screens.texts(legal.getCurrentFragment().getView()));
        tabs.getChildTabViewAt(2).performClick();
        waitFor(() -> legal.getCurrentFragment().isResumed());
        assertTrue(legal.getCurrentFragment().getView().findViewById(R.id.haf_legal_notice_google).isShown());
    }
}
