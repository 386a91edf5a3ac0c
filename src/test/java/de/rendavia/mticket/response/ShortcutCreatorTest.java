/*
 * Builds a ShortcutCreator over a Home to Work JourneyRequest and clicks it, then reads what the
 * activity handed to the launcher. With the six-argument constructor the install intent comes back
 * as the activity's result and the activity finishes. With the five-argument one it is sent as the
 * launcher's install broadcast instead. The inner launch intent carries the source number, the
 * serialized request and a search flag, so the app can rerun the search.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home-screen shortcut for a saved search: the launcher gets an intent that reruns it in the app. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutCreatorTest {

    /**
     * Calls the creator's onClick directly with a detached view whose id is set to 3, so no dialog
     * layout is inflated.
     */
    private static void verify(ShortcutCreator creator, TalnolorApp app) {
        View verifyButton = new View(app);
        verifyButton.setId(3);
        creator.onClick(verifyButton);
    }

    @Test
    public void createShortcutReturnsTheLaunchIntentToTheLauncher() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        JourneyRequest request = new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil());
        // as FavoritesPage does for the launcher's CREATE_SHORTCUT
        verify(new ShortcutCreator(app, 2, request, "Home -> Work", null, -1), app);

        // Result code and result intent are read from the activity's shadow; the install intent
        // wraps the launch intent as a parcelable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
        Intent install = shadowOf(app).getResultIntent();
        assertEquals("Home -> Work", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TalnolorApp.class.getName(), launch.getComponent().getClassName());
        // The source extra equals the constructor's second argument, 2; the default 0 would show
        // up if the extra were missing.
        assertEquals(2, launch.getIntExtra("de.talnolor.android.source", 0));
        // The request is compared in its serialized form, so two requests that serialize alike
        // count as equal.
        assertEquals(request.serialize(), launch.getStringExtra("de.talnolor.android.requestdata"));
        assertTrue(launch.getBooleanExtra("de.talnolor.android.search", false));
        assertTrue(app.isFinishing());
    }

    @Test
    public void shortcutFromTheResultListIsBroadcast() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        JourneyRequest request = new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil());
        // The constructor without the trailing -1 broadcasts instead: the first broadcast intent
        // must carry the launcher's INSTALL_SHORTCUT action.
        verify(new ShortcutCreator(app, 1, request, "Home - Work", null), app);
        Intent install = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
    }
}
