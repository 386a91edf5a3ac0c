/*
 * Static helpers for HTTPS setup against the active backend from BackendRegistry:
 * createSslSocketFactory builds a TlsSocketFactory from an optional client key store and trust
 * managers chosen by the backend's SSL flag, createHostnameVerifier supplies the hostname check,
 * and two string utilities escape non-ASCII text and read a stream fully. The only shared state is
 * a static map from key store name to raw resource id, filled lazily on first use and never
 * cleared.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.res.Resources;

import de.rendavia.mticket.backend.Backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * helper for all ssl/https stuff
 *
 * All methods are static!
 */
public class SslHelper {
    private static final String TAG = SslHelper.class.getSimpleName();

    /**
     * cache for resource ids
     */
    private static Map<String, Integer> resourceIds = new HashMap<String, Integer>();

    /**
     * escape all chars outside the printable ASCII range for the given string using the unicode notation (\u1234)
     *
     * @return escaped string
     */
    public static String escapeUnicode(String original) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < original.length(); i++) {
            Character character = original.charAt(i);
            if (character >= 0x20 && character <= 0x7e) {
                sb.append(character);
            } else {
                sb.append("\\u");
                String hex = Integer.toHexString(original.charAt(i) & 0xffff);
                int missing = 4 - hex.length();
                for (int index = 0; index < missing; index++) {
                    sb.append("0");
                }
                sb.append(hex.toLowerCase(Locale.ENGLISH));
            }
        }
        return sb.toString();
    }

    /**
     * Create an {@link SSLSocketFactory} for the active backend. In test mode it uses
     * our own client certificate key store. Server certificates are validated
     * by the platform's default trust manager.
     *
     * @return the socket factory or {@code null} if it could not be created
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory sf;
        try {
            Backend backend = BackendRegistry.getActiveBackend();

            // In test mode the backend's API key names a raw resource holding a BKS key store, and
            // the API secret serves as both store password and key password; the resulting key
            // managers present a client certificate. Otherwise keyManagers stays null and
            // SSLContext.init receives no explicit key managers.
            KeyManager[] keyManagers = null;
            if (backend.isTestMode()) {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                char[] passphrase = backend.getApiSecret().toCharArray();

                Resources resources = context.getResources();
                String keystore = backend.getApiKey();

                // getIdentifier returns 0 when no raw resource has that name; that 0 is cached
                // like any other id and openRawResource then throws Resources.NotFoundException,
                // which is not among the caught exceptions.
                if (!resourceIds.containsKey(keystore)) {
                    int id = context.getResources().getIdentifier(keystore, "raw", context.getPackageName());
                    resourceIds.put(keystore, id);
                }
                InputStream stream = resources.openRawResource(resourceIds.get(keystore));

                // The finally closes the resource stream whether or not load succeeds, e.g. when
                // the passphrase is wrong.
                try {
                    keyStore.load(stream, passphrase);
                } finally {
                    stream.close();
                }

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, passphrase);
                keyManagers = keyManagerFactory.getKeyManagers();

            }

            TrustManager[] trustManagers;
            // With SSL required the platform default trust managers are used directly; otherwise
            // LenientTrustManager is used, which delegates to the same default, so both paths
            // validate server chains the same way.
            if (backend.isSslRequired()) {
                AppLogger.verbose(TAG, "tm: default algo: " + TrustManagerFactory.getDefaultAlgorithm());
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
            } else {
                // ssl not required => use the lenient version
                trustManagers = new TrustManager[]{
                        new LenientTrustManager()
                };
            }

            sf = new TlsSocketFactory(keyManagers, trustManagers);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sf = null;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            sf = null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            sf = null;
        } catch (CertificateException e) {
            e.printStackTrace();
            sf = null;
        } catch (IOException e) {
            e.printStackTrace();
            sf = null;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            sf = null;
        }
        return sf;
    }

    /**
     * Both branches return a BrowserCompatHostnameVerifier, so the backend's SSL flag does not
     * change hostname checking.
     */
    public static HostnameVerifier createHostnameVerifier() {
        Backend backend = BackendRegistry.getActiveBackend();

        // ssl required => use standard browser compatible mode
        if (backend.isSslRequired()) {
            return new BrowserCompatHostnameVerifier();
        }

        // ssl not required => hostname is checked the same way
        return new BrowserCompatHostnameVerifier();
    }

    /**
     * Decodes with the platform default charset and drops line terminators, so "a\nb" becomes
     * "ab". An IOException while reading is logged and the text read so far is returned; the
     * stream is always closed, and an IOException on close is only printed.
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            AppLogger.error(TAG, e.getClass().getSimpleName() + " in convertInputStreamToString(): " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
