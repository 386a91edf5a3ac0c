package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;

import de.talnolor.main.TalnolorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classic menu: the main tab's menu opens the station board, and its sync entry leads to a new connection request. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {

    @Test
    public void menuOpensBoardAndSyncLeadsToRequestForm() throws Exception {
        // logged in with the current client, the app starts without the welcome page, which would hold the main stack
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        RecordStoreCache cloud = RecordStoreCache.open(context, "TALNOLOR_CLOUD");
        cloud.putString("profile.userToken", "token1");
        cloud.putString("client.version", context.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        TalnolorApp app = start(null);
        TalnolorApp.getBottomBar(app).findViewWithTag("main").performClick();
        MainMenuScreen menu = screen(app, MainMenuScreen.class);
        assertEquals("main", app.getCurrentStackName());

        tap(row(menu, TalnolorTexts.getText("ANAB_TITLE")));
        screen(app, DepartureArrivalForm.class);
        assertEquals("departure", app.getCurrentStackName());

        TalnolorApp.getBottomBar(app).findViewWithTag("main").performClick();
        tap(row(screen(app, MainMenuScreen.class), TalnolorTexts.getText("REQ_SYNC")));
        tap(row(screen(app, TalnolorSyncScreen.class), TalnolorTexts.getText("CREATE_NEW_CONN")));
        screen(app, ConnectionRequestForm.class);
        assertEquals("connection", app.getCurrentStackName());
    }
}
