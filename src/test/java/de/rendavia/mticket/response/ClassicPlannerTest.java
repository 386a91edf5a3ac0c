package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static de.rendavia.mticket.response.ClassicScreens.timetable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The classic planner: a link opens the request form, the search asks URL_TALNOLOR and shows the timetable reply. */
@RunWith(RobolectricTestRunner.class)
public class ClassicPlannerTest {

    private static final String LINK = "http://maps.google.com/maps?saddr=52.52,13.37(Berlin+Hbf)&daddr=53.55,10.0(Hamburg+Hbf)";

    /** The form as a maps link fills it, with both stations picked before. */
    static TalnolorApp openForm(LocalServer server, byte[] reply) throws Exception {
        server.reply("/talnolor/query", 200, reply);
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), station("Berlin Hbf", "A=1@L=8011160"), station("Hamburg Hbf", "A=1@L=8002549"));
    }

    static LocationItem station(String name, String id) {
        LocationItem station = new LocationItem(name, id);
        station.setType(1);
        return station;
    }

    @Test
    public void searchShowsTimetableReply() throws Exception {
        try (LocalServer server = new LocalServer()) {
            int today = new DateTimeUtil().getDosDate();
            TalnolorApp app = openForm(server, timetable(30, 0, today, today + 6, "SOT.CalcTime", "2027-03-01T08:00"));
            tap(row(screen(app, ConnectionRequestScreen2.class), TalnolorTexts.getText("CR_SEARCH")));

            ConnectionOverview overview = screen(app, ConnectionOverview.class);
            String query = server.last("/talnolor/query").body;
            assertTrue(query, query.contains("S=A%3d1%40L%3d8011160") && query.contains("Z=A%3d1%40L%3d8002549"));
            assertTrue(query, query.contains("timesel=depart") && query.contains("format=bin"));
            assertEquals("2027-03-01", overview.connectionSet.getPlanTime().toDateString());
            assertEquals("C1", overview.connectionSet.getResource().getRequestId());
            assertEquals(today, overview.connectionSet.getDosDays());
            row(overview, TalnolorTexts.getText("CALL_P2W"));
        }
    }

    @Test
    public void serverErrorShowsItsMessageAndNoTimetable() throws Exception {
        try (LocalServer server = new LocalServer()) {
            TalnolorApp app = openForm(server, timetable(40, 1, 0, 0));
            tap(row(screen(app, ConnectionRequestScreen2.class), TalnolorTexts.getText("CR_SEARCH")));

            MessageDialog error = screen(app, MessageDialog.class);
            assertEquals(TalnolorTexts.getText("TALNOLOR_SERVER_ERROR_1") + " (40 1)", error.getMessage());
            BaseScreenFragment top = TalnolorApp.getStacks(app).get("connection").peek();
            assertFalse(top instanceof ConnectionOverview && ((ConnectionOverview) top).connectionSet.getResource() != null);
        }
    }

    /** The menu's last search: the form and the overview of the stored request and reply, as the overview's alternative search leaves them. */
    @Test
    public void menuReplaysLastSearch() throws Exception {
        TalnolorApp app = start(null);
        JourneyRequest last = new JourneyRequest(new LocationItem("Berlin Hbf", "A=1@L=8011160"), new LocationItem("Hamburg Hbf", "A=1@L=8002549"), null);
        RecordStoreCache alternatives = RecordStoreCache.open(app, "alternatives");
        alternatives.putString("rp", last.serialize());
        alternatives.put("hafasplan", timetable(30, 0, 17000, 17006));
        TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
        DepartureArrivalForm form = screen(app, DepartureArrivalForm.class);

        app.onOptionsItemSelected(new RoboMenuItem(form.getNavigator().lastSotItem.hashCode()));
        ConnectionOverview overview = screen(app, ConnectionOverview.class);
        assertEquals("Hamburg Hbf", overview.connectionSet.getRequest().getTargetLocation().getName());
        assertEquals(17000, overview.connectionSet.getResource().getLevelCount());
        assertEquals("connection", app.getCurrentStackName());
        Stack<BaseScreenFragment> stack = TalnolorApp.getStacks(app).get("connection");
        assertTrue(stack.get(stack.size() - 2) instanceof ConnectionRequestScreen2);
    }
}
