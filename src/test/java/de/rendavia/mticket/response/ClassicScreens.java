package de.rendavia.mticket.response;

import static org.robolectric.Shadows.shadowOf;
import static de.talnolor.test.Screens.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the classic screens as a user does: starts the app fresh, waits for a screen, taps a list row by its text;
 * and writes a timetable reply in the layout ResourceFile reads.
 */
final class ClassicScreens {

    private ClassicScreens() {
    }

    /** The app the last test started: its overview and detail pages refresh each minute until they are left. */
    private static TalnolorApp started;

    /** A fresh install, with the stations picked before, started by the launcher or by the given intent. */
    static TalnolorApp start(Intent intent, LocationItem... stations) throws Exception {
        // the last test's pages are left, as when that app was closed, so their refreshes don't run in this one
        for (Stack<BaseScreenFragment> stack : started == null ? new ArrayList<Stack<BaseScreenFragment>>() : TalnolorApp.getStacks(started).values()) {
            for (BaseScreenFragment page : stack) {
                if (page instanceof ConnectionOverview || page instanceof ConnectionDetailScreen) {
                    page.onLeave();
                }
            }
        }
        CloudReset.reset();
        RelationListPage.clearIndex();
        LocationTracker.reset();
        for (LocationItem station : stations) {
            StationRegistry.saveStation(new AppContextProvider(RuntimeEnvironment.getApplication()), station);
        }
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class, intent).setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
        started = app;
        return app;
    }

    /**
     * Waits until a screen of the type is on top, and lets its rows be built. A search shows a waiting page of its
     * result's type first, busy until the result has replaced it.
     */
    static <T> T screen(TalnolorApp app, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> type.isInstance(found[0] = TalnolorApp.getCurrentScreen(app))
                && !(found[0] instanceof ResponsePage && ((ResponsePage) found[0]).isBusy()));
        // the found screen, though a dialog it opens meanwhile (a loading one) may stand on top of it after this
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(found[0]);
    }

    /** The row showing the text, or the row with the tag, once the page has it. */
    static PageItem row(ResponsePage page, String text) throws InterruptedException {
        PageItem[] found = new PageItem[1];
        waitFor(() -> {
            for (int i = 0; found[0] == null && i < page.getItemCount(); i++) {
                if (text.equals(page.getItem(i).getText()) || text.equals(page.getItem(i).getTag())) {
                    found[0] = page.getItem(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the view or one inside it shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void tap(PageItem row) {
        shadowOf(Looper.getMainLooper()).idle();
        row.getView().performClick();
    }

    /** Types into the picker that a tap on the station field opened, and confirms. */
    static void pickStation(TalnolorApp app, TextInputField field, String name) throws InterruptedException {
        field.textView.performClick();
        StationSearchScreen picker = screen(app, StationSearchScreen.class);
        picker.inputView.setText(name);
        picker.onAction(StationSearchScreen.okCommand, picker);
    }

    /**
     * A timetable reply: version 6, the valid days at 40 and 42, the header block at 80 with the error class (+24)
     * and code (+40), the sequence name "C1" (+50) and number 1 (+52), and attribute pairs ending at "---".
     */
    static byte[] timetable(int errorClass, int errorCode, int firstDay, int lastDay, String... pairs) {
        return timetable(new String[0], errorClass, errorCode, firstDay, lastDay, pairs);
    }

    /**
     * The same with the direct trains on the first day, each "from;to;departure hhmm;arrival hhmm;line;direction": the
     * connections' offset at +4 of the header block, their count, and per connection its day, changes (0), sections
     * (1) and the section as ServiceDaysCalculator reads it (ids, platforms and coordinates left out).
     */
    static byte[] timetable(String[] trains, int errorClass, int errorCode, int firstDay, int lastDay, String... pairs) {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        StringBuilder strings = new StringBuilder("---\0C1\0");
        b.putShort(0, (short) 6).putShort(40, (short) firstDay).putShort(42, (short) lastDay).putShort(44, (short) firstDay);
        b.putInt(70, 80).putInt(80, 56).putShort(80 + 24, (short) errorClass).putShort(80 + 30, (short) -1)
                .putInt(80 + 36, 140).putShort(80 + 40, (short) errorCode).putShort(80 + 42, (short) -1)
                .putShort(80 + 50, (short) 4).putShort(80 + 52, (short) 1);
        int p = 140;
        for (int i = 0; i < pairs.length; i += 2, p += 4) {
            b.putShort(p, (short) strings.length());
            strings.append(pairs[i]).append('\0');
            b.putShort(p + 2, (short) strings.length());
            strings.append(pairs[i + 1]).append('\0');
        }
        b.putInt(80 + 4, p + 4).position(p + 4);
        b.putShort((short) trains.length);
        for (String train : trains) {
            String[] field = train.split(";");
            b.putShort((short) firstDay).putShort((short) 0).putShort((short) 1);
            b.putShort((short) 2).putShort((short) Integer.parseInt(field[2])).putShort((short) Integer.parseInt(field[3]));
            for (String text : new String[] {field[0], field[1], null, null, "---", "---", field[4], field[5]}) {
                if (text == null) {
                    b.putInt(0);
                } else {
                    b.putShort((short) strings.length());
                    strings.append(text).append('\0');
                }
            }
            b.put(new byte[16]);
        }
        b.putInt(36, b.position());
        b.put(strings.toString().getBytes(StandardCharsets.ISO_8859_1));
        return Arrays.copyOf(b.array(), b.position());
    }
}
