/*
 * Checks that the background fetch of the platform plan list fills the shared LagePlanConfig. A
 * LocalServer answers the plan request, the fetch is started, and the test polls for at most five
 * seconds until mapping 42 appears. The assertions run only after a second CloudReset and read a
 * freshly obtained instance, so the fetched list has to outlive that reset.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform plan list (LAGEPLAN_CONFIG_URL), fetched in the background at start. */
@RunWith(RobolectricTestRunner.class)
public class LagePlanConfigTaskTest {

    @Test
    public void fetchedPlanListNamesThePlans() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        try (LocalServer server = new LocalServer()) {
            server.reply("/config/plans.json", "{\"ver\":\"1.0\",\"base\":\"http://localhost:8080/plans\",\"mapping\":{\"42\":\"hbf.png\"}}");
            LagePlanConfigTask.fetchLagePlan(context);
            // The fetch runs in the background, so this loop checks every 20 ms. It leaves as soon
            // as mapping 42 exists or the five-second deadline passes, and the assertions below
            // then decide.
            for (long end = System.currentTimeMillis() + 5000; !LagePlanConfig.getInstance(context).hasMapping(42)
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        }
        CloudReset.reset();
        LagePlanConfig config = LagePlanConfig.getInstance(context);
        assertTrue(config.hasMapping(42));
        assertEquals("hbf.png", config.getMapping(42));
        // The served base has no trailing slash, and the config is expected to add one.
        assertEquals("http://localhost:8080/plans/", config.getBaseUrl());
    }
}
