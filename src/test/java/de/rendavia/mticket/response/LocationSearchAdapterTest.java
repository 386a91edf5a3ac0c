package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Place search: typed text finds saved stations at once and the location server's places (URL_LOCATION) after a pause. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchAdapterTest {

    @Test
    public void typedTextShowsSavedStationThenServerPlaces() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        StationRegistry.saveStation(context, new LocationItem("Hamburg Hbf", 1, 9989, 53560));
        LocationSearchAdapter adapter = new LocationSearchAdapter(context, null);
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/location", "<ResC><MLc n=\"Hamburg-Altona\" i=\"A=1@L=8002553@\" t=\"ST\" x=\"9935\" y=\"53552\"/>"
                    + "<MLc n=\"Hamburger Str. 1, Berlin\" i=\"A=2@O=Hamburger Str. 1@\" t=\"ADR\" x=\"13400\" y=\"52500\"/></ResC>");
            adapter.getFilter().filter("hamb");
            for (long end = System.currentTimeMillis() + 8000; adapter.getCount() < 3 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Hamburg Hbf", adapter.getEntry(0).getName());
            assertEquals("Hamburg-Altona", adapter.getEntry(1).getName());
            assertEquals(1, adapter.getEntry(1).getType());
            assertEquals(53552, adapter.getEntry(1).getPosY());
            assertEquals(2, adapter.getEntry(2).getType());
            String body = server.last("/xml/location").body;
            assertTrue(body, body.contains("<MLcReq><MLc n=\"hamb?\" t=\"ALLTYPE\" /></MLcReq>"));
        }
    }
}
