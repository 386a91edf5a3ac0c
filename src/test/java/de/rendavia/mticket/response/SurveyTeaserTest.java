package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.shown;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The survey (SURVEY_URI) offered at start: its teaser slides in after the welcome page and opens the survey once.
 * The journey form's first location search cancels the teaser the welcome page scheduled and schedules it anew
 * once the place is found, so the phone has a fresh GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTeaserTest {

    @Test
    public void offeredSurveyIsTeasedOpenedAndNotOfferedAgain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/survey/en.json", "{\"enabled\":true,\"url\":\"http://localhost:8080/survey/1\",\"show\":\"2\",\"hide\":\"20\"}");
            SurveyTeaser.preferences = null;
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(52.525589);
            here.setLongitude(13.369545);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            TalnolorApp app = Screens.start(false);
            waitFor(app::isSurveyDue);

            app.findViewById(R.id.tryOutPreview).performClick();
            // the form's "searching position" dialog opens 50 ms after the form and closes when the place is found
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
            });
            // the teaser added last; the welcome page's cancelled one stays hidden below it
            ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
            View yes = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.haf_survey_yes);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(yes.isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(yes.isShown());

            yes.performClick();
            top(app, SurveyWebPage.class);
            assertEquals("{http://localhost:8080/survey/1}", shown(app));
            assertFalse(app.isSurveyDue());
            assertFalse(SurveyTeaser.checkSurvey(app));
        }
    }
}
