/*
 * Checks that PaymentService treats a refused secure-cloud reply as failure. The LocalServer
 * answers all four endpoints with statusCode 3. Saving and loading then give null, and
 * setPreferred and delete give false.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.test.LocalServer;

/**
 * Payment means the secure cloud (SECURE_CLOUD_HOST + SECURE_CLOUD_*) refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    @Test
    public void refusedRequestsGiveNoTokenAndFalse() throws Exception {
        CloudAccountTest.restart();
        try (LocalServer server = new LocalServer()) {
            PaymentService payments = new PaymentService(CloudAccount.context);
            // The body carries a token, yet savePayment must still return null, so the status code
            // alone decides the result.
            String refused = "{\"statusCode\":3,\"token\":\"pay1\"}";
            server.reply("/securecloud/savePaymentData", refused);
            server.reply("/securecloud/setPreferredPayment", refused);
            server.reply("/securecloud/deletePayment", refused);
            server.reply("/securecloud/viewUserPaymentData", refused);
            BookingData card = new BookingData();
            card.setArrival("4111111111111111");
            card.setEndDate("VISA");

            // Each call passes tok1 as its token; the card was filled through setArrival and
            // setEndDate.
            assertNull(payments.savePayment(card, "tok1"));
            assertFalse(payments.setPreferred("pay1", "tok1"));
            assertFalse(payments.deletePayment("pay1", "tok1"));
            assertNull(payments.loadStoredData("tok1"));
        }
    }
}
