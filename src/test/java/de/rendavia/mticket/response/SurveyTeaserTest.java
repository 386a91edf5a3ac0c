package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.shown;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The survey (SURVEY_URI) offered at start: its teaser slides in after the welcome page and opens the survey once. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTeaserTest {

    @Test
    public void offeredSurveyIsTeasedOpenedAndNotOfferedAgain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/survey/en.json", "{\"enabled\":true,\"url\":\"http://localhost:8080/survey/1\",\"show\":\"2\",\"hide\":\"20\"}");
            SurveyTeaser.preferences = null;
            TalnolorApp app = Screens.start(false);
            waitFor(app::isSurveyDue);

            app.findViewById(R.id.tryOutPreview).performClick();
            waitFor(() -> app.findViewById(R.id.haf_survey_yes) != null);
            View yes = app.findViewById(R.id.haf_survey_yes);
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
