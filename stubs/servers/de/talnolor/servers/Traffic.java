package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the live map's traffic server: the traffic POIs inside the asked box (TRAFFIC_LAYER_JSON) and the
 * page of one event (TRAFFIC_LAYER_WEBVIEW), from the events in data/traffic.txt. The timestamp, which the app puts
 * into the traffic tiles' URLs, moves on every five minutes.
 */
final class Traffic {

    /** One event: id, POI class, position in micro degrees, name and text in English and German. */
    private static final class Event {
        final String[] fields;
        final int x;
        final int y;

        Event(String[] fields) {
            this.fields = fields;
            y = (int) Math.round(Double.parseDouble(fields[2]) * 1e6);
            x = (int) Math.round(Double.parseDouble(fields[3]) * 1e6);
        }

        String name(String lang) {
            return fields["de".equals(lang) ? 5 : 4];
        }

        String text(String lang) {
            return fields["de".equals(lang) ? 7 : 6];
        }
    }

    private Traffic() {
    }

    static void register(HttpServer server) {
        server.createContext("/traffic/pois", Traffic::pois);
        server.createContext("/traffic/info", Traffic::info);
    }

    /** {timestamp, pois[]{id, x, y, name, poiclass}} of the events with minx <= x <= maxx and miny <= y <= maxy. */
    private static void pois(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String lang = Documents.lang(exchange);
        StringBuilder pois = new StringBuilder();
        for (Event event : events()) {
            if (event.x >= number(params, "minx") && event.x <= number(params, "maxx")
                    && event.y >= number(params, "miny") && event.y <= number(params, "maxy")) {
                pois.append(pois.length() == 0 ? "" : ",").append("{\"id\":\"").append(event.fields[0]).append("\",\"x\":")
                        .append(event.x).append(",\"y\":").append(event.y).append(",\"name\":\"")
                        .append(event.name(lang).replace("\"", "\\\"")).append("\",\"poiclass\":\"").append(event.fields[1]).append("\"}");
            }
        }
        Http.json(exchange, "{\"timestamp\":\"" + stamp() + "\",\"pois\":[" + pois + "]}");
    }

    /** The event's page, in the language the client accepts. */
    private static void info(HttpExchange exchange) throws IOException {
        String id = Http.params(exchange).get("id");
        for (Event event : events()) {
            if (event.fields[0].equals(id)) {
                String lang = Documents.lang(exchange);
                Map<String, String> values = new HashMap<>();
                values.put("name", event.name(lang));
                values.put("text", event.text(lang));
                values.put("time", DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
                        .format(Instant.ofEpochSecond(stamp())));
                Http.send(exchange, "text/html; charset=utf-8", Pages.fill("traffic", lang, values));
                return;
            }
        }
        Documents.notFound(exchange);
    }

    private static long number(Map<String, String> params, String key) {
        try {
            return Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return key.startsWith("min") ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    /** The last full five minutes, in seconds since 1970. */
    private static long stamp() {
        return Instant.now().getEpochSecond() / 300 * 300;
    }

    private static List<Event> events() throws IOException {
        List<Event> events = new ArrayList<>();
        for (String line : Files.readAllLines(Documents.DATA.resolve("traffic.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("event ")) {
                events.add(new Event(line.substring(6).split(";")));
            }
        }
        return events;
    }
}
