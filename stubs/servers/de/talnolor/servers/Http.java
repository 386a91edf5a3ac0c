package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the replacement servers share: the parameters of a request, its body, the answer, and one printed line. */
public final class Http {

    private Http() {
    }

    /** The request's body; read again, it gives the same text (the exchange keeps it). */
    public static String body(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        exchange.setStreams(new ByteArrayInputStream(body), null);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The parameters of the query and, for a form body, of the body (the app posts a URL's query as its body). */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String body = body(exchange);
        if (!body.startsWith("<") && !body.startsWith("{") && !body.startsWith("[")) {
            decode(body, params);
        }
        return params;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(text(key), text(value));
        }
    }

    /** A percent-encoded text: the app encodes as UTF-8 or as ISO-8859-1 (UrlBuilder), read as StringUtils.toText reads. */
    private static String text(String encoded) {
        byte[] bytes = URLDecoder.decode(encoded, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException latin) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json);
    }

    public static void xml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, "text/xml; charset=utf-8", xml);
    }

    /** One line on the console for a request that a stand-in takes. */
    public static void log(HttpExchange exchange, String what) {
        System.out.println("[replacement] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ": " + what);
    }
}
