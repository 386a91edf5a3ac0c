/*
 * Drives the trains tab through search: the search helper types a train number into the form's
 * first field and taps the search row. Two tests run against the replacement servers and check the
 * result row, the stop list and the map route. One test makes a local server answer with an error,
 * and checks that a message dialog shows the matching text.
 */
package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Train search: trains tab, a train number, the suggestions of URL_TRAINSEARCH, and the train's run from URL_TRAININFO (the replacements). */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

    /** The trains tab with the train typed in, searched. */
    static TalnolorApp search(String train) throws Exception {
        // Opens the app, switches to the trains tab by its bottom-bar tag, fills the first form
        // item and taps the row labelled with the CR_SEARCH text.
        TalnolorApp app = start(null);
        TalnolorApp.getBottomBar(app).findViewWithTag("trainsearch").performClick();
        TrainSearchForm form = screen(app, TrainSearchForm.class);
        ((EditText) ((TextInputField) form.getItem(0)).textView).setText(train);
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));
        return app;
    }

    @Test
    public void foundTrainShowsItsRun() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = search("ICE 604");

            TrainSearchResults results = screen(app, TrainSearchResults.class);
            PageItem train = row(results, "ICE 604");
            // The subtitle joins start and end stations with "->" and puts the running days on a
            // second line.
            assertEquals("Talstadt Hbf -> Hohenbrück\ndaily", train.getSubtitle());

            tap(train);
            TrainStopsScreen stops = screen(app, TrainStopsScreen.class);
            row(stops, "Hohenbrück");
            row(stops, "Seeburg");
            // The Seeburg row shows the time 10:25.
            assertTrue(Screens.texts(row(stops, "Seeburg").getView()).contains("10:25"));
        }
    }

    @Test
    public void tooComplexSearchAsksForMore() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Only this path is answered, with the error ResultTooComplex instead of results.
            server.reply("/train/search", "{\"error\":\"ResultTooComplex\"}");
            TalnolorApp app = search("ICE 1");
            assertEquals(TalnolorTexts.getText("TRAINSEARCH_TOO_COMPLEX"), screen(app, MessageDialog.class).getMessage());
        }
    }

    /** The map of the found train's stops draws its run from Talstadt Hbf by Seeburg to Hohenbrück. */
    @Test
    public void foundTrainsMapShowsItsRun() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = search("ICE 604");
            tap(row(screen(app, TrainSearchResults.class), "ICE 604"));
            tap(row(screen(app, TrainStopsScreen.class), "showmap"));

            MapController map = MapScreenTest.map(app);
            // Waits until the map shows the station titles and has a RouteLine as its first
            // object.
            Screens.waitFor(() -> MapScreenTest.titles(map).contains("Talstadt Hbf") && map.objects.get(0) instanceof RouteLine);
            // The route line passes through both expected coordinates.
            assertTrue(((RouteLine) map.objects.get(0)).options.points.containsAll(Arrays.asList(new GeoPosition(51.25, 10.35), new GeoPosition(51.5, 10.7))));
        }
    }
}
