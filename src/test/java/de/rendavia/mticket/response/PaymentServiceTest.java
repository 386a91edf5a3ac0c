package de.rendavia.mticket.response;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.pojos.SEPACardData;
import de.talnolor.pojos.StoredData;
import de.talnolor.test.LocalServer;

/**
 * Payment means of the logged-in account in the secure cloud (SECURE_CLOUD_HOST + SECURE_CLOUD_*).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    @Test
    public void cardIsSavedMadePreferredListedAndDeleted() throws Exception {
        CloudAccountTest.restart();
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", String.format(CloudAccountTest.CLOUD, "TRUE"));
            assertEquals(0, CloudAccountTest.login("ann@example.org", "secret"));
            AppContextProvider2 app = CloudService2.context;
            PaymentService payments = new PaymentService(app);

            server.reply("/securecloud/savePaymentData", "{\"statusCode\":0,\"token\":\"pay1\"}");
            BookingData card = new BookingData();
            card.setArrival("4111111111111111");
            card.setEndDate("VISA");
            card.setTravelerCount(12);
            card.setQuota(2030);
            assertEquals("pay1", payments.savePayment(card, "tok1"));
            JSONObject saved = new JSONObject(server.last("/securecloud/savePaymentData").body);
            assertEquals("tok1", saved.getString("userToken"));
            assertEquals("CREDIT_CARD", saved.getJSONObject("data").getString("payType"));
            assertEquals("VISA", saved.getJSONObject("data").getString("ccType"));
            assertEquals("4111111111111111", saved.getJSONObject("data").getString("ccNumber"));
            assertEquals(2030, saved.getJSONObject("data").getInt("ccExpiryYear"));

            server.reply("/securecloud/setPreferredPayment", "{\"statusCode\":0}");
            assertTrue(payments.setPreferred("pay1", "tok1"));
            assertEquals("pay1", new JSONObject(server.last("/securecloud/setPreferredPayment").body).getString("token"));

            server.reply("/securecloud/viewUserPaymentData", "{\"statusCode\":0,\"creditCards\":[{\"data\":{\"ccNumber\":\"4111111111111111\","
                    + "\"ccType\":\"VISA\"},\"payType\":\"CREDIT_CARD\",\"interVersion\":1,\"preferred\":true,\"token\":\"pay1\"}],"
                    + "\"sepa\":[{\"data\":{\"sepaIban\":\"DE02120300000000202051\"},\"payType\":\"SEPA\",\"interVersion\":1,\"preferred\":false,\"token\":\"pay2\"}]}");
            CloudSyncManager stored = CloudSyncManager.getInstance(app);
            stored.startPayment("tok1", PaymentType.PAY);
            assertEquals("pay1", stored.getPreferredPayment(PaymentType.PAY, null).getToken());
            StoredData sepa = stored.findByToken("pay2");
            assertEquals("DE02120300000000202051", ((SEPACardData) sepa.getData()).getSepaIban());

            server.reply("/securecloud/deletePayment", "{\"statusCode\":0}");
            assertTrue(payments.deletePayment("pay2", "tok1"));
            assertEquals("pay2", new JSONObject(server.last("/securecloud/deletePayment").body).getString("token"));
            server.reply("/securecloud/deletePayment", "{\"statusCode\":3}");
            assertFalse(payments.deletePayment("pay2", "tok1"));
        }
    }
}
