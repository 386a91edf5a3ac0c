/*
 * Exercises FavoritesPage's static store. It marks one connection as a favourite, writes 21
 * history entries, and marks one history entry as a favourite too. Between steps, CloudReset drops
 * in-memory state so every check reads what the record stores kept.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored connections of FavoritesPage: marked favourites and the history, kept in record stores across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPageStoreTest {

    private static JourneyRequest request(String from, String to) {
        return new JourneyRequest(new LocationItem(from), new LocationItem(to), new DateTimeUtil());
    }

    @Test
    public void favouritesStayAndTheHistoryKeepsOnlyTheNewestEntries() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        CloudReset.reset();
        // true stores a marked favourite; false only adds the request to the history.
        FavoritesPage.setFavorite(context, request("Home", "Work"), true);
        // MAX_FAV (20) history entries are kept; the 21st pushes out the oldest
        for (int i = 0; i <= 20; i++) {
            FavoritesPage.setFavorite(context, request("Stop " + i, "Work"), false);
            // The writes are spaced a few milliseconds apart so their order is distinguishable.
            Thread.sleep(2);
        }
        // Marking Stop 5 brings the count of favourites to 2.
        FavoritesPage.setFavorite(context, request("Stop 5", "Work"), true);

        CloudReset.reset();
        assertTrue(FavoritesPage.isFavoriteConnection(context, request("Home", "Work")));
        assertEquals(2, FavoritesPage.countFavorites(context));
        // Stop 0, the oldest of the 21 history entries, was pushed out. Stop 1 is still in the
        // history but is not a marked favourite.
        assertFalse(FavoritesPage.hasFavoriteFor(context, new LocationItem("Stop 0")));
        assertTrue(FavoritesPage.hasFavoriteFor(context, new LocationItem("Stop 1")));
        assertFalse(FavoritesPage.isFavoriteConnection(context, request("Stop 1", "Work")));

        // Removing the entries for Home leaves only the Stop 5 favourite.
        FavoritesPage.removeFavoritesFor(context, new LocationItem("Home"));
        CloudReset.reset();
        assertEquals(1, FavoritesPage.countFavorites(context));
    }
}
