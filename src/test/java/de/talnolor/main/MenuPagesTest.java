/*
 * Drives the started app through the tickets tab and through the classic menu's settings and
 * favourites. Each screen is checked by the rows its list shows and by the intents the app starts.
 * The static row helper waits until the current screen's list holds the expected number of rows
 * and then finds one row by id, so every tap follows a wait for the page to be built. The texts
 * helper flattens a view tree into one string of its TextView texts, which lets a row be compared
 * as a whole. Only the tickets test runs inside Replacements; the others write stations and
 * favourites straight into the app's stores before opening the menu.
 */
package de.talnolor.main;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.DbTicketsPage;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.FavoritesPage;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.MainMenu;
import de.rendavia.mticket.response.OnlineUrlConfig;
import de.rendavia.mticket.response.SettingsScreen;
import de.rendavia.mticket.response.StationRegistry;
import de.rendavia.mticket.response.TicketProfileScreen;
import de.rendavia.mticket.response.WebScreen;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classic menu's favourites and settings (ticket profile, shop handoff) and the tickets tab, through the started app. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    /** The row at index once the current page's list shows rows rows. */
    static View row(TalnolorApp app, int index, int rows) throws InterruptedException {
        // The one-element array lets the lambda, which may capture only effectively final locals,
        // hand the list it found out of the wait.
        ViewGroup[] list = new ViewGroup[1];
        waitFor(() -> {
            // The list is read again on every poll as the second child of the current screen's
            // content view, because the current screen may still change while waiting.
            list[0] = (ViewGroup) ((ViewGroup) TalnolorApp.getCurrentScreen(app).getContentView()).getChildAt(1);
            // The wait ends only when the list has a single child container holding exactly rows
            // rows; for example, row(app, 1, 4) waits for four rows before it looks anything up.
            return list[0].getChildCount() == 1 && ((ViewGroup) list[0].getChildAt(0)).getChildCount() == rows;
        });
        // index is used as a view id. findViewById returns null when no row carries it.
        return list[0].findViewById(index);
    }

    @Test
    public void ticketsTabOffersTheStoreAndTheEsuitePushPage() throws Exception {
        // The replacement servers answer the start's online config request and serve the web page
        // fetched below. Try-with-resources closes them even when an assert fails.
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            // the online config that the start downloads switches the ticket-app page on
            waitFor(() -> OnlineUrlConfig.getInstance(null).isEsuiteEnabled());
            // This builds an activity entry for the shadow package manager to resolve the details
            // intent to, so the app has something to start for the store link.
            ResolveInfo store = new ResolveInfo();
            store.activityInfo = new ActivityInfo();
            store.activityInfo.packageName = "store";
            store.activityInfo.name = "Store";
            Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.farecard"));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, store);

            Screens.tab(app, "tickets");
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof DbTicketsPage);
            DbTicketsPage page = (DbTicketsPage) TalnolorApp.getCurrentScreen(app);
            // Row 1 of the four-row tickets page opens the store. The started intent must carry
            // exactly the details URI registered above.
            row(app, 1, 4).performClick();
            assertEquals(details.getData(), shadowOf(app).getNextStartedActivity().getData());

            // row() reads whatever screen is current, so the test first waits for the tickets page
            // to be back on top.
            waitFor(() -> TalnolorApp.getCurrentScreen(app) == page);
            row(app, 3, 4).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof WebScreen);
            WebView web = DrawerPagesTest.find(TalnolorApp.getCurrentScreen(app).getContentView(), WebView.class);
            // Robolectric's web view only records the URL it was asked to load, so the test opens
            // that URL itself below to check the page.
            assertEquals("https://localhost:8443/esuitepush/register?lang=en&", shadowOf(web).getLastLoadedUrl());
            // the page the web view loads, over https from the ticket backend
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                // The whole response is read before it is decoded as UTF-8, so the heading is
                // found wherever it sits in the page.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Messages for your tickets</h1>"));
            }
        }
    }

    @Test
    public void settingsEditTheTicketProfileThatTheShopUrlCarries() throws Exception {
        // This test runs without the replacement servers. The shop URL below is only handed to an
        // activity as intent data and is never fetched.
        TalnolorApp app = Screens.start(false);
        MainMenu menu = new MainMenu(app);
        // Passing configItem to handleCommand opens the settings just as choosing that menu entry
        // would.
        menu.handleCommand(menu.configItem);
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof SettingsScreen);
        // The settings page is kept so the test can wait for the return to it after both accepts.
        BaseScreenFragment settings = TalnolorApp.getCurrentScreen(app);
        row(app, 1, 8).performClick(); // ticket profile
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof TicketProfileScreen);
        row(app, 3, 9).performClick(); // second traveller
        // This call only waits until the traveller page shows its eleven rows; the returned row is
        // not used.
        row(app, 0, 11); // its types (none, adult, child, senior) read as texts, not as their keys
        // texts joins every shown text, so if any row still showed the raw key
        // TICKET_TRAVELLER_TYPE it would appear here.
        assertFalse(texts(TalnolorApp.getCurrentScreen(app).getContentView()).contains("TICKET_TRAVELLER_TYPE"));
        ((ViewGroup) row(app, 2, 11)).getChildAt(0).performClick(); // a child
        row(app, 10, 11).performClick(); // accept
        row(app, 7, 9).performClick(); // accept
        // The two accepts close the traveller page and then the profile, which leaves the settings
        // on top again.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) == settings);

        // the overview hands a connection's shop URL to the profile screen, which opens it in the browser
        new TicketProfileScreen(app, "http://localhost:8080/shop/ticket?from=1&", settings).startWapLogin();
        // The browser intent may be started only after startWapLogin returns, so the test waits
        // for it before reading it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The expected URL holds class=2 and one reduction/rtype pair per traveller; the second
        // pair carries the child chosen above.
        assertEquals("http://localhost:8080/shop/ticket?from=1&class=2&entry=details&reduction.1=0&rtype.1=E&reduction.2=0&rtype.2=K&",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * The walk is depth-first in child order. A TextView gives its text followed by "|", a group
     * gives its children's texts, and any other view gives "". For example, a row with "from
     * Home\nto Work" and one empty text gives "from Home\nto Work||".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String result = "";
        // Because of the instanceof test in the loop condition, a leaf that is not a group ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            result += texts(((ViewGroup) view).getChildAt(i));
        }
        return result;
    }

    @Test
    public void menuFavouritesListStoredConnectionsAndTheHistory() throws Exception {
        TalnolorApp app = Screens.start(false);
        // places searched before are in the station registry
        for (String name : new String[] {"Home", "Gym", "Work"}) {
            StationRegistry.saveStation(app, new LocationItem(name, 1, 1, 2));
        }
        // true stores the Home to Work request as a favourite, which row 0 of the favourites page
        // shows. The Gym request, stored with false, shows up only in the history.
        FavoritesPage.setFavorite(app, new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil()), true);
        Thread.sleep(5); // the history lists the newest first, by the millisecond it was stored
        FavoritesPage.setFavorite(app, new JourneyRequest(new LocationItem("Gym"), new LocationItem("Work"), new DateTimeUtil()), false);
        MainMenu menu = new MainMenu(app);
        menu.handleCommand(menu.favoritesItem);
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof FavoritesPage);
        BaseScreenFragment favourites = TalnolorApp.getCurrentScreen(app);
        // Row 0 of the eight-row favourites page shows the favourite's two-line text followed by
        // one empty text.
        assertEquals("from Home\nto Work||", texts(row(app, 0, 8)));
        row(app, 2, 8).performClick(); // history
        // The history replaces the favourites as the current screen, so the following row() calls
        // read the history's list.
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != favourites);
        // The Gym request was stored last, so it is row 0 and Home is row 1. Each row goes on with
        // its departure time, which is why only the start of the text is compared.
        assertTrue(texts(row(app, 0, 7)).startsWith("from Gym\nto Work||Departure "));
        assertTrue(texts(row(app, 1, 7)).startsWith("from Home\nto Work||Departure "));
    }
}
