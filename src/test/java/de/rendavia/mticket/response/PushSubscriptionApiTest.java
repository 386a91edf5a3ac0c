/*
 * Calls PushSubscriptionApi.saveSubscription three times against a LocalServer. With no reply
 * registered, it throws a PushServerException carrying the ERR_PUSH_REGISTRATION text. With
 * resultCode OK, it returns the subscriptionId and sends the data unchanged. With resultCode
 * ERROR, it throws with the server's externalErrorText.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving a push subscription on the push server (URL_PUSH_SERVER + URL_PUSH_SAVE). */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionApiTest {

    /**
     * Each call builds a fresh TalnolorHttpClient over the same context.
     */
    private static int save(AppContextProvider context, String data) throws PushServerException {
        return PushSubscriptionApi.saveSubscription(context, new TalnolorHttpClient(context), data);
    }

    @Test
    public void firstSaveKeepsThePushMailThenTheServerAnswers() throws Exception {
        CloudReset.reset();
        AppContextProvider context = new AppContextProvider(RuntimeEnvironment.getApplication());
        try (LocalServer server = new LocalServer()) {
            try {
                save(context, "{}");
                fail();
            } catch (PushServerException e) {
                assertEquals(TalnolorTexts.getText("ERR_PUSH_REGISTRATION"), e.getErrorText());
            }
            // Even the failed first save left push@localhost stored as the push mail.
            assertEquals("push@localhost", PushSettings.getPushMail(context.getContext()));

            server.reply("/push/save", "{\"resultCode\":\"OK\",\"subscriptionId\":12}");
            assertEquals(12, save(context, "{\"subscription\":{}}"));
            // The request body is exactly the string that was passed in.
            assertEquals("{\"subscription\":{}}", server.last("/push/save").body);

            server.reply("/push/save", "{\"resultCode\":\"ERROR\",\"externalErrorText\":\"Full\"}");
            try {
                save(context, "{}");
                fail();
            } catch (PushServerException e) {
                // The server's own externalErrorText replaces the generic registration text.
                assertEquals("Full", e.getErrorText());
            }
        }
    }
}
