/*
 * Sends the install-referrer broadcast to the app's package. It then waits until the local server
 * has seen a request under /webbug/, and checks that the request is a GET of the install path.
 */
package de.talnolor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install broadcast sends the web bug hit URL_WEBBUG_HOST + URL_WEBBUG_INSTALL (ENABLE_WEBBUG). */
@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {

    @Test
    public void installSendsTheInstallWebBug() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/webbug/install", "");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", "utm_source=x"));
            // Idling the main looper delivers the broadcast to the receiver.
            shadowOf(Looper.getMainLooper()).idle();
            // Polls every 20 ms, up to 250 times (about 5 s), because the hit is sent off the main
            // thread.
            for (int i = 0; i < 250 && server.last("/webbug/") == null; i++) {
                Thread.sleep(20);
            }
            LocalServer.Request hit = server.last("/webbug/");
            assertNotNull(hit);
            assertEquals("GET /webbug/install", hit.method + " " + hit.uri);
        }
    }
}
