package de.rendavia.mticket.response;

/**
 * The record store is closed, or could not be opened.
 */
public class RecordStoreNotOpenException extends StoreException {

    public RecordStoreNotOpenException(String message) {
        super(message);
    }

}
