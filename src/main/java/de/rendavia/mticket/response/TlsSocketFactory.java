/*
 * Wraps the socket factory of a TLS SSLContext and, on every socket it creates, enables only a
 * restricted protocol list and a filtered cipher suite list. Both lists are static and computed
 * once by the first instance: protocols are the preferred TLS versions the platform supports,
 * cipher suites are the platform defaults minus SSL_, RC4, MD5 and anonymous suites. Later
 * instances, even with other key or trust managers, reuse those lists, and every createSocket
 * overload delegates and then applies them.
 */
package de.rendavia.mticket.response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Special {@link SSLSocketFactory} which configures TLS (https) properly by restricting
 * the enabled protocols and cipher suites of every created socket.
 */
class TlsSocketFactory extends SSLSocketFactory {
    private static final String TAG = TlsSocketFactory.class.getSimpleName();

    /**
     * Order matters: enabledProtocols keeps this order, dropping entries the platform does not
     * support.
     */
    private static final String[] PREFERRED_PROTOCOLS = { "TLSv1.2", "TLSv1.1", "TLSv1" };
    /**
     * Used when probing supported protocols fails, so only TLSv1 is then enabled.
     */
    private static final String[] FALLBACK_PROTOCOLS = { "TLSv1" };

    /**
     * Only an input for the cipher filter when reading the delegate's defaults throws; all three
     * names pass the filter unchanged.
     */
    private static final String[] PREFERRED_CIPHERS = {
            "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA"
    };

    /**
     * Null until the first instance initialises them; shared by all instances and never
     * recomputed.
     */
    private static String[] enabledProtocols;
    private static String[] enabledCipherSuites;

    private SSLSocketFactory delegate;

    /**
     * Create a new {@link SSLSocketFactory}.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        initContext(null, null);
    }

    /**
     * Create a new {@link SSLSocketFactory}.
     *
     * @param keyManagers   origin key managers or {@code null}
     * @param trustManagers origin trust managers or {@code null}
     */
    public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        initContext(keyManagers, trustManagers);
    }

    private void initContext(KeyManager[] keyManagers, TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null managers or a null SecureRandom make SSLContext.init use the installed providers'
        // defaults.
        context.init(keyManagers, trustManagers, null);
        initFromContext(context);
    }

    private void initFromContext(SSLContext context) {
        delegate = context.getSocketFactory();

        // An unconnected probe socket is created only to read getSupportedProtocols and is then
        // closed. The array is sorted because binarySearch below requires sorted input; e.g.
        // supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} yields enabled {TLSv1.2, TLSv1.1, TLSv1}.
        if (enabledProtocols == null) {
            SSLSocket socket = null;
            String[] protocols = null;
            try {
                AppLogger.info(TAG, "initProtocols() supported protocols:");
                socket = (SSLSocket) delegate.createSocket();
                protocols = socket.getSupportedProtocols();
                Arrays.sort(protocols);
                for (int index = 0; index < protocols.length; index++) {
                    AppLogger.verbose(TAG, "" + index + ": " + protocols[index]);
                }
            } catch (Exception e) {
                // Any failure, such as the delegate not supporting unconnected sockets, falls back
                // to TLSv1 only; the one-element fallback array is trivially sorted for
                // binarySearch.
                protocols = FALLBACK_PROTOCOLS;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            List<String> list = new ArrayList<>();
            AppLogger.info(TAG, "initProtocols() prefererd protocols:");
            for (int i = 0; i < PREFERRED_PROTOCOLS.length; i++) {
                if (Arrays.binarySearch(protocols, PREFERRED_PROTOCOLS[i]) >= 0) {
                    list.add(PREFERRED_PROTOCOLS[i]);
                    AppLogger.verbose(TAG, "" + i + ": " + PREFERRED_PROTOCOLS[i]);
                }
            }
            enabledProtocols = list.toArray(new String[list.size()]);
        }

        initCipherSuites();
    }

    private void initCipherSuites() {
        // Starts from the delegate's default suites, not all supported ones, and drops any name
        // starting with SSL_ or containing _RC4, _MD5 or _anon; e.g. TLS_RSA_WITH_RC4_128_SHA is
        // dropped while TLS_RSA_WITH_AES_128_CBC_SHA is kept. The sort makes the enabled order
        // alphabetical.
        if (enabledCipherSuites == null) {
            String[] cipherSuites;
            try {
                AppLogger.info(TAG, "initCiphers() supported chiphers:");
                cipherSuites = delegate.getDefaultCipherSuites();
                Arrays.sort(cipherSuites);
                for (int index = 0; index < cipherSuites.length; index++) {
                    AppLogger.verbose(TAG, "" + index + ": " + cipherSuites[index]);
                }
            } catch (Exception e) {
                AppLogger.warnWithStackTrace(TAG, e.getClass().getSimpleName(), e);
                cipherSuites = PREFERRED_CIPHERS;
            }

            List<String> list = new ArrayList<>();
            AppLogger.info(TAG, "initCiphers() preferred chiphers:");
            for (int i = 0; i < cipherSuites.length; i++) {
                String cipherSuite = cipherSuites[i];
                if (!cipherSuite.startsWith("SSL_") && !cipherSuite.contains("_RC4") && !cipherSuite.contains("_MD5") && !cipherSuite.contains("_anon")) {
                    list.add(cipherSuite);
                    AppLogger.verbose(TAG, "" + i + ": " + cipherSuite);
                }
            }
            enabledCipherSuites = list.toArray(new String[list.size()]);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Both this and getSupportedCipherSuites return the filtered list, so callers asking for
        // supported suites see only the enabled ones.
        return enabledCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return enabledCipherSuites;
    }

    /**
     * SSLSocket rejects names it does not support with IllegalArgumentException; the lists come
     * from the first instance's context, so every instance relies on its platform supporting the
     * same names.
     */
    private static void applyConfiguration(SSLSocket socket) {
        socket.setEnabledProtocols(enabledProtocols);
        socket.setEnabledCipherSuites(enabledCipherSuites);
    }

    @Override
    public Socket createSocket(Socket socket, String str, int i, boolean bln) throws IOException {
        // Layers TLS over an existing socket; like every overload, the delegate's result is cast
        // to SSLSocket and configured before being returned, so no socket leaves this factory with
        // the delegate's default protocols or suites.
        SSLSocket ssl = (SSLSocket) delegate.createSocket(socket, str, i, bln);
        applyConfiguration(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(addr, port, localAddr, localPort);
        applyConfiguration(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port, localAddr, localPort);
        applyConfiguration(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress ia, int i) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(ia, i);
        applyConfiguration(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(String string, int i) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(string, i);
        applyConfiguration(ssl);
        return ssl;
    }
}
