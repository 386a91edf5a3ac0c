/*
 * Adds three favourites to a fresh profile: two with built-in image ids and one with photo bytes.
 * It renames one and deletes another through Favorite's title lookup, then calls start() again to
 * stand in for a restart. Finally it checks order, titles, images and positions from getFavorites.
 * start() resets the cloud state and initialises the account each time it is called.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.android.qixxit.R;
import de.talnolor.test.CloudReset;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourite places of the profile: added, edited and removed, and still there after a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteProfileTest {

    private static UserProfile start(AppContextProvider context) throws Exception {
        CloudReset.reset();
        CloudAccount.initialize(context, new CachedJsonData(context));
        return CloudAccount.getCurrentProfile();
    }

    @Test
    public void favouritesAddedEditedAndRemovedSurviveARestart() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        UserProfile profile = start(context);
        byte[] photo = {1, 2, 3};
        profile.addFavorite("Home", new LocationItem("Main St 1", 1, 10, 20).serialize(), R.id.fav_image_home);
        // Passing photo bytes instead of an image id makes this favourite come back with
        // R.id.fav_image_own and "type":4 in its JSON.
        profile.addFavorite("Work", new LocationItem("Office", 1, 30, 40).serialize(), photo);
        profile.addFavorite("Gym", new LocationItem("Gym", 1, 50, 60).serialize(), R.id.fav_image_heart);

        // The lookup is given lower-case "work" for the favourite saved as "Work" and must still
        // find it.
        Favorite work = Favorite.findByTitle("work");
        work.setTitle("Job");
        work.save();
        // Deleting Gym leaves two favourites, in the order they were added.
        Favorite.findByTitle("Gym").delete();

        List<Favorite> favorites = start(context).getFavorites();
        assertEquals(2, favorites.size());
        assertEquals("Home", favorites.get(0).getTitle());
        assertEquals(R.id.fav_image_home, favorites.get(0).getImageViewId());
        // The y position 20 survives the round trip through serialize and LocationItem.parse.
        assertEquals(20, LocationItem.parse("Home", favorites.get(0).getLocationString()).getPosY());
        assertEquals("Job", favorites.get(1).getTitle());
        assertEquals(R.id.fav_image_own, favorites.get(1).getImageViewId());
        assertTrue(favorites.get(1).toJson().contains("\"type\":4"));

    }
}
