package de.talnolor.test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS twin of LocalServer for the mobile-ticket backend (https://localhost/index.php/mobileService/...,
 * port 443 as the backend's https URLs have it). Its certificate for localhost is made by the JDK's keytool
 * and put into the JVM's trust store, the platform trust that the app's TLS code asks. A request whose
 * X-Api-Signature does not match is answered 401; replies are signed with replyKey.
 */
public class TicketServer implements AutoCloseable {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static SSLContext tls;

    public final List<LocalServer.Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Function<String, String>> replies = new ConcurrentHashMap<>();
    private final String key;
    private final HttpsServer server;
    /** The key replies are signed with; the backend's host setting unless a test changes it. */
    public volatile String replyKey;

    public TicketServer(String key) throws Exception {
        this.key = key;
        this.replyKey = key;
        server = HttpsServer.create(new InetSocketAddress("localhost", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> {
            LocalServer.Request request = new LocalServer.Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(LocalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(request);
            Function<String, String> reply = replies.get(exchange.getRequestURI().getPath());
            int code = !signed(request) ? 401 : reply == null ? 404 : 200;
            byte[] out = (code == 200 ? reply.apply(request.body) : "").getBytes(StandardCharsets.UTF_8);
            Headers headers = exchange.getResponseHeaders();
            headers.set("Content-Type", "application/json");
            headers.set("X-Eos-Date", "Thu, 01 Jan 2026 00:00:00 GMT");
            headers.set("X-Api-Signature", hmac(hmac(new String(out, StandardCharsets.UTF_8), replyKey)
                    + "|" + headers.getFirst("X-Eos-Date") + "|" + headers.getFirst("Content-Type"), replyKey));
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** Answers POSTs to path with the reply made from the request body. */
    public TicketServer reply(String path, Function<String, String> reply) {
        replies.put(path, reply);
        return this;
    }

    /** The last request to the path, or null. */
    public LocalServer.Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).uri.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Whether X-Api-Signature is the HMAC-SHA512 of what the backend signs: body, host, port, path, headers. */
    public boolean signed(LocalServer.Request request) {
        String[] host = (header(request, "Host") + ":443").split(":");
        String data = hmac(request.body, key) + "|" + host[0] + "|" + host[1] + "|" + request.uri;
        for (String name : new String[] {"X-Eos-Date", "Content-Type", "Authorization", "X-TICKeos-Anonymous",
                "X-EOS-SSO", "User-Agent"}) {
            data += "|" + header(request, name);
        }
        return hmac(data, key).equals(header(request, "X-Api-Signature"));
    }

    private static String header(LocalServer.Request request, String name) {
        List<String> values = request.headers.get(name);
        return values == null ? "" : values.get(0);
    }

    static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            Path dir = Files.createTempDirectory("tls");
            Path keys = dir.resolve("server.p12");
            Path trust = dir.resolve("trust.p12");
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keyalg", "RSA", "-alias", "localhost", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "changeit")
                    .inheritIO().start().waitFor();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) {
                keyStore.load(in, PASSWORD);
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("localhost", keyStore.getCertificate("localhost"));
            try (OutputStream out = Files.newOutputStream(trust)) {
                trustStore.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trust.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        }
        return tls;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
