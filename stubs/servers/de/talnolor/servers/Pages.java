package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the web pages the app hands on: the share page (SHARING_URI), the ticket shop page (URL_TICKET) with
 * the first trip and its fare from the invented network, and the platform plans of LAGEPLAN_CONFIG_URL's mapping
 * (the way from one platform to another, and the plan's image). Pages are the templates in data/pages, filled from
 * the request.
 */
final class Pages {

    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private Pages() {
    }

    static void register(HttpServer server) {
        server.createContext("/share", Pages::share);
        server.createContext("/shop/ticket", Pages::shop);
        server.createContext("/plans/", Pages::plan);
    }

    /** A place (tpl=location: Z…) or a journey (tpl=route: S… to Z…), with the app's link that plans it. */
    private static void share(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Map<String, String> values = new HashMap<>();
        values.put("from", place(params, "S"));
        values.put("to", place(params, "Z"));
        values.put("place", values.get("to"));
        String query = exchange.getRequestURI().getRawQuery();
        values.put("link", "travelapp://query?" + (query == null ? "" : query.replaceAll("(^|&)(app|tpl)=[^&]*", "")
                .replaceFirst("^&", "")));
        String template = "route".equals(params.get("tpl")) ? "share-route" : "share-location";
        Http.send(exchange, "text/html; charset=utf-8", fill(template, Documents.lang(exchange), values));
    }

    /** The name of the share's start (S) or destination (Z), else its coordinates in degrees. */
    private static String place(Map<String, String> params, String prefix) {
        String name = params.getOrDefault(prefix + "NAME", params.get(prefix));
        if (name != null || params.get(prefix + "X") == null) {
            return name == null ? "–" : name;
        }
        return String.format("%.5f, %.5f", Integer.parseInt(params.get(prefix + "Y")) / 1e6, Integer.parseInt(params.get(prefix + "X")) / 1e6);
    }

    /**
     * The ticket for the first trip from the time on: the network's fare per km for each traveller (rtype.N), half
     * for a child (K), half again for 1st class, less 25 % for reductions 1 and 2 and 50 % for 3 and 4.
     */
    private static void shop(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Network network = Network.get();
        Network.Station from = network.find(params.get("from"));
        Network.Station to = network.find(params.get("to"));
        if (from == null || to == null) {
            Documents.notFound(exchange);
            return;
        }
        LocalDateTime time;
        try {
            time = LocalDateTime.parse(params.get("time"), COMPACT);
        } catch (DateTimeParseException | NullPointerException e) {
            time = LocalDateTime.now();
        }
        List<List<Network.Leg>> trips = network.trips(from, to, time, false, 1);
        boolean first = "1".equals(params.get("class"));
        Map<String, String> values = new HashMap<>();
        values.put("from", from.name);
        values.put("to", to.name);
        values.put("class", first ? "1" : "2");
        values.put("departure", "–");
        values.put("arrival", "–");
        values.put("changes", "–");
        values.put("price", "–");
        int travellers = 0;
        for (int n = 1; params.containsKey("rtype." + n); n++) {
            travellers++;
        }
        values.put("travellers", String.valueOf(Math.max(1, travellers)));
        if (!trips.isEmpty()) {
            List<Network.Leg> trip = trips.get(0);
            values.put("departure", trip.get(0).departure().format(SHOWN));
            values.put("arrival", trip.get(trip.size() - 1).arrival().format(SHOWN));
            values.put("changes", String.valueOf(trip.size() - 1));
            int fare = network.price(trip) * (first ? 3 : 2) / 2;
            int cents = travellers == 0 ? fare : 0;
            for (int n = 1; n <= travellers; n++) {
                int price = "K".equals(params.get("rtype." + n)) ? fare / 2 : fare;
                String reduction = params.getOrDefault("reduction." + n, "0");
                cents += reduction.matches("[12]") ? price * 3 / 4 : reduction.matches("[34]") ? price / 2 : price;
            }
            values.put("price", String.format("%d.%02d", cents / 100, cents % 100));
        }
        Http.log(exchange, "ticket shop page " + from.name + " - " + to.name);
        Http.send(exchange, "text/html; charset=utf-8", fill("shop", Documents.lang(exchange), values));
    }

    /**
     * /plans/<plan>.png, the plan's image; /plans/<plan>/d/<station>[_Gleis<platform>]_<station>[_Gleis<platform>],
     * the way on the plan, shown by the app inside its own page. Only the plans of config/plans.json's mapping.
     */
    private static void plan(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Matcher planned = Pattern.compile("\"(\\d+)\"\\s*:\\s*\"" + Pattern.quote(path.replaceFirst("^/plans/([\\w-]+).*", "$1")) + "\"")
                .matcher(new String(Files.readAllBytes(Documents.data("documents/config/plans.json")), StandardCharsets.UTF_8));
        if (!planned.find()) {
            Documents.notFound(exchange);
            return;
        }
        if (path.matches("/plans/[\\w-]+\\.png")) {
            Http.send(exchange, 200, "image/png", image(Network.get().station(Integer.parseInt(planned.group(1)))));
            return;
        }
        Matcher way = Pattern.compile("/plans/([\\w-]+)/d/(\\d+)(?:_Gleis([A-Za-z0-9]+))?_(\\d+)(?:_Gleis([A-Za-z0-9]+))?")
                .matcher(path);
        if (!way.matches()) {
            Documents.notFound(exchange);
            return;
        }
        Network network = Network.get();
        Map<String, String> values = new HashMap<>();
        values.put("image", "http://localhost:8080/plans/" + way.group(1) + ".png");
        values.put("plan", way.group(1));
        values.put("from", network.find(way.group(2)) == null ? way.group(2) : network.find(way.group(2)).name);
        values.put("fromPlatform", way.group(3) == null ? "–" : way.group(3));
        values.put("to", network.find(way.group(4)) == null ? way.group(4) : network.find(way.group(4)).name);
        values.put("toPlatform", way.group(5) == null ? "–" : way.group(5));
        Http.send(exchange, "text/html; charset=utf-8", fill("plan", Documents.lang(exchange), values));
    }

    /** The plan of a station, 256 pixels square: its name, and a track for each of its platforms with the lines that stop there. */
    private static byte[] image(Network.Station station) throws IOException {
        Map<String, Set<String>> platforms = new TreeMap<>();
        for (Network.Run run : Network.get().runs) {
            if (run.platform() != null && run.stations().contains(station)) {
                platforms.computeIfAbsent(run.platform(), platform -> new TreeSet<>()).add(run.line.name);
            }
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xDDE3EA));
        graphics.fillRect(0, 0, 256, 256);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        graphics.drawString(station.name, 12, 28);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        int y = 48;
        for (Map.Entry<String, Set<String>> platform : platforms.entrySet()) {
            graphics.setColor(Color.GRAY);
            graphics.fillRect(12, y, 232, 24);
            graphics.setColor(Color.WHITE);
            graphics.drawString("Platform " + platform.getKey() + ": " + String.join(", ", platform.getValue()), 20, y + 16);
            y += 36;
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The template data/pages/<name>.<lang>.html with each {key} replaced by its value, HTML-escaped. */
    static String fill(String name, String lang, Map<String, String> values) throws IOException {
        Path file = Documents.data("pages/" + name + "." + lang + ".html");
        String page = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> value : values.entrySet()) {
            page = page.replace("{" + value.getKey() + "}", value.getValue().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;"));
        }
        return page;
    }
}
