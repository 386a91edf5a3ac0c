/*
 * Checks that a numeric server factor replaces the configured one, and that a non-numeric or
 * missing factor keeps its configured value. When the server fails, the configured values come
 * back.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;

import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sort weights: the server's factors (URL_WEIGHT_SORT_*), haf_config's WEIGHT_SORT_* for the rest or when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class WeightSortLoaderTest {

    @Test
    public void serverFactorsOverrideTheConfiguredOnes() throws Exception {
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        PreferenceStore weights = new PreferenceStore();
        try (LocalServer server = new LocalServer()) {
            // transferFactor 40 is taken. priceFactor "x" is not a number, so the configured 1
            // stays. footMinutesFactor is absent, so the configured 2 is used.
            server.reply("/config/weights.json", "{\"transferFactor\":40,\"priceFactor\":\"x\"}");
            new WeightSortLoader(weights, context).run();
            assertEquals(40, weights.transferFactor);
            assertEquals(1, weights.priceFactor);
            assertEquals(2, weights.footMinutesFactor);

            // The same store is loaded again. With a 500 reply and an empty body, transferFactor
            // drops from 40 back to the configured 15.
            server.reply("/config/weights.json", 500, new byte[0]);
            new WeightSortLoader(weights, context).run();
            assertEquals(15, weights.transferFactor);
        }
    }
}
