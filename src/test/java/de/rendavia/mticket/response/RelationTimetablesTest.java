package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static de.rendavia.mticket.response.ClassicScreens.timetable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Relation timetables: the overview's "load connections" asks URL_P2W where the relation's timetable will be, the
 * sync screen fetches it from there, and the relation list holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationTimetablesTest {

    @Test
    public void loadedRelationIsSyncedAndListed() throws Exception {
        try (LocalServer server = new LocalServer()) {
            int today = new DateTimeUtil().getDosDate();
            server.reply("/p2w/query", "time=2027-03-08\nurl=http://localhost:8080/p2w/channel/1\n");
            server.reply("/p2w/channel/1", "error=0\nurl=http://localhost:8080/p2w/plan/1\n");
            server.reply("/p2w/plan/1", 200, timetable(30, 0, today, today + 6));
            TalnolorApp app = ClassicPlannerTest.openForm(server, timetable(30, 0, today, today + 6));
            tap(row(screen(app, ConnectionRequestScreen2.class), TalnolorTexts.getText("CR_SEARCH")));
            tap(row(screen(app, ConnectionOverview.class), "p2w"));

            MessageDialog valid = screen(app, MessageDialog.class);
            String prefetch = server.last("/p2w/query").body;
            assertTrue(prefetch, prefetch.contains("S=A%3d1%40L%3d8011160") && prefetch.contains("spmo=1") && prefetch.contains("format=text"));
            assertEquals(TalnolorTexts.getText("CP2W_VALID_MSG_1") + " Monday 08.03.2027 ", valid.getMessage());
            valid.onClick(null, 0);

            TalnolorSyncScreen sync = screen(app, TalnolorSyncScreen.class);
            tap(row(sync, "Berlin Hbf->Hamburg Hbf"));
            MessageDialog done = screen(app, MessageDialog.class);
            assertEquals(TalnolorTexts.getText("SYNC_CAP_SUCCESS") + " ", done.getMessage());
            JourneyRequest relation = new JourneyRequest(StationRegistry.getStation(app, "Berlin Hbf"), StationRegistry.getStation(app, "Hamburg Hbf"), null);
            assertTrue(RelationListPage.hasPlanFor(app, relation, null));

            app.pushPage(new RelationListPage(app, null), null, "connection", 7);
            RelationListPage list = screen(app, RelationListPage.class);
            assertEquals(" -> Hamburg Hbf | ", ClassicScreens.awaitRow(list, "Berlin Hbf").getSubtitle());
        }
    }
}
