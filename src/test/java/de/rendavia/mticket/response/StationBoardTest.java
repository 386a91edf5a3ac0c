package de.rendavia.mticket.response;

import static de.rendavia.mticket.response.ClassicScreens.pickStation;
import static de.rendavia.mticket.response.ClassicScreens.row;
import static de.rendavia.mticket.response.ClassicScreens.screen;
import static de.rendavia.mticket.response.ClassicScreens.start;
import static de.rendavia.mticket.response.ClassicScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.LocalServer;
import de.talnolor.test.Screens;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The station board: departure tab, a station typed into the picker and looked up by name (URL_LOCATION), its
 * departures after the chosen time (URL_EZ), and a train's stops (URL_TR), as the replacements compute them.
 */
@RunWith(RobolectricTestRunner.class)
public class StationBoardTest {

    private Replacements servers;
    private TalnolorApp app;

    @After
    public void stop() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }

    /** Starts the replacements and the app, and picks the station on the departure tab's form. */
    private DepartureArrivalForm talstadtForm(String station) throws Exception {
        servers = Replacements.start();
        app = start(null);
        TalnolorApp.getBottomBar(app).findViewWithTag("departure").performClick();
        DepartureArrivalForm form = screen(app, DepartureArrivalForm.class);
        pickStation(app, (TextInputField) form.getItem(0), station);
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
        return form;
    }

    /** Searches the form's board of tomorrow from 07:50. */
    private ConnectionListScreen tomorrowsBoard(DepartureArrivalForm form) throws Exception {
        // the date picker, opened by a tap on the date (the rest of the row is the options' button): tomorrow, 07:50
        ((ViewGroup) ((ViewGroup) form.getItem(1).getView()).getChildAt(1)).getChildAt(2).performClick();
        DateTimeDialog picker = screen(app, DateTimeDialog.class);
        Screens.waitFor(() -> picker.getDialog().isShowing());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ((DatePicker) picker.getDialog().findViewById(R.id.date)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        ((TimePicker) picker.getDialog().findViewById(R.id.time)).setHour(7);
        ((TimePicker) picker.getDialog().findViewById(R.id.time)).setMinute(50);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));
        return screen(app, ConnectionListScreen.class);
    }

    @Test
    public void boardShowsDeparturesAndATrainsStops() throws Exception {
        DepartureArrivalForm form = talstadtForm("Talstadt Hbf");
        ConnectionListScreen board = tomorrowsBoard(form);

        // the board of tomorrow: the ICE leaves at 08:00 from platform 1; the regional train before it left at 07:46
        row(board, TalnolorTexts.formatDate(form.talnolorContext, DateTimeUtil.fromDosDays(new DateTimeUtil().getDosDate() + 1)));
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

    /** A train whose stops the server once answers with an error shows them when the user asks again. */
    @Test
    public void stopsShowWhenAskedAgainAfterAServerError() throws Exception {
        tap(row(tomorrowsBoard(talstadtForm("Talstadt Hbf")), "ICE 602"));
        TrainStopsScreen train = screen(app, TrainStopsScreen.class);

        // the train server is down for a moment and answers with an error
        servers.close();
        try (LocalServer down = new LocalServer()) {
            down.reply("/train/stops", "<ResC><Err code=\"K9380\" text=\"no such train\"/></ResC>");
            tap(row(train, "ein"));
            MessageDialog error = screen(app, MessageDialog.class);
            assertEquals(TalnolorTexts.getText("STOPOVER_ERR"), error.getMessage());
            ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == train);
        }

        // with the server back, the same tap shows the stops, not the earlier error again
        servers = Replacements.start();
        tap(row(train, "ein"));
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MessageDialog || ClassicScreens.shows(train.getContentView(), "Seeburg"));
        Object top = TalnolorApp.getCurrentScreen(app);
        assertFalse(top instanceof MessageDialog ? ((MessageDialog) top).getMessage() : "", top instanceof MessageDialog);
        row(train, "Hohenbrück");
    }

    /** A board answer that asks for an update offers the update, not the message that no information is there. */
    @Test
    public void boardAskingForAnUpdateOffersIt() throws Exception {
        DepartureArrivalForm form = talstadtForm("Talstadt Hbf");
        servers.close();
        servers = null;
        try (LocalServer board = new LocalServer()) {
            board.reply("/xml/location", "<ResC><MLc n=\"Talstadt Hbf\" t=\"ST\" i=\"A=1@O=Talstadt Hbf\" x=\"10000000\" y=\"53500000\"/></ResC>");
            board.reply("/stboard/journeys", "{\"error\":\"" + UpdateAskListener.updateAskId + "\"}");
            tap(row(form, TalnolorTexts.getText("CR_SEARCH")));
            Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MessageDialog || TalnolorApp.getCurrentScreen(app) instanceof ConfirmDialog);
            Object top = TalnolorApp.getCurrentScreen(app);
            assertFalse(top instanceof MessageDialog ? ((MessageDialog) top).getMessage() : "", top instanceof MessageDialog);
        }
    }

    @Test
    public void directionOfTheOptionsFiltersTheBoard() throws Exception {
        DepartureArrivalForm form = talstadtForm("Talstadt Hbf");
        // the date row's button opens the options, where the direction is typed
        tap(form.getItem(1));
        pickStation(app, (TextInputField) form.getItem(4), "Seeburg");
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
        // the typed direction is shown in the theme's default text colour
        TextView direction = ((TextInputField) form.getItem(4)).textView;
        assertEquals("Seeburg", direction.getText().toString());
        assertEquals(app.getResources().getColor(R.haf_color.TA_DEF), direction.getCurrentTextColor());
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));

        // only the ICE goes on to Seeburg
        ConnectionListScreen board = screen(app, ConnectionListScreen.class);
        row(board, "ICE 614");
        for (int i = 0; i < board.getItemCount(); i++) {
            String text = board.getItem(i).getText();
            assertFalse(text, text != null && (text.startsWith("RE ") || text.startsWith("Bus")));
        }
    }

    /** An unknown direction finds no station; the message's button returns to the form. */
    @Test
    public void unknownDirectionReturnsToTheForm() throws Exception {
        DepartureArrivalForm form = talstadtForm("Talstadt Nord");
        tap(form.getItem(1));
        pickStation(app, (TextInputField) form.getItem(4), "Nirgendwo");
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
        tap(row(form, TalnolorTexts.getText("CR_SEARCH")));
        MessageDialog empty = screen(app, MessageDialog.class);
        assertEquals(TalnolorTexts.getText("LV_ERR_OUTPUTEMPTY"), empty.getMessage());
        ((AlertDialog) empty.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> TalnolorApp.getCurrentScreen(app) == form);
    }
}
