package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Relation timetables: the overview's "load connections" asks URL_P2W where the relation's timetable will be, the
 * sync screen fetches it from there, and the relation list holds it and opens its connections.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationTimetablesTest {

    /** The overview's "load connections" for Eichfeld to Hohenbrück, synced, and the relation list opened. */
    static RelationListPage loadRelation(TalnolorApp app) throws Exception {
        tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
        tap(row(screen(app, ConnectionOverview.class), "p2w"));

        MessageDialog valid = screen(app, MessageDialog.class);
        DateTimeUtil lastDay = DateTimeUtil.fromDosDays(new DateTimeUtil().getDosDate() + 6);
        assertEquals(TalnolorTexts.getText("CP2W_VALID_MSG_1") + " " + TalnolorTexts.formatDate(app, lastDay) + " ", valid.getMessage());
        valid.onClick(null, 0);

        TalnolorSyncScreen sync = screen(app, TalnolorSyncScreen.class);
        tap(row(sync, "Eichfeld->Hohenbrück"));
        MessageDialog done = screen(app, MessageDialog.class);
        assertEquals(TalnolorTexts.getText("SYNC_CAP_SUCCESS") + " ", done.getMessage());

        app.pushPage(new RelationListPage(app, null), null, "connection", 7);
        return screen(app, RelationListPage.class);
    }

    @Test
    public void loadedRelationIsSyncedListedAndShowsItsConnections() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = ClassicPlannerTest.openForm();
            PageItem relation = ClassicScreens.row(loadRelation(app), "Eichfeld");
            assertEquals(" -> Hohenbrück | ", relation.getSubtitle());

            // a form with the relation, as the list's "assume" fills it: its search is answered from the timetable
            ConnectionRequestForm form = new ConnectionRequestForm(app);
            form.onStationChosen(StationRegistry.getStation(app, "Eichfeld"), 1);
            form.onStationChosen(StationRegistry.getStation(app, "Hohenbrück"), 2);
            app.pushPage(form, null, "connection", 12);
            tap(row(screen(app, ConnectionRequestForm.class), TalnolorTexts.getText("CR_SEARCH")));
            // the search shows a wait overview first; its result is the overview that replaces it
            Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ConnectionOverview
                    && ((ConnectionOverview) TalnolorApp.getCurrentScreen(app)).connectionSet.getOfflineData() != null);
            ConnectionOverview timetable = screen(app, ConnectionOverview.class);
            Connection first = (Connection) row(timetable, "con").getValue();
            assertEquals("Hohenbrück", first.getArriveName(first.getStopCount() - 1));
        }
    }

    /** OK on a listed relation searches it and shows its timetable's connections. */
    @Test
    public void okOnListedRelationShowsItsConnections() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = ClassicPlannerTest.openForm();
            RelationListPage list = loadRelation(app);
            list.selectItemOf(row(list, "Eichfeld"));
            list.onAction(ResponsePage.okCommand, list);
            // the search shows a wait overview first; its result is the overview that replaces it
            Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ConnectionOverview
                    && ((ConnectionOverview) TalnolorApp.getCurrentScreen(app)).connectionSet.getOfflineData() != null);
            ConnectionOverview timetable = screen(app, ConnectionOverview.class);
            Connection first = (Connection) row(timetable, "con").getValue();
            assertEquals("Hohenbrück", first.getArriveName(first.getStopCount() - 1));
        }
    }
}
