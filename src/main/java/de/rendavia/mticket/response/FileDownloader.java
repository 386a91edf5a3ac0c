package de.rendavia.mticket.response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a URL into a temporary file on a background thread and reports the file.
 */
final class FileDownloader {
    private FileDownloader() {
    }

    /**
     * The callback gets true and the file after a complete download, or false and null.
     */
    static void download(final String url, final FileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    file = File.createTempFile("download", null);
                    in = new URL(url).openStream();
                    out = new FileOutputStream(file);
                    StreamUtil.copy(in, out);
                } catch (Exception e) {
                    if (file != null) {
                        file.delete();
                    }
                    file = null;
                } finally {
                    StreamUtil.close(in);
                    StreamUtil.close(out);
                }
                callback.onFileReady(file != null, file);
            }
        }).start();
    }
}
