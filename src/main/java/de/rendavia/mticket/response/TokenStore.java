package de.rendavia.mticket.response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The id-keyed values that a token is built from.
 */
public interface TokenStore {
    void clear();

    void putString(int id, String value) throws StoreException, UnsupportedEncodingException;

    void putLong(int id, long value) throws StoreException;

    byte[] getBytes() throws IOException;
}
