/*
 * Drives the login screen through Robolectric while replacement servers run. One test switches to
 * register mode and checks that differing passwords show the identic-password error. The other
 * test renders both consent text boxes in English and then in German on a fixed 360dp xxhdpi
 * screen. Each box must lie within the window width and leave its rightmost pixel column fully
 * transparent.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The login screen: the repeated password and the terms belong to registering, where differing passwords are named. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterScreenTest {

    @Test
    public void registeringAsksForThePasswordAgainAndSaysWhenItDiffers() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            app.findViewById(R.id.loginPreview).performClick();
            top(app, LoginRegisterScreen.class);
            // Runs the main looper's pending tasks first, so the visibility checks see the screen
            // after the switch has settled.
            shadowOf(Looper.getMainLooper()).idle();
            // In plain login mode the repeat-password field and the terms box must stay hidden.
            assertFalse(app.findViewById(R.id.register_password_check).isShown());
            assertFalse(app.findViewById(R.id.register_agb_datenschutz).isShown());

            app.findViewById(R.id.login_register_switch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(app.findViewById(R.id.register_agb_datenschutz).isShown());
            ((TextView) app.findViewById(R.id.login_register_username)).setText("bob@example.org");
            ((TextView) app.findViewById(R.id.login_register_password)).setText("pw1");
            ((TextView) app.findViewById(R.id.register_password_check)).setText("pw2");
            // The password and its repeat are "pw1" and "pw2", so submitting must show the
            // mismatch message rather than register.
            app.findViewById(R.id.login_register_button).performClick();
            TextView differ = (TextView) app.findViewById(R.id.register_error_password_check);
            assertTrue(differ.isShown());
            assertEquals(app.getString(R.string.haf_login_error_password_identic), differ.getText().toString());
        }
    }

    /** Register's consent lines (social account and e-mail) wrap inside the screen: their boxes end in it and draw nothing in their last column. */
    private static void consentLinesWrap(TalnolorApp app) throws Exception {
        app.findViewById(R.id.loginPreview).performClick();
        top(app, LoginRegisterScreen.class);
        app.findViewById(R.id.login_register_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both consent boxes get the same checks: the social-account line and the e-mail line.
        for (int id : new int[] {R.id.register_agb_datenschutz_facebook, R.id.register_agb_datenschutz}) {
            TextView box = (TextView) app.findViewById(id);
            int[] at = new int[2];
            box.getLocationInWindow(at);
            // The box's left edge in the window plus its width must not pass the root view's
            // width. For example, a box at x=24 that is 320 px wide needs a root at least 344 px
            // wide.
            assertTrue(box.isShown() && at[0] + box.getWidth() <= box.getRootView().getWidth());
            // Draws the box into its own ARGB bitmap. Pixels the view leaves untouched stay 0,
            // fully transparent.
            Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
            box.draw(new Canvas(drawn));
            int[] lastColumn = new int[drawn.getHeight()];
            // With width 1, stride 1 and start x = width - 1, this reads exactly one pixel per row
            // of the rightmost column, giving getHeight() values.
            drawn.getPixels(lastColumn, 0, 1, drawn.getWidth() - 1, 0, 1, drawn.getHeight());
            // Every pixel in that column must be 0, so the text wrapped before the edge. The box's
            // text becomes the failure message.
            assertTrue(box.getText().toString(), Arrays.stream(lastColumn).allMatch(pixel -> pixel == 0));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void consentLinesWrapInsideTheScreenInEnglishAndGerman() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            consentLinesWrap(app);
            // The same checks run again on the German app, since German wording is longer and can
            // wrap differently.
            TalnolorApp german = Screens.german(app);
            consentLinesWrap(german);
            // Confirms that the German texts really took effect, so the second round did not check
            // English again.
            assertTrue(((TextView) german.findViewById(R.id.register_agb_datenschutz)).getText().toString().startsWith("Ich akzeptiere"));
        } finally {
            // The reset runs in finally, so cloud state stays clean for later tests even when an
            // assertion fails.
            CloudReset.reset();
        }
    }
}
