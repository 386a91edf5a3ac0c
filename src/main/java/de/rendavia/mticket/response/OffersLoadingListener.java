/*
 * Callback that OfferSearchTask calls with false when a search starts and with true when offers
 * were shown.
 */
package de.rendavia.mticket.response;

public interface OffersLoadingListener {

    public abstract void onResult(boolean success);
}
