package de.rendavia.mticket.response;

/**
 * One step of the token cipher over a CipherState.
 */
interface BlockTransform {
    void transform(byte[] in, byte[] out);
}
