package de.rendavia.mticket.response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip-compressed server response.
 */
final class ResponseDecoder {

    private ResponseDecoder() {
    }

    /**
     * @throws IOException when the data is not gzip data; callers then keep the raw bytes
     */
    static byte[] decode(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
