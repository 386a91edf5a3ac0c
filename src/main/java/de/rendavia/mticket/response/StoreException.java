package de.rendavia.mticket.response;

import java.io.IOException;

/**
 * A record store could not be read or written.
 */
public class StoreException extends IOException {

    public StoreException(String message) {
        super(message);
    }

}
