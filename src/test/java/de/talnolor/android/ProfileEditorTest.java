/*
 * Opens the profile editor activity with ACTION_EDIT_PROFILE and waits for the ticket profile
 * screen. It picks first class through three taps, waits for the activity to finish, then reloads
 * the stored profile to check the class code.
 */
package de.talnolor.android;

import static org.junit.Assert.assertEquals;
import static de.talnolor.test.Screens.waitFor;

import android.content.Intent;
import android.view.ViewGroup;

import de.rendavia.mticket.response.TicketProfileScreen;
import de.rendavia.mticket.response.TicketProfileStore;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile editor activity: ACTION_EDIT_PROFILE opens the ticket profile, whose choices are stored. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {

    /** Taps the row at index once the editor's list shows rows rows. */
    private static void tap(ProfileEditor editor, int index, int rows) throws InterruptedException {
        // The list is the second child of the profile's content view.
        ViewGroup list = (ViewGroup) ((ViewGroup) editor.profile.getContentView()).getChildAt(1);
        // Waits until the list holds one group with exactly rows children, so the tap hits the
        // page just shown. Then it clicks the view whose id equals index.
        waitFor(() -> list.getChildCount() == 1 && ((ViewGroup) list.getChildAt(0)).getChildCount() == rows);
        list.findViewById(index).performClick();
    }

    @Test
    public void editProfileIntentEditsAndStoresTheTicketProfile() throws Exception {
        CloudReset.reset();
        ProfileEditor editor = Robolectric.buildActivity(ProfileEditor.class,
                new Intent("de.talnolor.android.ACTION_EDIT_PROFILE")).setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(editor) instanceof TicketProfileScreen);
        // On the nine-row profile page, rows are tapped by index: 1 opens the class choice and 7
        // accepts. The two-row choice page uses 0 for first class.
        tap(editor, 1, 9); // the class
        tap(editor, 0, 2); // first class
        tap(editor, 7, 9); // accept
        waitFor(editor::isFinishing);

        CloudReset.reset();
        TicketProfileStore store = new TicketProfileStore(editor);
        store.loadProfile(false);
        assertEquals("1", store.getClassCode());
    }
}
