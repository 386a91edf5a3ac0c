/*
 * Wraps the platform's default X.509 trust manager and forwards every client check, server check
 * and accepted-issuer query to it unchanged, logging the auth type on server checks. SslHelper
 * installs it when the active backend does not require SSL, so that path applies the same
 * certificate validation as the default one.
 */
package de.rendavia.mticket.response;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LenientTrustManager implements X509TrustManager {
    private static final String TAG = LenientTrustManager.class.getSimpleName();

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);

    private X509TrustManager defaultTrustManager;

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trust
     * store; the first trust manager it returns is cast to X509TrustManager, which throws
     * ClassCastException if that entry is of another kind.
     */
    public LenientTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * @see X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String certAuthType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(x509Certificates, certAuthType);
    }

    /**
     * @see X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     * The server certificate is validated by the platform's default trust manager.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String certAuthType) throws CertificateException {
        AppLogger.verbose(TAG, "checkServerTrusted: " + certAuthType);
        // Any CertificateException from the default manager propagates, so the handshake fails
        // exactly as it would without this wrapper.
        defaultTrustManager.checkServerTrusted(x509Certificates, certAuthType);
    }

    /**
     * @see X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
