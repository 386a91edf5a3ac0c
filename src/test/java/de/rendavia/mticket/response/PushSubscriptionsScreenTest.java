/*
 * Two tests walk the push tab through its screens against local servers. The first opens a
 * PushSubscriptionPage as a trip's details would, saves it, then updates and deletes it from the
 * detail screen until the list is empty. The second stores subscription 12 locally, loads its
 * details from a LocalServer reply and saves it again from its page. It then checks the JSON the
 * server received. Both tests set the push mail before any push screen is used.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.menu;
import static de.talnolor.test.Screens.shown;
import static de.talnolor.test.Screens.tap;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push tab: a subscription made on its page, listed, updated and deleted against the push server's stand-in;
 * stored subscriptions' details with the server's messages, and saving one again from its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionsScreenTest {

    /**
     * The id 12 is stripped by the first test so the page starts without one, while the second
     * stores the subscription under "12".
     */
    private static final String SUBSCRIPTION = "{\"subscription\":{\"begin\":\"30\",\"notification\":{\"channels\":"
            + "{\"PUSH_ANDROID\":{}}},\"connection\":{\"serviceDays\":{\"minDeviationInterval\":\"5\",\"selectable\":"
            + "\"1111111\",\"selected\":\"1000000\",\"begin\":\"2026-12-16\",\"end\":\"2026-12-22\"},\"consections\":"
            + "[{\"c\":\"ICE\",\"nr\":\"1\",\"st\":\"2026-12-16T09:05:00\"}]},\"id\":\"12\"}}";

    private Replacements servers;

    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }

    @Test
    public void subscriptionMadeOnItsPageIsListedUpdatedAndDeleted() throws Exception {
        servers = Replacements.start();
        TalnolorApp app = Screens.start(false);
        PushSettings.setPushMail(app, "push@localhost");
        // After "Try it", the RouteTabbedView on top becomes the parent form of the page pushed
        // next.
        tap(app, "Try it");
        BaseScreenFragment form = top(app, RouteTabbedView.class);
        // the page as a trip's details open it
        app.pushPageOnCurrentStack(new PushSubscriptionPage(app, SUBSCRIPTION.replace(",\"id\":\"12\"", ""), "key", "",
                new JourneyRequest(new LocationItem("Talstadt Hbf"), new LocationItem("Seeburg"), new DateTimeUtil()), form), form, 7);
        top(app, PushSubscriptionPage.class);
        tap(app, TalnolorTexts.getText("PUSH_ABO"));
        top(app, PushSubscriptionsScreen.class);
        // The id to look for is read from the "push" record store's IDLIST after the save.
        String id = RecordStoreCache.open(app, "push").getString("IDLIST");

        tap(app, PushSubscriptionsScreen.getAddInfo(app, id));
        PushSubscriptionDetailScreen detail = top(app, PushSubscriptionDetailScreen.class);
        menu(app, TalnolorTexts.getText("CMD_CR_UPDATE"));
        // The update replaces the detail with a new PushSubscriptionDetailScreen, hence the
        // identity check against the old one.
        waitFor(() -> app.getTopPage() instanceof PushSubscriptionDetailScreen && app.getTopPage() != detail);
        // deleted after the update: through the list under the updated detail
        menu(app, TalnolorTexts.getText("CMD_DELETE"));
        top(app, PushSubscriptionsScreen.class);
        waitFor(() -> shown(app).contains("[" + TalnolorTexts.getText("NO_ABOS") + "]"));
        assertFalse(PushSubscriptionsScreen.isSubscribed(app, id));
    }

    @Test
    public void pushTabListsDetailsAndSavesASubscription() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // One status event whose section carries sd "5"; after the update it shows as "+5"
            // behind the departure.
            server.reply("/push/detail", "{\"resultCode\":\"OK\",\"subscriptions\":[{\"id\":12,\"statusHistory\":{\"eventCount\":1,"
                    + "\"rtEventHistory\":[{\"received\":\"2026-12-16T08:50:00\",\"rtConnectionEvent\":{\"rtConsectionInfos\":"
                    + "[{\"c\":\"ICE\",\"nr\":\"1\",\"ssName\":\"Hamburg\",\"dsName\":\"Berlin\",\"st\":\"2026-12-16T09:05:00\","
                    + "\"dt\":\"2026-12-16T11:00:00\",\"sd\":\"5\"}]}}]}}]}");
            server.reply("/push/save", "{\"resultCode\":\"OK\",\"subscriptionId\":12}");
            TalnolorApp app = Screens.start(false);
            PushSettings.setPushMail(app, "push@localhost");
            // The user id is set as well, because the detail request sends it as userId.
            PushSettings.setUserId(app, "push@localhost");
            PushSubscriptionsScreen.saveSubscription(app, "12", SUBSCRIPTION, "key", "", new JourneyRequest(
                    new LocationItem("Hamburg"), new LocationItem("Berlin"), new DateTimeUtil()), "Mon, 09:05");

            Screens.tab(app, "push");
            top(app, PushSubscriptionsScreen.class);
            tap(app, "Mon, 09:05");
            top(app, PushSubscriptionDetailScreen.class);
            assertTrue(shown(app), shown(app).contains("[Hamburg][Berlin]"));
            menu(app, TalnolorTexts.getText("CMD_CR_UPDATE"));
            waitFor(() -> shown(app).contains("Hamburg dep. 09:05 +5\nBerlin arr. 11:00"));
            // The detail request sends subscriptionId as a string together with the user id.
            assertEquals("{\"subscriptionId\":\"12\",\"userId\":\"push@localhost\"}", server.last("/push/detail").body);

            tap(app, TalnolorTexts.getText("EDIT"));
            top(app, PushSubscriptionPage.class);
            tap(app, TalnolorTexts.getText("PUSH_ABO"));
            // The save is waited for, since server.last has nothing for /push/save until the
            // request arrives.
            waitFor(() -> server.last("/push/save") != null);
            top(app, PushSubscriptionsScreen.class);
            JSONObject saved = new JSONObject(server.last("/push/save").body).getJSONObject("subscription");
            assertEquals("push@localhost", saved.getString("userId"));
            // begin and minDeviationInterval come back as in SUBSCRIPTION, so editing and saving
            // keeps the stored values, with userId added.
            assertEquals("30", saved.getString("begin"));
            assertEquals("5", saved.getJSONObject("connection").getJSONObject("serviceDays").getString("minDeviationInterval"));
            assertTrue(PushSubscriptionsScreen.isSubscribed(app, "12"));
        }
    }
}
