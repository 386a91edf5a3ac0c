/*
 * Receives the outcome of a card scan: extracted card data or a cancellation.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.CreditCardData;

public interface CreditCardScanCallback {
	void onCardScanned(CreditCardData cardInfo);
	void onCancelled();
}
