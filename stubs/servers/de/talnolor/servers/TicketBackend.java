package de.talnolor.servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the mobile-ticket backend (https://MTICKET_SERVER_HOST/index.php/mobileService/sync|ticket|log, HMAC
 * signed both ways with the host setting as key). It listens on the setting's host and port (443 without one), with a
 * certificate for localhost that keytool makes at the first start and that the JVM's trust store then holds, the
 * platform trust the app's TLS code asks. The tickets are those that paid bookings issued (Booking.java), each to the
 * customer code of the account that booked it. It also serves the ticket-app page (/esuitepush/register) by https.
 */
public final class TicketBackend implements AutoCloseable {

    private static final String SERVICE = "/index.php/mobileService/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static SSLContext tls;
    /** The last request body of each endpoint (sync, ticket, log), as the backend took it. */
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();
    /** The key replies are signed with; null for the host setting. Only code among the tests sets another. */
    public static volatile String replyKey;
    /** The tickets that paid bookings issued since the start: id, customer code, title, description, days valid, pages. */
    private static final List<String[]> ISSUED = new CopyOnWriteArrayList<>();

    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final HttpsServer server;
    private final String key;

    private TicketBackend() throws Exception {
        key = host();
        String[] host = (key + ":443").split(":");
        server = bind(host[0], Integer.parseInt(host[1]));
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.createContext("/esuitepush/", TicketBackend::page);
        server.start();
    }

    /** Starts the backend where MTICKET_SERVER_HOST points; it stops when closed. */
    public static TicketBackend start() throws Exception {
        LAST.clear();
        ISSUED.clear();
        replyKey = null;
        return new TicketBackend();
    }

