/*
 * Downloads a tile over HTTP for a TileDownloadModule. With a provider set and a network
 * available, it fetches the provider's URL using the module's timeouts and reads an HTTP 200 body
 * fully into memory. The module's saver stores a copy, then the provider decodes the bytes.
 * Failures other than UnknownHostException are logged and yield null.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class TileDownloadLoader extends TileLoader {
    final TileDownloadModule module;

    public TileDownloadLoader(TileDownloadModule module, TalnolorContext context) {
        super(module, context);
        this.module = module;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = mgr.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as unavailable.
        return (active != null && active.isAvailable());
    }

    @Override
    public Drawable loadTile(MapMarker tile) {
        Drawable drawable = null;
        if (module.getProvider() != null && isNetworkAvailable()) {
            HttpClient client = null;
            try {
                final String url = this.module.getProvider().getUrl(tile);
                // A null or empty URL skips the request and returns null.
                if (!TextUtils.isEmpty(url)) {
                    client = new DefaultHttpClient(module.httpParams);
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // A non-200 status or missing entity gives null, and nothing is saved.
                    if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream input = entity.getContent();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BufferedOutputStream bos = new BufferedOutputStream(baos, 8192);
                        StreamUtil.copy(input, bos);
                        bos.flush();
                        // The whole body is held in a byte array so both the saver and the decoder
                        // can read it.
                        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                        if (module.saver != null) {
                            module.saver.save(module.getProvider(), tile, bais);
                            // reset rewinds the ByteArrayInputStream to its start, so the decoder
                            // sees every byte the saver already consumed.
                            bais.reset();
                        }
                        // The connection is shut down before decoding; the finally block shuts it
                        // down again and also covers the error paths.
                        client.getConnectionManager().shutdown();
                        drawable = module.getProvider().decodeStream(bais);
                    }
                }
            } catch (UnknownHostException e) {
                // An unknown host propagates to the caller instead of being logged; the finally
                // block still shuts the client down.
                throw rethrow(e);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TileDownloadModule.TileLoader", e.getClass().getSimpleName() + "@loadTile: " + e.getMessage());
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
        return drawable;
    }

    // throws the checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
