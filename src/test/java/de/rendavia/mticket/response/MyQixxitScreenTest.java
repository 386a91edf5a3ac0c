/*
 * Opens the MyQixxit screen from the menu, picks the third walking option, saves, and checks the
 * stored profile: foot speed 125 and bike speed still at 100.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static org.junit.Assert.assertEquals;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel preferences: the walking and bike speeds are saved in the preferences' unit, 100 for normal. */
@RunWith(RobolectricTestRunner.class)
public class MyQixxitScreenTest {

    @Test
    public void speedsAreSavedAsChosen() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(true);
            app.findViewById(R.id.menuitem_myqixxit).performClick();
            top(app, MyQixxitScreen.class);
            // Choosing walk_3 is what yields the foot speed of 125; no bike option is touched, so
            // that speed keeps 100.
            app.findViewById(R.id.myqixxit_walk_3).performClick();
            app.findViewById(R.id.myqixxit_save).performClick();
            // Saving closes the screen and returns to RouteTabbedView, and only then is the
            // profile read.
            top(app, RouteTabbedView.class);
            assertEquals(125, CloudAccount.getCurrentProfile().getPreferences().getFootSpeed());
            assertEquals(100, CloudAccount.getCurrentProfile().getPreferences().getBikeSpeed());
        }
    }
}
