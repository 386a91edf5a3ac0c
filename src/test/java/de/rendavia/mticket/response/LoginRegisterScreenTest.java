package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen: the repeated password and the terms belong to registering, where differing passwords are named. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterScreenTest {

    @Test
    public void registeringAsksForThePasswordAgainAndSaysWhenItDiffers() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            app.findViewById(R.id.loginPreview).performClick();
            top(app, LoginRegisterScreen.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(app.findViewById(R.id.register_password_check).isShown());
            assertFalse(app.findViewById(R.id.register_agb_datenschutz).isShown());

            app.findViewById(R.id.login_register_switch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(app.findViewById(R.id.register_agb_datenschutz).isShown());
            ((TextView) app.findViewById(R.id.login_register_username)).setText("bob@example.org");
            ((TextView) app.findViewById(R.id.login_register_password)).setText("pw1");
            ((TextView) app.findViewById(R.id.register_password_check)).setText("pw2");
            app.findViewById(R.id.login_register_button).performClick();
            TextView differ = (TextView) app.findViewById(R.id.register_error_password_check);
            assertTrue(differ.isShown());
            assertEquals(app.getString(R.string.haf_login_error_password_identic), differ.getText().toString());
        }
    }
}
