package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.tap;
import static de.talnolor.test.Screens.top;
import static de.talnolor.test.Screens.waitFor;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: below the search its tabs show the favourites, whose current trip row asks which train one is on. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void homeTabShowsFavouritesAndTheCurrentTripRow() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(true);
            Screens.tab(app, "home");
            top(app, SearchFragment.class);
            waitFor(() -> Screens.shown(app).contains("[Places][Overview][Offers]"));
            tap(app, TalnolorTexts.getText("CURRENT_TRIP"));
            // without a position fix the match answers that it has no coordinates
            waitFor(() -> app.getTopPage() instanceof MessageDialog
                    && ((MessageDialog) app.getTopPage()).getMessage().startsWith(TalnolorTexts.getText("NO_COOR")));
        }
    }
}
