/*
 * Parses one connection, saves it as a route on a fresh profile, then initialises the cloud
 * account again. It checks that the journey found by the identifier C1 gives back its departure,
 * its arrival time and a connection that can be loaded again.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;

import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My routes: a saved journey is listed after a restart and its connection is loaded again (Journey.loadConnection). */
@RunWith(RobolectricTestRunner.class)
public class SavedRouteTest {

    private static final String CONNECTION = "{\"identifier\":\"C1\",\"sections\":[{\"name\":\"ICE 1\",\"locations\":["
            + "{\"name\":\"Aston\",\"dep\":[2030,5,1,10,5]},{\"name\":\"Byfield\",\"arr\":[2030,5,1,10,50]}]}]}";

    /**
     * Each call resets and initialises CloudAccount anew, so the second call acts as a restart of
     * the app.
     */
    private static UserProfile start(AppContextProvider context) throws Exception {
        CloudReset.reset();
        CloudAccount.initialize(context, new CachedJsonData(context));
        return CloudAccount.getCurrentProfile();
    }

    @Test
    public void savedRouteIsReloadedWithItsConnection() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        Trip trip = ConnectionParser.parseFirstConnection(CONNECTION, context, -1, false);
        start(context).saveRoute(new LocationItem("Byfield"), new LocationItem("Aston"), trip);

        Journey journey = start(context).getJourney("C1");
        assertEquals("Aston", journey.getDepartureLocation().getName());
        // Hour and minute are packed as hours × 100 + minutes, so the arrival fields 10 and 50
        // give 1050.
        assertEquals(1050, journey.getArrivalTime().getHourMinuteValue());
        Trip loaded = journey.loadConnection(context);
        assertEquals(1, loaded.getSegmentCount());
        // The only section's departure, 10:05, reads 1005 in the same form.
        assertEquals(1005, loaded.getStartIndex(0));
    }
}
