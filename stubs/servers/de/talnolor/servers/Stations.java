package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the station and place search servers: the typed-text suggestions (URL_TXTSEARCH), the location
 * search by name or position (URL_LOCATION) and the stations and places around a point (URL_POI), computed from the
 * invented network and its places (stubs/servers/data/pois.txt). Registers the boards and the trains as well.
 */
final class Stations {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Metres around a point that the POI search looks. */
    static final int RADIUS = 5000;

    /** A station or a place of interest, as the location replies name it. */
    static final class Place {
        final String name;
        final String id;
        /** ST or POI. */
        final String type;
        final String category;
        final double lat;
        final double lon;

        Place(String name, String id, String type, String category, double lat, double lon) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.category = category;
            this.lat = lat;
            this.lon = lon;
        }

        static Place of(Network.Station station) {
            return new Place(station.name, station.id(), "ST", null, station.lat, station.lon);
        }

        int x() {
            return (int) Math.round(lon * 1e6);
        }

        int y() {
            return (int) Math.round(lat * 1e6);
        }

        /** The MLc element of a location reply, with the distance in metres from the point if there is one. */
        String element(double[] from) {
            return "<MLc n=\"" + esc(name) + "\" i=\"" + esc(id) + "\" t=\"" + type + "\" x=\"" + x() + "\" y=\"" + y() + "\""
                    + (from == null ? "" : " dist=\"" + metres(from) + "\"")
                    + (category == null ? "" : " cat=\"" + category + "\"") + "/>";
        }

