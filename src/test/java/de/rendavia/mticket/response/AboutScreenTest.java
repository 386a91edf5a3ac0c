/*
 * Checks that the about page's two entries, served by a local server on the English content path,
 * are laid out so the second one starts at or below the bottom of the first.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about page lists the CMS entries one below the other. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void entriesStandOneBelowTheOther() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The reply holds two entries, so the wait below expects exactly two rows before the
            // layout is checked.
            server.reply("/cms/about/en.json", "{\"content\":[{\"headline\":\"Who\",\"text\":\"Us\"},{\"headline\":\"Why\",\"text\":\"Trips\"}]}");
            TalnolorApp app = Screens.start(false);
            app.findViewById(R.id.menuitem_about).performClick();
            top(app, AboutScreen.class);
            ViewGroup list = (ViewGroup) app.findViewById(R.id.aboutList);
            waitFor(() -> list.getChildCount() == 2);
            // Measuring and laying out the decor view at exactly 1080 by 1920 pixels gives the
            // rows real positions. Without it, both rows could still report zero for top and
            // bottom, and 0 >= 0 would pass without checking anything.
            View root = app.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Equal values are allowed: a first row ending at 200 and a second row starting at 200
            // touch but do not overlap.
            assertTrue(list.getChildAt(1).getTop() >= list.getChildAt(0).getBottom());
        }
    }
}
