/*
 * Sends the cloud payment requests: saving a card, setting a stored payment as preferred, deleting
 * one, and loading all stored cards. Each call builds a request, sends it through one
 * CloudRequestClient made from the given context, and counts only a non-null response with status
 * code 0 as success. Saving returns the new card token, the other calls a boolean or a list, and
 * any failure gives null or false. Except for loading, the user token is added only when it is
 * non-empty.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import de.talnolor.pojos.CreditCardData;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.DeletePaymentRequest;
import de.talnolor.pojos.DeletePaymentResponse;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.SEPACardData;
import de.talnolor.pojos.SavePaymentDataRequest;
import de.talnolor.pojos.SavePaymentDataResponse;
import de.talnolor.pojos.SetPreferredPaymentRequest;
import de.talnolor.pojos.SetPreferredPaymentResponse;
import de.talnolor.pojos.StoredData;
import de.talnolor.pojos.ViewUserPaymentDataRequest;
import de.talnolor.pojos.ViewUserPaymentDataResponse;

import java.util.LinkedList;
import java.util.List;

public class PaymentService {

    /**
     * Created once in the constructor and reused for every request of this service.
     */
    private CloudRequestClient client;

    public PaymentService(TalnolorContext context) {
        client = new CloudRequestClient(context);
    }

    /**
     * A present item summary selects the SEPA path; otherwise the booking data is read as credit
     * card fields.
     */
    public String savePayment(BookingData data, String userToken) {
        if (data.getItemSummary() != null) {
            return saveSepaCard(data, userToken);
        } else {
            return saveCreditCard(data, userToken);
        }
    }

    private String saveCreditCard(BookingData data, String userToken) {
        CreditCardData ccData = new CreditCardData();
        // The credit card values travel in booking fields: arrival holds the number, end date the
        // type value, and traveler count and quota the expiry month and year.
        ccData.setNumber(data.getArrival());
        String type = data.getEndDate();
        // A missing type is left unset rather than passed to fromValue.
        if (type != null) {
            ccData.setType(CreditCardType.fromValue(type));
        }
        ccData.setExpiryMonth(data.getTravelerCount());
        ccData.setExpiryYear(data.getQuota());
        return sendCreditCard(ccData, userToken);
    }

    private String sendCreditCard(CreditCardData ccData, String userToken) {
        ccData.setPayType(IdentityCardType.CREDIT_CARD);
        SavePaymentDataRequest request = new SavePaymentDataRequest();
        request.setData(ccData);
        // TextUtils.isEmpty treats null and empty alike, so in both cases the request goes out
        // without a user token.
        if (!TextUtils.isEmpty(userToken)) {
            request.setUserToken(userToken);
        }
        SavePaymentDataResponse response = (SavePaymentDataResponse) client.send(request);
        // A null response or any status other than 0 returns null; callers test the result with
        // TextUtils.isEmpty.
        if (response != null && response.getStatusCode() == 0) {
            return response.getToken();
        }
        return null;
    }

    private String saveSepaCard(BookingData data, String userToken) {
        // Repeats the check from savePayment and returns null when the summary is missing.
        if (data.getItemSummary() != null) {
            SEPACardData sepaData = new SEPACardData();
            // The SEPA values come from the item summary: note is the IBAN, price the BIC, title
            // and detail the first and last name, and code, quantity and rank the birthday day,
            // month and year.
            sepaData.setSepaIban(data.getItemSummary().note);
            sepaData.setSepaBic(data.getItemSummary().price);
            sepaData.setSepaFirstName(data.getItemSummary().title);
            sepaData.setSepaLastName(data.getItemSummary().detail);
            sepaData.setSepaBirthdayDay(data.getItemSummary().code);
            sepaData.setSepaBirthdayMonth(data.getItemSummary().quantity);
            sepaData.setSepaBirthdayYear(data.getItemSummary().rank);

            return sendSepaCard(sepaData, userToken);
        }
        return null;
    }

    private String sendSepaCard(SEPACardData sepaData, String userToken) {
        sepaData.setPayType(IdentityCardType.SEPA);
        SavePaymentDataRequest request = new SavePaymentDataRequest();
        request.setData(sepaData);
        if (!TextUtils.isEmpty(userToken)) {
            request.setUserToken(userToken);
        }
        SavePaymentDataResponse response = (SavePaymentDataResponse) client.send(request);
        if (response != null && response.getStatusCode() == 0) {
            return response.getToken();
        }
        return null;
    }

    /**
     * Returns true only for a non-null response with status code 0.
     */
    public boolean setPreferred(String token, String userToken) {
        SetPreferredPaymentRequest request = new SetPreferredPaymentRequest();
        request.setToken(token);
        if (!TextUtils.isEmpty(userToken)) {
            request.setUserToken(userToken);
        }
        SetPreferredPaymentResponse response = (SetPreferredPaymentResponse) client
                .send(request);
        return response != null && response.getStatusCode() == 0;
    }

    public boolean deletePayment(String token, String userToken) {
        DeletePaymentRequest request = new DeletePaymentRequest();
        request.setToken(token);
        if (!TextUtils.isEmpty(userToken)) {
            request.setUserToken(userToken);
        }
        DeletePaymentResponse response = (DeletePaymentResponse) client.send(request);
        return response != null && response.getStatusCode() == 0;
    }

    public List<StoredData> loadStoredData(String userToken) {
        ViewUserPaymentDataRequest request = new ViewUserPaymentDataRequest();
        // Unlike the other calls, the user token is set even when it is null or empty.
        request.setUserToken(userToken);
        ViewUserPaymentDataResponse response = (ViewUserPaymentDataResponse) client
                .send(request);
        if (response != null && response.getStatusCode() == 0) {
            // Credit, debit and SEPA entries are joined in that order, and a null sub-list is
            // skipped. A successful response can therefore give an empty list, while a failed one
            // gives null.
            List<StoredData> result = new LinkedList<>();
            List<StoredData> credit = response.getCreditCards();
            if (credit != null) {
                result.addAll(credit);
            }
            List<StoredData> debit = response.getDebitCards();
            if (debit != null) {
                result.addAll(debit);
            }
            List<StoredData> sepa = response.getSepa();
            if (sepa != null) {
                result.addAll(sepa);
            }
            return result;
        }
        return null;
    }
}
