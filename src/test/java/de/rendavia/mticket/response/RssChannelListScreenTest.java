/*
 * Opens the news tab with Replacements running and checks the channel list, the fixed channel's
 * feed and a subscription. Opening a news item shows a MessageDialog, after which the stored first
 * channel holds only the other item. Confirming the "works" channel in a ConfirmDialog makes its
 * row show its title and a count instead of its id.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.shown;
import static de.talnolor.test.Screens.tap;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news tab: channel list from RSS_CHANNEL_LIST_URL, the fixed channel's feed, reading news and subscribing. */
@RunWith(RobolectricTestRunner.class)
public class RssChannelListScreenTest {

    @Test
    public void newsTabListsChannelsShowsTheFeedAndSubscribes() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);

            Screens.tab(app, "news");
            top(app, RssChannelListScreen.class);
            // the fixed channel is read; the others, not subscribed, show their id
            waitFor(() -> shown(app).contains("[Talstadt network news][2][works][Subscribe][events]"));

            tap(app, "Talstadt network news");
            top(app, RssChannelNewsScreen.class);
            assertTrue(shown(app), shown(app).contains("[Bus 43 runs every hour][From 06:10 to 21:10 between Wiesental, Mühlbach and Rodenau.]"
                    + "[ICE 15 to Hohenbrück]"));
            tap(app, "Bus 43 runs every hour");
            top(app, MessageDialog.class);
            // loadAll's first element is the fixed channel; after the Bus 43 item was opened it
            // keeps one item, ICE 15.
            RssChannel channel = (RssChannel) RssChannel.loadAll(app).elementAt(0);
            assertEquals(1, channel.getItemCount());
            assertEquals("ICE 15 to Hohenbrück", channel.getItem(0).getTitle());

            app.goBack();
            top(app, RssChannelListScreen.class);
            tap(app, "works");
            AlertDialog confirm = (AlertDialog) top(app, ConfirmDialog.class).getDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the positive button, the row reads Engineering works with 1.
            waitFor(() -> shown(app).contains("[Engineering works][1]"));
        }
    }
}
