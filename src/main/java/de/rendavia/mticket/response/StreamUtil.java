package de.rendavia.mticket.response;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying and quiet closing of streams.
 */
final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the input to its end and returns the number of bytes copied. Neither stream is
     * closed.
     */
    static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            total += count;
        }
        return total;
    }
}
