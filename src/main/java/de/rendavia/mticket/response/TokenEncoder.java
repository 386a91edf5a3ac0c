package de.rendavia.mticket.response;

/**
 * Turns the enciphered token bytes into the token text.
 */
public interface TokenEncoder {
    String encode(byte[] data, boolean flag);
}
