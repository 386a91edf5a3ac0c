package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the app's document servers: app config, sort weights, online config and languages, plan config, CMS
 * about pages and banner, survey, news channels and feeds and the ticket-app page are files in data/documents, served as
 * they are (Pages and Traffic fill the pages that depend on the request). Plain stand-ins: map tiles (one plain tile),
 * feedback, photo reports, newsletter, logs and tracking (accept, print one line, answer as the app reads it).
 */
final class Documents {

    static final Path DATA = Paths.get("stubs/servers/data");

    /** The base map's land colour and the layers' clear tile, as 0xRRGGBBAA. */
    private static final int LAND = 0xEEEBE4FF;
    private static final int CLEAR = 0;
    private static final List<String> LAYERS = Arrays.asList("base", "traffic", "carsharing", "both");

    private Documents() {
    }

    static void register(HttpServer server) {
        for (String prefix : new String[] {"/config/", "/lang/", "/cms/", "/survey/", "/rss/"}) {
            server.createContext(prefix, Documents::file);
        }
        server.createContext("/tiles/", Documents::tile);
        server.createContext("/feedback/", Documents::feedback);
        server.createContext("/newsletter/subscribe", exchange -> {
            Http.log(exchange, "newsletter for " + Http.params(exchange).get("mail"));
            Http.json(exchange, "{\"success\":true}");
        });
        server.createContext("/log", exchange -> accept(exchange, "/log", "log entry " + (Http.body(exchange).isEmpty()
                ? exchange.getRequestURI().getRawQuery() : Http.body(exchange))));
        server.createContext("/webbug/", exchange -> accept(exchange, exchange.getRequestURI().getPath(), "tracking hit"));
        Pages.register(server);
        Traffic.register(server);
    }

    /** The file of the path under data/documents; else, for a page, the path's page in the asked language. */
    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = data("documents" + path);
        if (file == null) {
            file = data("documents" + path + "." + lang(exchange) + ".html");
        }
        if (file == null || !file.startsWith(DATA.resolve("documents"))) {
            notFound(exchange);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".html") ? "text/html" : "text/plain";
        Http.send(exchange, 200, name.endsWith(".png") ? "image/png" : type + "; charset=utf-8", Files.readAllBytes(file));
    }

    /** /tiles/<layer>/<zoom>/<x>/<y>.png: the base map's plain tile (256 px), a layer's clear one (256 px times d). */
    private static void tile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 6 || !LAYERS.contains(parts[2]) || !parts[5].endsWith(".png")) {
            notFound(exchange);
            return;
        }
        boolean base = "base".equals(parts[2]);
        int density = base ? 1 : Math.max(1, Math.min(4, Integer.parseInt(Http.params(exchange).getOrDefault("d", "1"))));
        Http.log(exchange, "plain tile");
        Http.send(exchange, 200, "image/png", png(256 * density, base ? LAND : CLEAR));
    }

    /** Route feedback and booking feedback answer success (JSON), a photo report error=0 (key=value). */
    private static void feedback(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Http.params(exchange);
        if (path.equals("/feedback/route")) {
            Http.log(exchange, "route feedback from " + params.get("fb_from") + " to " + params.get("fb_to") + ": " + params.get("fb_text"));
            Http.json(exchange, "{\"success\":true}");
        } else if (path.equals("/feedback/booking")) {
            Http.log(exchange, "booking feedback from " + params.get("mail") + ": " + params.get("message"));
            Http.json(exchange, "{\"success\":true}");
        } else if (path.startsWith("/feedback/photo/")) {
            Http.log(exchange, "photo report, " + Http.body(exchange).length() + " characters");
            Http.send(exchange, "text/plain; charset=utf-8", "error=0\n");
        } else {
            notFound(exchange);
        }
    }

    /** Takes a request to exactly the path with an empty answer. */
    private static void accept(HttpExchange exchange, String path, String what) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(path)) {
            notFound(exchange);
            return;
        }
        Http.body(exchange);
        Http.log(exchange, what);
        Http.send(exchange, 200, "text/plain", new byte[0]);
    }

    static void notFound(HttpExchange exchange) throws IOException {
        Http.log(exchange, "no such document, 404");
        Http.send(exchange, 404, "text/plain", new byte[0]);
    }

    /** The data file at the path under data/, or null if there is none (or the path leads out of data/). */
    static Path data(String path) {
        Path file = DATA.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(DATA) && Files.isRegularFile(file) ? file : null;
    }

    /** "de" or "en": the request's lang parameter, else the language the client accepts; English by default. */
    static String lang(HttpExchange exchange) throws IOException {
        String lang = Http.params(exchange).get("lang");
        if (lang == null) {
            lang = exchange.getRequestHeaders().getFirst("Accept-Language");
        }
        return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("de") ? "de" : "en";
    }

    /** A square PNG of one colour (0xRRGGBBAA). */
    static byte[] png(int size, int rgba) throws IOException {
        byte[] row = new byte[1 + 4 * size];
        for (int i = 0; i < size; i++) {
            ByteBuffer.wrap(row, 1 + 4 * i, 4).putInt(rgba);
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 6, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
