/*
 * Checks that a location search gets an error reply from a LocalServer. The reply is an Err
 * element with a code and text, and MapResultScreen.search must turn it into a ServerException.
 */
package de.rendavia.mticket.response;

import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location search (URL_LOCATION) reports the server's error. */
@RunWith(RobolectricTestRunner.class)
public class MapResultScreenTest {

    @Test(expected = ServerException.class)
    public void serverErrorIsThrown() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/location", "<ResC><Err code=\"K890\" text=\"nothing found\"/></ResC>");
            // The expected exception is thrown from inside the try, so the LocalServer is closed
            // either way.
            MapResultScreen.search(context, new TalnolorHttpClient(context), new LocationItem("Nowhere"));
        }
    }
}
