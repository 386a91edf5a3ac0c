/*
 * Builds a CountdownDialog on a Robolectric activity, gives its negative button a count of 1 and a
 * listener that records its thread, starts the countdown, and waits until the listener runs. The
 * test then checks that the click happened on the main looper's thread.
 */
package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The counting-down button of the countdown dialog. */
@RunWith(RobolectricTestRunner.class)
public class CountdownDialogTest {

    @Test
    public void endOfCountdownClicksTheButtonOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the thread it ran on.
        Thread[] clickedOn = new Thread[1];
        CountdownDialog dialog = new CountdownDialog(activity);
        dialog.setPositiveButton("Back", v -> { });
        // Only this button gets a count (1), so it is the one expected to click itself when the
        // countdown ends.
        dialog.setNegativeButton("Go", v -> clickedOn[0] = Thread.currentThread(), 1, null);
        dialog.setContentView(new LinearLayout(activity));
        dialog.build();
        dialog.startCountdown();
        waitFor(() -> clickedOn[0] != null);
        assertSame(Looper.getMainLooper().getThread(), clickedOn[0]);
    }
}
