package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nearby places of a station (URL_POI), as the station hub's nearby list asks for them. */
@RunWith(RobolectricTestRunner.class)
public class MapResultScreenTest {

    @Test
    public void nearbySearchSendsStationPositionAndReadsPlacesWithDistance() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        LocationItem station = new LocationItem("Hamburg Hbf", 1, 10006908, 53552732);
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/poi", "<ResC><MLc n=\"Hamburg Hbf\" i=\"A=1@L=8002549@\" t=\"ST\" x=\"10006908\" y=\"53552732\" dist=\"0\"/>"
                    + "<MLc n=\"Parkhaus Mitte\" i=\"A=4@L=991@\" t=\"POI\" x=\"10007500\" y=\"53553100\" dist=\"1234\" cat=\"PARKING\"/>"
                    + "<MLc n=\"Parkhaus Mitte\" i=\"A=4@L=992@\" t=\"POI\" x=\"10007600\" y=\"53553200\" dist=\"1300\"/></ResC>");
            Vector<?> places = MapResultScreen.search(context, new TalnolorHttpClient(context), station, 2, "", 0);
            String body = "&" + server.last("/xml/poi").body + "&";
            for (String param : new String[] {"format=xml", "max=30", "loc=2", "x=10006908", "y=53552732"}) {
                assertTrue(body, body.contains("&" + param + "&"));
            }
            assertEquals(2, places.size());
            LocationItem parking = (LocationItem) places.get(1);
            assertEquals(3, parking.getType());
            assertEquals(1234, parking.getCategory());
            assertEquals("POI_PARKING", parking.getSubtitle());
        }
    }

    @Test(expected = ServerException.class)
    public void serverErrorIsThrown() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        try (LocalServer server = new LocalServer()) {
            server.reply("/xml/location", "<ResC><Err code=\"K890\" text=\"nothing found\"/></ResC>");
            MapResultScreen.search(context, new TalnolorHttpClient(context), new LocationItem("Nowhere"));
        }
    }
}
