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
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news tab: channel list from RSS_CHANNEL_LIST_URL, the fixed channel's feed, reading news and subscribing. */
@RunWith(RobolectricTestRunner.class)
public class RssChannelListScreenTest {

    private static String feed(String title, String items) {
        return "<?xml version=\"1.0\"?><rss><channel><title>" + title + "</title><description>About trains</description>"
                + items + "</channel></rss>";
    }

    @Test
    public void newsTabListsChannelsShowsTheFeedAndSubscribes() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/rss/channels.xml", "<?xml version=\"1.0\"?><channels>"
                    + "<newschannel id=\"main\" fixed=\"true\" link=\"http://localhost:8080/rss/main.xml\" icon=\"news\"/>"
                    + "<newschannel id=\"more\" link=\"http://localhost:8080/rss/more.xml\"/></channels>");
            server.reply("/rss/main.xml", feed("Railway news", "<item><title>Track works</title><guid>1</guid>"
                    + "<description>Line closed</description><link>http://localhost:8080/1</link></item>"
                    + "<item><title>New timetable</title><guid>2</guid></item>"));
            server.reply("/rss/more.xml", feed("More news", "<item><title>Open day</title></item>"));
            TalnolorApp app = Screens.start(false);

            Screens.tab(app, "news");
            top(app, RssChannelListScreen.class);
            waitFor(() -> shown(app).contains("[Railway news][2][more]"));
            assertTrue(server.last("/rss/more.xml") == null);

            tap(app, "Railway news");
            top(app, RssChannelNewsScreen.class);
            assertTrue(shown(app), shown(app).contains("[Track works][Line closed][New timetable]"));
            tap(app, "Track works");
            top(app, MessageDialog.class);
            RssChannel channel = (RssChannel) RssChannel.loadAll(app).elementAt(0);
            assertEquals(1, channel.getItemCount());
            assertEquals("New timetable", channel.getItem(0).getTitle());

            app.goBack();
            top(app, RssChannelListScreen.class);
            tap(app, "more");
            AlertDialog confirm = (AlertDialog) top(app, ConfirmDialog.class).getDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shown(app).contains("[More news][1]"));
        }
    }
}
