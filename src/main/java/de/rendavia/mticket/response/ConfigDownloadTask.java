/*
 * Downloads a configuration document over HTTP and hands the bytes, together with the URL used, to
 * OnlineUrlConfig.applyConfig. fetchConfig does nothing unless the app config has BASE_CONFIG_URL.
 * Without a URL override it downloads the base URL on a new thread. With an override it downloads
 * on the caller's thread, so the caller receives any failure.
 */
package de.rendavia.mticket.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigDownloadTask implements Runnable {
    private TalnolorContext context;
    String urlOverride;

    private ConfigDownloadTask(TalnolorContext context, String urlOverride) {
        this.context = context;
        this.urlOverride = urlOverride;
    }

    /**
     * Returns null when the key is missing or the download runs in the background; otherwise it
     * returns the exception from the synchronous download, or null on success.
     */
    public static Exception fetchConfig(TalnolorContext context, String urlOverride) {
        Exception retValue = null;
        if (context.getConfig().hasKey("BASE_CONFIG_URL")) {
            ConfigDownloadTask task = new ConfigDownloadTask(context, urlOverride);
            if (urlOverride == null) {
                new Thread(task).start();
            } else {
                retValue = task.download();
            }
        }
        return retValue;
    }

    @Override
    public void run() {
        download();
    }

    private Exception download() {
        Exception retValue = null;
        InputStream in = null;
        OutputStream out = null;
        final OnlineUrlConfig config = OnlineUrlConfig.getInstance(context);
        String url = urlOverride == null ? config.getBaseUrl() : urlOverride;

        try {
            final URL server = new URL(url);
            final HttpURLConnection httpconn = (HttpURLConnection) server.openConnection();
            if (context.getConfig().hasKey("DBVERSIONSTRING")) {
                // The user agent is the system http.agent property, falling back to the web
                // screen's agent, followed by a semicolon and the app's own agent string.
                String userAgent = System.getProperty("http.agent", WebScreen.getUserAgent(context));
                userAgent += ";" + TalnolorUtils.getUserAgent(context);
                httpconn.setRequestProperty("User-Agent", userAgent);
            }

            // For URLs containing either of the two host fragments, a Basic Authorization header
            // built from a fixed credential string is added.
            if (url.indexOf("-fat.rail.example") != -1 || url.indexOf("-iat.rail.example") != -1) {
                final String auth = StringUtils.encodeBase64("USERNAME:PASSWORD".getBytes());
                httpconn.setRequestProperty("Authorization", "Basic " + new String(auth));
            }

            // Connecting and each read give up after 10 seconds and throw, which lands in the
            // catch below.
            httpconn.setConnectTimeout(10000);
            httpconn.setReadTimeout(10000);
            httpconn.connect();

            in = httpconn.getInputStream();

            out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int sz;
            while ((sz = in.read(buf)) != -1) {
                out.write(buf, 0, sz);
            }
            final byte[] configData = ((ByteArrayOutputStream) out).toByteArray();
            // Nulling out after closing keeps the finally block from closing it again.
            out.close();
            out = null;

            config.applyConfig(configData, url);

        }
        catch (final Exception e) {
            // Any failure is returned here, including HTTP error statuses that surface from
            // getInputStream and errors inside applyConfig; run discards it.
            retValue = e;
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (final IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (final IOException e) {
                }
            }
        }
        return retValue;
    }
}
