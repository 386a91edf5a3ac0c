/*
 * Checks that a saved ticket profile, reloaded in a new store after CloudReset, keeps its class,
 * reduction, age and traveller count, while username and password read back empty.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;

import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ticket profile is kept across a restart, without the shop login. */
@RunWith(RobolectricTestRunner.class)
public class TicketProfileStoreTest {

    @Test
    public void profileIsKeptWithoutCredentials() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        CloudReset.reset();
        TicketProfileStore store = new TicketProfileStore(context);
        store.loadProfile(false);
        // The class code before any save is "2".
        assertEquals("2", store.getClassCode());
        store.setClassCode("1");
        store.setTravellerType(1, "2");
        store.setReduction(1, "3");
        store.setTravellerAge(1, "9");
        store.setUsername("anna");
        store.setPassword("secret");
        store.saveProfile();

        CloudReset.reset();
        store = new TicketProfileStore(context);
        store.loadProfile(false);
        assertEquals("1", store.getClassCode());
        assertEquals("3", store.getReduction(1));
        assertEquals("9", store.getTravellerAge(1));
        // Setting values for traveller index 1 yields two travellers after the reload.
        assertEquals(2, store.countTravellers());
        assertEquals("", store.getUsername());
        assertEquals("", store.getPassword());

        // Reloading with true yields one traveller instead of the two saved.
        store.loadProfile(true);
        assertEquals(1, store.countTravellers());
    }
}
