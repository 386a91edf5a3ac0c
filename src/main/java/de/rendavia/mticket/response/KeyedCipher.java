package de.rendavia.mticket.response;

/**
 * The custom-key step of the token cipher. The cipher is hidden logic: no algorithm is
 * implemented here, and transform only refuses.
 */
final class KeyedCipher {
    KeyedCipher(byte[] key) {
    }

    void transform(byte[] data) {
        throw new UnsupportedOperationException("token cipher not available");
    }
}
