package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.awaitRow;
import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Train search: trains tab, a train number, the suggestions of URL_TRAINSEARCH, and the train's run from URL_TRAININFO. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

    static TalnolorApp search(LocalServer server, String reply) throws Exception {
        server.reply("/train/search", reply);
        TalnolorApp app = start(null);
        TalnolorApp.getBottomBar(app).findViewWithTag("trainsearch").performClick();
        TrainSearchForm form = screen(app, TrainSearchForm.class);
        ((EditText) ((TextInputField) form.getItem(0)).textView).setText("ICE 1");
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));
        return app;
    }

    @Test
    public void foundTrainShowsItsRun() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/train/info/84/12345/0/80/1", "<ResC><Journey><St name=\"Berlin Hbf\" evaId=\"8011160\" depTime=\"08:15\" x=\"1\" y=\"2\"/>"
                    + "<St name=\"Hamburg Hbf\" evaId=\"8002549\" arrTime=\"10:00\" x=\"3\" y=\"4\"/></Journey></ResC>");
            TalnolorApp app = search(server, "{\"suggestions\":[{\"depTime\":\"08:15\",\"depDate\":\"01.03.2027\",\"dep\":\"Berlin Hbf\","
                    + "\"arr\":\"Hamburg Hbf\",\"value\":\"ICE 1\",\"vt\":\"Mo-Fr\",\"trainLink\":\"84/12345/0/80/1\"}]}");

            TrainSearchResults results = screen(app, TrainSearchResults.class);
            String query = server.last("/train/search").body;
            assertTrue(query, query.contains("number=ICE%201") && query.contains("uic=80"));
            ListItem2 train = row(results, "ICE 1");
            assertEquals("Berlin Hbf -> Hamburg Hbf\nMo-Fr", train.getSubtitle());

            tap(train);
            TrainStopsScreen stops = screen(app, TrainStopsScreen.class);
            awaitRow(stops, "Hamburg Hbf");
            row(stops, "Berlin Hbf");
            assertTrue(server.last("/train/info/84/12345/0/80/1") != null);
        }
    }

    @Test
    public void tooComplexSearchAsksForMore() throws Exception {
        try (LocalServer server = new LocalServer()) {
            TalnolorApp app = search(server, "{\"error\":\"ResultTooComplex\"}");
            assertEquals(TalnolorTexts.getText("TRAINSEARCH_TOO_COMPLEX"), screen(app, MessageDialog.class).getMessage());
        }
    }
}
