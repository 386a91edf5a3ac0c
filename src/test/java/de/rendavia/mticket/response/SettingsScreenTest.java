/*
 * Drives the settings page through the app's screen helpers and checks what each action leaves
 * behind in the record stores and on the screen stack. The first test reaches the settings from
 * the push tab's page menu. A local server answers the language download there, and the test
 * checks the config keys it stores and that reset clears them again. The second test opens the
 * settings from the main menu and checks that closing the info, font and reset dialogs always
 * returns to that same settings instance.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.menu;
import static de.talnolor.test.Screens.tap;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings of the page menu: a chosen language loads its texts and online config, reset drops every store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void languageSwitchesTheTextsAndResetForgetsTheStores() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The language answer is plain key=value lines; QUERYP2W carries a host and a path,
            // and the test reads the stored path back below.
            server.reply("/lang/de", "QUERY=localhost:8080/query\nQUERYP2W=localhost:8080/p2w\nDEEPLINKMOBIL=localhost:8080/d\nWALLET=0\n");
            TalnolorApp app = Screens.start(false);
            Screens.tab(app, "push");
            top(app, PushSubscriptionsScreen.class);
            menu(app, TalnolorTexts.getText("REQ_CONF"));
            top(app, SettingsScreen.class);

            tap(app, TalnolorTexts.getText("CNF_LANG"));
            ListChoiceDialog languages = top(app, ListChoiceDialog.class);
            // Picks the second entry of the language list; the German caption is then awaited,
            // since the texts load off the main thread.
            shadowOf(languages.listView).performItemClick(1);
            waitFor(() -> "Einstellungen".equals(TalnolorTexts.getText("CNF_CAP")));
            assertNotNull(server.last("/lang/de"));
            // The stored value is the path of the configured URL: "localhost:8080/p2w" keeps only
            // "/p2w", so the host part is split off before storing.
            assertEquals("/p2w", RecordStoreCache.open(app, "ONLINECONFIG").getString("QUERYP2W-PATH"));
            top(app, PushSubscriptionsScreen.class);

            // The page menu is reopened after the language change; the reset button is then found
            // by its German label.
            menu(app, "Settings");
            top(app, SettingsScreen.class);
            tap(app, "Zur\u00fccksetzen");
            AlertDialog confirm = (AlertDialog) top(app, ConfirmDialog.class).getDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            top(app, PushSubscriptionsScreen.class);
            // After the confirmed reset, the language choice in "i18n" and the online config path
            // both read as null.
            assertNull(RecordStoreCache.open(app, "i18n").get("loc"));
            assertNull(RecordStoreCache.open(app, "ONLINECONFIG").getString("QUERYP2W-PATH"));
        }
    }

    /** Settings of the main menu stand alone on their stack: the button of each dialog leaves it for the settings page. */
    @Test
    public void dialogsOfTheMainMenuSettingsLeaveForThePageUnderThem() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(true);
            Screens.tab(app, "main");
            top(app, MainMenuScreen.class);
            tap(app, "Settings");
            SettingsScreen settings = top(app, SettingsScreen.class);

            tap(app, TalnolorTexts.getText("REQ_INFO"));
            ((AlertDialog) top(app, MessageDialog.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertSame(settings, top(app, SettingsScreen.class));

            tap(app, TalnolorTexts.getText("CNF_FONT"));
            // Item index 2 of the font list becomes font size 2, read back through the static
            // PageItem getter.
            shadowOf(top(app, ListChoiceDialog.class).listView).performItemClick(2);
            assertSame(settings, top(app, SettingsScreen.class));
            assertEquals(2, PageItem.getFontSize());

            tap(app, TalnolorTexts.getText("CNF_RESET"));
            ((AlertDialog) top(app, ConfirmDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertSame(settings, top(app, SettingsScreen.class));
            // The confirmed reset keeps the settings screen current on its own stack, and the app
            // then reports no current page.
            assertSame(settings, TalnolorApp.getCurrentScreen(app));
            assertNull(app.getCurrentPage());
        }
    }
}
