package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each tab button opens its stack with its first page; the drawer's planner entry returns to the journey form. */
@RunWith(RobolectricTestRunner.class)
public class TabClickTest {

    @Test
    public void tabsOpenTheirStacks() throws Exception {
        TalnolorApp app = Screens.start(true);
        String[][] tabs = {{"location", "StationActionsScreen"}, {"departure", "DepartureArrivalForm"},
                {"favorites", "FavoritesScreen"}, {"push", "PushSubscriptionsScreen"}, {"news", "RssChannelListScreen"},
                {"tickets", "DbTicketsPage"}, {"livemap", "GuidancePreviewPage"}, {"home", "SearchFragment"},
                {"trainsearch", "TrainSearchForm"}, {"main", "MainMenuScreen"}, {"connection", "RouteTabbedView"}};
        for (String[] tab : tabs) {
            Screens.tab(app, tab[0]);
            waitFor(() -> tab[0].equals(app.getCurrentStackName()));
            assertEquals(tab[1], app.getStackTop(tab[0]).getClass().getSimpleName());
            // the page shows what it loads (news: a progress dialog, then the failed list's message) before the next tap
            waitFor(() -> TalnolorApp.getCurrentScreen(app) == app.getTopPage() && !(app.getTopPage() instanceof AbortableProgressDialog));
        }

        Screens.tab(app, "push");
        app.findViewById(R.id.menuitem_planen).performClick();
        waitFor(() -> "connection".equals(app.getCurrentStackName()));
    }
}