    /** The host setting (MTICKET_SERVER_HOST): where the backend listens, and the key both sides sign with. */
    static String host() throws IOException {
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/res/raw/haf_config"))) {
            config.load(in);
        }
        return config.getProperty("MTICKET_SERVER_HOST");
    }

    /** Issues a paid booking's ticket (id, customer code, title, description, days valid, pages) for sync and download. */
    static void issue(String... ticket) {
        ISSUED.add(ticket);
    }

    /** The last request body to the endpoint ("sync", "ticket", "log"), or null. */
    public static String last(String endpoint) {
        return LAST.get(endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().replace(SERVICE, "");
        String body = Http.body(exchange);
        String reply = null;
        int code = 200;
        if (!endpoint.matches("sync|ticket|log")) {
            Http.log(exchange, "no such service, 404");
            code = 404;
        } else if (!signed(exchange, body)) {
            Http.log(exchange, "signature does not match, 401");
            code = 401;
        } else if (endpoint.equals("log")) {
            Http.log(exchange, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("logs").size() + " log messages taken");
            reply = "{}";
        } else {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            reply = endpoint.equals("sync") ? sync(request) : tickets(request);
            Http.log(exchange, "accounts " + accounts(request) + ": " + reply.length() + " bytes");
        }
        if (reply != null) {
            LAST.put(endpoint, body);
        }
        byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        String signingKey = replyKey == null ? key : replyKey;
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json");
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        headers.set("X-Eos-Date", date.format(new Date()));
        headers.set("X-Api-Signature", hmac(hmac(new String(out, StandardCharsets.UTF_8), signingKey)
                + "|" + headers.getFirst("X-Eos-Date") + "|" + headers.getFirst("Content-Type"), signingKey));
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The ticket-app page (the online config's ESUITEPUSH), which DbTicketsPage opens by https, in the asked language. */
    private static void page(HttpExchange exchange) throws IOException {
        Path file = Documents.data("documents" + exchange.getRequestURI().getPath() + "." + Documents.lang(exchange) + ".html");
        if (file == null) {
            Documents.notFound(exchange);
            return;
        }
        Http.log(exchange, "ticket-app page");
        Http.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    /** Whether X-Api-Signature is the HMAC-SHA512 of what the app signs: body, host, port, path, headers. */
    private boolean signed(HttpExchange exchange, String body) {
        Headers headers = exchange.getRequestHeaders();
        String[] host = (headers.getFirst("Host") + ":443").split(":");
        StringBuilder data = new StringBuilder(hmac(body, key)).append('|').append(host[0]).append('|').append(host[1])
                .append('|').append(exchange.getRequestURI().getPath());
        for (String name : new String[] {"X-Eos-Date", "Content-Type", "Authorization", "X-TICKeos-Anonymous", "X-EOS-SSO",
                "User-Agent"}) {
            String value = headers.getFirst(name);
            data.append('|').append(value == null ? "" : value);
        }
        return hmac(data.toString(), key).equals(headers.getFirst("X-Api-Signature"));
    }

    /** The accounts (customer codes) that the request names in its ticket identifications. */
    private static Set<String> accounts(JsonObject request) {
        Set<String> accounts = new HashSet<>();
        JsonArray identifications = request.getAsJsonArray("ticket_identifications");
        for (int i = 0; identifications != null && i < identifications.size(); i++) {
            JsonElement code = identifications.get(i).getAsJsonObject().get("customer_code");
            if (code != null && !code.isJsonNull()) {
                accounts.add(code.getAsString());
            }
        }
        return accounts;
    }

    /** sync: the ids of all tickets of the accounts the request names. */
    private static String sync(JsonObject request) throws IOException {
        Set<String> accounts = accounts(request);
        JsonArray ids = new JsonArray();
        for (String[] ticket : ISSUED) {
            if (accounts.contains(ticket[1])) {
                ids.add(ticket[0]);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("ticket_ids", ids);
        return ascii(reply);
    }

    /**
     * ticket: the tickets asked for, by identification (id and customer code) or by bare id of an account that the
     * request names; meta and template (if asked for) as JSON strings, the way the app stores them.
     */
    private static String tickets(JsonObject request) throws IOException {
        Set<String> wanted = new HashSet<>();
        JsonArray identifications = request.getAsJsonArray("ticket_identifications");
        for (int i = 0; identifications != null && i < identifications.size(); i++) {
            JsonObject identification = identifications.get(i).getAsJsonObject();
            wanted.add(identification.get("ticket_id").getAsString() + "/" + identification.get("customer_code").getAsString());
        }
        Set<String> accounts = accounts(request);
        JsonArray ids = request.getAsJsonArray("ticket_ids");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            for (String account : accounts) {
                wanted.add(ids.get(i).getAsString() + "/" + account);
            }
        }
        boolean template = request.has("include_template") && request.get("include_template").getAsBoolean();
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        JsonObject tickets = new JsonObject();
        for (String[] ticket : ISSUED) {
            if (!wanted.contains(ticket[0] + "/" + ticket[1])) {
                continue;
            }
            long end = today + Integer.parseInt(ticket[4]) * 86400L;
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("meta_id", "M" + ticket[0]);
            meta.put("purchase_id", ticket[0]);
            meta.put("title", ticket[2]);
            meta.put("description", ticket[3]);
            meta.put("anonymous", true);
            meta.put("customer_code", ticket[1]);
            meta.put("validity_begin", today);
            meta.put("validity_end", end);
            meta.put("display_valid_end", end);
            meta.put("display_ticket_template_end", end);
            meta.put("purchase_datetime", today);
            JsonObject entry = new JsonObject();
            entry.addProperty("ticket_id", ticket[0]);
            entry.addProperty("meta", new Gson().toJson(meta));
            if (template) {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("pages", Arrays.asList(ticket[5].split("\\|")));
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("purchase_id", ticket[0]);
                page.put("content", content);
                entry.addProperty("template", new Gson().toJson(page));
            }
            tickets.add(ticket[0], entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("tickets", tickets);
        return ascii(reply);
    }

    /** The JSON with every character past ASCII as \\uXXXX, so that both sides sign the same bytes. */
    private static String ascii(JsonObject json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toString().toCharArray()) {
            out.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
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

    /** Waits while another run on this machine holds the port. */
    private static HttpsServer bind(String host, int port) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress(host, port), 0);
            } catch (BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** A certificate for localhost made by the JDK's keytool, put into the JVM's trust store; once a run. */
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
        threads.shutdownNow();
    }
}
