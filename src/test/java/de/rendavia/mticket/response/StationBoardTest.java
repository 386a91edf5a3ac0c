package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.pickStation;
import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The station board: departure tab, a station typed into the picker and looked up by name (URL_LOCATION), its
 * departures after the chosen time (URL_EZ), and a train's stops (URL_TR), as the replacements compute them.
 */
@RunWith(RobolectricTestRunner.class)
public class StationBoardTest {

    private Replacements servers;

    @After
    public void stop() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }

    @Test
    public void boardShowsDeparturesAndATrainsStops() throws Exception {
        servers = Replacements.start();
        TalnolorApp app = start(null);
        TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
        DepartureArrivalForm form = screen(app, DepartureArrivalForm.class);
        pickStation(app, (TextInputField) form.getItem(0), "Talstadt Hbf");
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
        // the date picker's choice: tomorrow, 07:50
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        form.setDateTime(DateTimeUtil.parseDateTime(new AppContextProvider(RuntimeEnvironment.getApplication()), tomorrow, "07:50"));
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));

        // the ICE leaves at 08:00 from platform 1; the regional train before it left at 07:46
        ConnectionListScreen board = screen(app, ConnectionListScreen.class);
        IconTextLineItem ice = (IconTextLineItem) row(board, "ICE 602");
        assertEquals(TalnolorTexts.getText("TO") + " Hohenbrück", ice.getSubtitle());
        assertEquals("08:00", ice.getLeftTexts()[0]);
        assertEquals("1", ice.getLeftTexts()[4]);
        row(board, "RE 4106");
        for (int i = 0; i < board.getItemCount(); i++) {
            assertFalse("RE 4105".equals(board.getItem(i).getText()));
        }

        tap(ice);
        TrainStopsScreen train = screen(app, TrainStopsScreen.class);
        tap(row(train, "ein"));
        ClassicScreens.row(train, "Hohenbrück");
        row(train, "Seeburg");
        // the header shows the row's direction and platform as text, not as HTML source
        String header = "";
        for (int i = 1; i < train.getItemCount(); i++) {
            header += "info".equals(train.getItem(i - 1).getTag()) ? Screens.texts(train.getItem(i).getView()) : "";
        }
        assertTrue(header, header.contains(TalnolorTexts.getText("TO") + " Hohenbrück") && header.contains(TalnolorTexts.getText("PLATF") + " 1"));
        assertFalse(header, header.contains("<"));
    }
}
