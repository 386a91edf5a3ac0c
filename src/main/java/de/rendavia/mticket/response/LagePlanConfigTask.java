/*
 * Downloads the configuration named by LAGEPLAN_CONFIG_URL on a background thread and stores the
 * response bytes through LagePlanConfig.savePlan. fetchLagePlan starts nothing when the key is
 * absent. Otherwise it returns at once, and the caller gets neither result nor error, because
 * failures are only printed.
 */
package de.rendavia.mticket.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LagePlanConfigTask implements Runnable {
    private TalnolorContext context;

    private LagePlanConfigTask(TalnolorContext context) {
        this.context = context;
    }

    public static void fetchLagePlan(TalnolorContext context) {
        if (context.getConfig().hasKey("LAGEPLAN_CONFIG_URL")) {
            LagePlanConfigTask task = new LagePlanConfigTask(context);
            new Thread(task).start();
        }
    }

    @Override
    public void run() {
        download();
    }

    private void download() {
        InputStream in = null;
        OutputStream out = null;
        final LagePlanConfig config = LagePlanConfig.getInstance(context);
        // The URL always comes from the app config; unlike the base config download there is no
        // override.
        String url = context.getConfig().getValue("LAGEPLAN_CONFIG_URL");

        try {
            final URL server = new URL(url);
            final HttpURLConnection httpconn = (HttpURLConnection) server.openConnection();
            if (context.getConfig().hasKey("DBVERSIONSTRING")) {
                // The user agent is built the same way as for the base config: system property or
                // web screen agent, then a semicolon and the app agent.
                String userAgent = System.getProperty("http.agent", WebScreen.getUserAgent(context));
                userAgent += ";" + TalnolorUtils.getUserAgent(context);
                httpconn.setRequestProperty("User-Agent", userAgent);
            }

            // A Basic Authorization header from a fixed credential string is sent only to URLs
            // containing either host fragment.
            if (url.indexOf("-fat.rail.example") != -1 || url.indexOf("-iat.rail.example") != -1) {
                final String auth = StringUtils.encodeBase64("USERNAME:PASSWORD".getBytes());
                httpconn.setRequestProperty("Authorization", "Basic " + new String(auth));
            }

            httpconn.setConnectTimeout(10000);
            httpconn.setReadTimeout(10000);
            httpconn.connect();

            in = httpconn.getInputStream();

            out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int sz;
            // Reads in 1024-byte chunks until end of stream; a read that stalls for 10 seconds
            // throws and ends the loop.
            while ((sz = in.read(buf)) != -1) {
                out.write(buf, 0, sz);
            }
            final byte[] configData = ((ByteArrayOutputStream) out).toByteArray();
            out.close();
            out = null;

            // savePlan is reached only after the whole body was read without error.
            config.savePlan(configData);

        }
        catch (final Exception e) {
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
    }

}