        int metres(double[] from) {
            return (int) Math.round(Network.km(from[0], from[1], lat, lon) * 1000);
        }
    }

    private static List<Place> pois;

    private Stations() {
    }

    static void register(HttpServer server) {
        server.createContext("/location/suggest", Stations::suggest);
        server.createContext("/xml/location", Stations::location);
        server.createContext("/xml/poi", Stations::poi);
        Boards.register(server);
        Trains.register(server);
    }

    static synchronized List<Place> pois() throws IOException {
        if (pois == null) {
            pois = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/servers/data/pois.txt"), StandardCharsets.UTF_8)) {
                if (line.startsWith("poi ")) {
                    String[] f = line.substring(4).split(";");
                    pois.add(new Place(f[2], "A=4@O=" + f[2] + "@L=" + f[0], "POI", f[1], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
                }
            }
        }
        return pois;
    }

    /** The stations (and, with pois, the places) a word of whose name starts with the text; names that start with it first. */
    static List<Place> matching(String text, boolean stations, boolean places) throws IOException {
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<Place> all = new ArrayList<>();
        for (Network.Station station : stations ? Network.get().stations : new ArrayList<Network.Station>()) {
            all.add(Place.of(station));
        }
        if (places) {
            all.addAll(pois());
        }
        List<Place> found = new ArrayList<>();
        for (Place place : all) {
            String name = place.name.toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && (name.startsWith(wanted) || name.contains(" " + wanted) || name.contains("-" + wanted))) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparing(place -> !place.name.toLowerCase(Locale.ROOT).startsWith(wanted)));
        return found;
    }

    /**
     * Suggestions for the home search's free text: the stations and places named in it (each the longest run of words
     * that names one), with a time written as HH:MM; two of them give a connection, one its departures and, with the
     * sent position, the connection from the station nearest to it.
     */
    static void suggest(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String[] words = params.getOrDefault("input", "").trim().split("\\s+");
        LocalDateTime when = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<Place> found = new ArrayList<>();
        for (int i = 0; i < words.length; ) {
            if (words[i].matches("\\d{1,2}:\\d{2}")) {
                when = when.toLocalDate().atTime(LocalTime.parse(words[i].length() == 4 ? "0" + words[i] : words[i]));
            }
            Place match = null;
            int end = i + 1;
            for (int j = i + 1; j <= words.length && words[i].length() > 1; j++) {
                List<Place> named = matching(String.join(" ", Arrays.asList(words).subList(i, j)), true, true);
                if (named.isEmpty()) {
                    break;
                }
                match = named.get(0);
                end = j;
            }
            String id = match == null ? null : match.id;
            if (match != null && found.stream().noneMatch(place -> place.id.equals(id))) {
                found.add(match);
            }
            i = end;
        }
        List<String> requests = new ArrayList<>();
        if (found.size() >= 2) {
            requests.add("{\"type\":\"CON\",\"locations\":[[0],[1]" + (found.size() > 2 ? ",[2]" : "") + "]}");
        } else if (found.size() == 1) {
            requests.add("{\"type\":\"STB\",\"locations\":[[0]]}");
            if (params.containsKey("x") && params.containsKey("y")) {
                Network.Station near = Network.get().nearest(Integer.parseInt(params.get("y")) / 1e6, Integer.parseInt(params.get("x")) / 1e6, 1).get(0);
                if (!near.id().equals(found.get(0).id)) {
                    found.add(Place.of(near));
                    requests.add("{\"type\":\"CON\",\"locations\":[[1],[0]]}");
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"common\":{\"locations\":[");
        for (int i = 0; i < found.size(); i++) {
            Place place = found.get(i);
            json.append(i == 0 ? "" : ",").append("{\"value\":").append(quote(place.name)).append(",\"id\":").append(quote(place.id))
                    .append(",\"xcoord\":").append(place.x()).append(",\"ycoord\":").append(place.y())
                    .append(",\"type\":").append("ST".equals(place.type) ? 1 : 4).append('}');
        }
        json.append("],\"datetime\":[{\"date\":\"").append(when.format(DATE)).append("\",\"time\":\"").append(when.format(CLOCK))
                .append("\",\"mode\":\"DEP\"}]},\"requests\":[").append(String.join(",", requests)).append("]}");
        Http.json(exchange, json.toString());
    }

    /**
     * The location search (XML MLcReq): the station of the sent id; else the stations, and the places unless only
     * stations are asked for, whose names hold the sent name (its "?" wildcard dropped); else, with coordinates, the
     * stations nearest to them. An empty reply when nothing is found.
     */
    static void location(HttpExchange exchange) throws IOException {
        List<Map<String, String>> asked = elements(Http.body(exchange), "MLc");
        Map<String, String> mlc = asked.isEmpty() ? new LinkedHashMap<>() : asked.get(0);
        String name = mlc.getOrDefault("n", "").replace("?", "").replace("!", "").replace("*", "").trim();
        String type = mlc.getOrDefault("t", "ALLTYPE");
        String id = mlc.containsKey("i") ? mlc.get("i") : mlc.get("r");
        List<Place> found = new ArrayList<>();
        Network.Station station = id != null && id.contains("L=") && !id.startsWith("A=4") ? Network.get().find(id) : null;
        if (station != null) {
            found.add(Place.of(station));
        } else if (!name.isEmpty()) {
            found.addAll(matching(name, !"POI".equals(type) && !"ADR".equals(type), "POI".equals(type) || "ALLTYPE".equals(type)));
        }
        double[] from = null;
        int x = number(mlc.get("x"));
        int y = number(mlc.get("y"));
        if (found.isEmpty() && x != 0 && y != 0) {
            from = new double[] {y / 1e6, x / 1e6};
            for (Network.Station near : Network.get().nearest(from[0], from[1], 5)) {
                found.add(Place.of(near));
            }
        }
        StringBuilder xml = new StringBuilder("<ResC>");
        for (Place place : found) {
            xml.append(place.element(from));
        }
        Http.xml(exchange, xml.append("</ResC>").toString());
    }

    /**
     * The stations (loc 2) and places (loc 4, of the sent types) within 5 km of the sent point, or inside the sent
     * rectangle (its middle the point), nearest first, at most the sent number, each with its distance.
     */
    static void poi(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        int loc = number(params.get("loc"));
        boolean rect = params.containsKey("minx");
        double[] from = rect
                ? new double[] {(number(params.get("miny")) + number(params.get("maxy"))) / 2e6,
                    (number(params.get("minx")) + number(params.get("maxx"))) / 2e6}
                : new double[] {number(params.get("y")) / 1e6, number(params.get("x")) / 1e6};
        List<Place> found = new ArrayList<>();
        if ((loc & 2) != 0) {
            for (Network.Station station : Network.get().stations) {
                found.add(Place.of(station));
            }
        }
        List<String> types = new ArrayList<>();
        for (String type : params.getOrDefault("type", "").split("\\|")) {
            if (!type.isEmpty()) {
                types.add(type);
            }
        }
        for (Place place : (loc & 4) != 0 ? pois() : new ArrayList<Place>()) {
            if (types.isEmpty() || types.contains(place.category)) {
                found.add(place);
            }
        }
        if (!rect) {
            found.removeIf(place -> place.metres(from) > RADIUS);
        } else {
            found.removeIf(place -> place.x() < number(params.get("minx")) || place.x() > number(params.get("maxx"))
                    || place.y() < number(params.get("miny")) || place.y() > number(params.get("maxy")));
        }
        found.sort(Comparator.comparingInt(place -> place.metres(from)));
        StringBuilder xml = new StringBuilder("<ResC>");
        for (Place place : found.subList(0, Math.min(found.size(), params.containsKey("max") ? number(params.get("max")) : 30))) {
            xml.append(place.element(from));
        }
        Http.xml(exchange, xml.append("</ResC>").toString());
    }

    /** The day and time of a request (dd.MM.yyyy or yyyyMMdd, HH:MM); now where one is missing. */
    static LocalDateTime when(String date, String time) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        LocalDate day = now.toLocalDate();
        if (date != null && date.matches("\\d{8}")) {
            day = LocalDate.parse(date, DAY);
        } else if (date != null && date.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}")) {
            String[] parts = date.split("\\.");
            int year = Integer.parseInt(parts[2]);
            day = LocalDate.of(year < 100 ? year + 2000 : year, Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
        }
        LocalTime clock = now.toLocalTime();
        if (time != null && time.matches("\\d{1,2}:\\d{2}")) {
            String[] parts = time.split(":");
            clock = LocalTime.of(Integer.parseInt(parts[0]) % 24, Integer.parseInt(parts[1]));
        }
        return day.atTime(clock);
    }

    /** The attributes of each element with the tag in the XML text. */
    static List<Map<String, String>> elements(String xml, String tag) {
        List<Map<String, String>> found = new ArrayList<>();
        Matcher element = Pattern.compile("<" + tag + "(\\s[^>]*)?>").matcher(xml);
        while (element.find()) {
            Map<String, String> attributes = new LinkedHashMap<>();
            Matcher attribute = Pattern.compile("([\\w:]+)\\s*=\\s*(['\"])(.*?)\\2").matcher(element.group(1) == null ? "" : element.group(1));
            while (attribute.find()) {
                attributes.put(attribute.group(1), attribute.group(3).replace("&quot;", "\"").replace("&apos;", "'")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
            found.add(attributes);
        }
        return found;
    }

    static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text for an XML attribute value. */
    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON string. */
    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
