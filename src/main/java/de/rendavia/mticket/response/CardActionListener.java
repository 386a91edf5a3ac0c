/*
 * Callbacks a card view uses to report a chosen card type, a chosen or deleted stored card, and a
 * save that succeeded, failed or was cancelled.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

/**
 * Listener for the card view interactions.
 */
public interface CardActionListener {
    void onCardTypeSelected(IdentityCardType cardType);

    void onCardSelected(StoredData cardData);

    void onCardDeleted(StoredData cardData);

    void onSaved();

    void onFailed();

    void onCancelled();

    void onSavedPreferred();
}
