/*
 * Runs a real HTTP server on localhost port 8080 that tests fill with canned replies per path and
 * then inspect. The constructor binds, waiting while the port is taken, and registers one handler
 * for every path. That handler records each request in requests before it looks up the reply set
 * through reply(...). Tests set replies before the app calls, read requests or last afterwards,
 * and close the server so the next test can bind the port.
 */
package de.talnolor.test;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The servers of res/raw/haf_config (http://localhost:8080/...) for tests: each path answers with the reply a
 * test gives it, and every request is recorded.
 */
public class LocalServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static class Request {
        public String method;
        public String uri;
        public Map<String, List<String>> headers;
        public String body;
    }

    /**
     * Thread-safe collections: the server's threads add requests and read replies while the test
     * thread sets replies and reads requests.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = bind();
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            // The body is read fully before answering, so a recorded request always carries its
            // whole body.
            request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(request);
            String path = exchange.getRequestURI().getPath();
            byte[] reply = replies.get(path);
            // A path with no reply answers 404; otherwise it answers the code stored with its
            // reply.
            int code = reply == null ? 404 : codes.getOrDefault(path, 200);
            byte[] out = reply == null ? new byte[0] : reply;
            // Length -1 tells HttpServer there is no body, so an empty or missing reply sends
            // headers only.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** Waits while another test run on this machine holds the port. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            } catch (BindException e) {
                // Up to 601 tries with 200 ms between them, about two minutes, before the
                // BindException is passed on; an interrupt passes it on at once.
                if (attempt == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Answers requests for path (without query) with the reply. */
    public LocalServer reply(String path, String reply) {
        return reply(path, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer reply(String path, int code, byte[] reply) {
        replies.put(path, reply);
        codes.put(path, code);
        return this;
    }

    /** The last request whose URI starts with the prefix, or null. */
    public Request last(String prefix) {
        // Walks back from the newest request; the prefix is matched against the whole URI, query
        // included.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).uri.startsWith(prefix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("/" + name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        // Stops at once without waiting for open exchanges, which frees the port for the next
        // server.
        server.stop(0);
    }
}
