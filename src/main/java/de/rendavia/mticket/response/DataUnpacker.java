package de.rendavia.mticket.response;

/**
 * Unpacking of the packed resource files, which stay packed: the data is handed on as it is.
 */
final class DataUnpacker {
    private DataUnpacker() {
    }

    static byte[] unpack(byte[] data) {
        // Hidden resource data is not unpacked here; it stays as stored.
        return data;
    }
}
