/*
 * Callback that receives one stored data item together with its payment type once the item is
 * ready.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.StoredData;

public interface StoredDataCallback {

    void onDataReady(StoredData storedDataItem, PaymentType paymentType);

}
