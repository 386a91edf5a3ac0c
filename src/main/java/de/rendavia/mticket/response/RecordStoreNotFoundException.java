package de.rendavia.mticket.response;

/**
 * No record store of that name exists, so it cannot be opened either.
 */
public class RecordStoreNotFoundException extends RecordStoreNotOpenException {

    public RecordStoreNotFoundException(String message) {
        super(message);
    }

}
