package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the classic timetable server (URL_TALNOLOR: connections as a binary timetable, read by ResourceFile
 * and ServiceDaysCalculator) and the relation timetable server (URL_P2W: where a relation's timetable is, and the
 * timetable over its valid days), computed from the invented network; and for the price server (URL_PRICE: the page
 * with a classic connection's fare).
 */
final class Classic {

    /** Connections in one reply. */
    private static final int COUNT = 5;
    /** Days a relation timetable is valid, from today. */
    private static final int VALID_DAYS = 7;
    private static final LocalDate DAY_ZERO = LocalDate.of(1979, 12, 31);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private Classic() {
    }

    static void register(HttpServer server) {
        server.createContext("/talnolor/query", Classic::query);
        server.createContext("/p2w/query", Classic::relation);
        server.createContext("/p2w/channel/", Classic::channel);
        server.createContext("/p2w/plan/", Classic::plan);
        server.createContext("/price/query", Classic::price);
    }

    /**
     * The next connections from S to Z at the date and time (timesel arrive: the last ones arriving by it); or, for
     * a page of a former reply (seqname), the ones after it (scroll 1) or before it (scroll 2).
     */
    private static void query(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Network network = Network.get();
        List<List<Network.Leg>> trips;
        Network.Station from;
        Network.Station to;
        if (params.containsKey("seqname")) {
            // from-to-first departure-last departure of the page
            String[] page = params.get("seqname").split("-");
            from = network.find(page[0]);
            to = network.find(page[1]);
            if ("1".equals(params.get("scroll"))) {
                trips = network.trips(from, to, LocalDateTime.parse(page[3], MINUTE).plusMinutes(1), false, COUNT);
            } else {
                LocalDateTime first = LocalDateTime.parse(page[2], MINUTE);
                trips = new ArrayList<>();
                for (List<Network.Leg> trip : network.trips(from, to, first.minusHours(6), false, 100)) {
                    if (trip.get(0).departure().isBefore(first)) {
                        trips.add(trip);
                    }
                }
                trips = trips.subList(Math.max(0, trips.size() - COUNT), trips.size());
            }
        } else {
            from = network.find(params.get("S"));
            to = network.find(params.get("Z"));
            if (from == null || to == null) {
                // the app retries once with the stations searched by name
                Http.send(exchange, 200, "application/octet-stream", new Timetable(100, 8, LocalDate.now(), LocalDate.now()).bytes());
                return;
            }
            LocalDateTime time = LocalDate.parse(params.get("date"), DATE).atTime(LocalTime.parse(params.get("time")));
            trips = network.trips(from, to, time, "arrive".equals(params.get("timesel")), COUNT);
        }
        LocalDate first = trips.isEmpty() ? LocalDate.now() : trips.get(0).get(0).day;
        LocalDate last = trips.isEmpty() ? first : trips.get(trips.size() - 1).get(0).departure().toLocalDate();
        Timetable reply = new Timetable(30, 0, first, last);
        if (!trips.isEmpty()) {
            reply.page = from.number + "-" + to.number + "-" + trips.get(0).get(0).departure().format(MINUTE) + "-"
                    + trips.get(trips.size() - 1).get(0).departure().format(MINUTE);
        }
        reply.trips.addAll(trips);
        Http.send(exchange, 200, "application/octet-stream", reply.bytes());
    }

    /** Where the timetable of the relation S to Z will be, and until when it is valid (key/value text). */
    private static void relation(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Network.Station from = Network.get().find(params.get("S"));
        Network.Station to = Network.get().find(params.get("Z"));
        if (from == null || to == null) {
            Http.send(exchange, "text/plain", "error=5\n");
            return;
        }
        Http.send(exchange, "text/plain", "time=" + LocalDate.now().plusDays(VALID_DAYS - 1)
                + "\nurl=http://localhost:8080/p2w/channel/" + from.number + "-" + to.number + "\n");
    }

    /** The relation's timetable is ready: its address. */
    private static void channel(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/p2w/channel/".length());
        Http.send(exchange, "text/plain", "error=0\nurl=http://localhost:8080/p2w/plan/" + id + "\n");
    }

    /** The relation's timetable: every connection of its valid days, from today on. */
    private static void plan(HttpExchange exchange) throws IOException {
        String[] id = exchange.getRequestURI().getPath().substring("/p2w/plan/".length()).split("-");
        Network network = Network.get();
        LocalDate today = LocalDate.now();
        Timetable plan = new Timetable(30, 0, today, today.plusDays(VALID_DAYS - 1));
        for (int day = 0; day < VALID_DAYS; day++) {
            for (List<Network.Leg> trip : network.trips(network.find(id[0]), network.find(id[1]), today.plusDays(day).atStartOfDay(), false, 40)) {
                if (trip.get(0).departure().toLocalDate().equals(today.plusDays(day))) {
                    plan.trips.add(trip);
                }
            }
        }
        Http.send(exchange, 200, "application/octet-stream", plan.bytes());
    }

    /**
     * The fare of a connection of a timetable reply, as a page: its checksum names its trains, each "from.line.to"
     * (ResourceConnection.getRouteKey), priced by the network's fare per km.
     */
    private static void price(HttpExchange exchange) throws IOException {
        Network network = Network.get();
        List<Network.Leg> legs = new ArrayList<>();
        List<String> trains = new ArrayList<>();
        Matcher train = Pattern.compile("(\\d+)\\.([^.]+)\\.(\\d+)").matcher(Http.params(exchange).getOrDefault("checksum", ""));
        while (train.find()) {
            for (Network.Run run : network.runs) {
                int from = run.stations().indexOf(network.find(train.group(1)));
                int to = run.stations().indexOf(network.find(train.group(3)));
                if (run.name().equals(train.group(2)) && from >= 0 && from < to) {
                    legs.add(new Network.Leg(run, LocalDate.now(), from, to));
                    trains.add(run.name());
                    break;
                }
            }
        }
        if (legs.isEmpty()) {
            Documents.notFound(exchange);
            return;
        }
        double km = 0;
        for (Network.Leg leg : legs) {
            km += leg.km();
        }
        int cents = network.price(legs);
        Map<String, String> values = new HashMap<>();
        values.put("from", legs.get(0).origin().name);
        values.put("to", legs.get(legs.size() - 1).destination().name);
        values.put("trains", String.join(", ", trains));
        values.put("km", String.format(Locale.ROOT, "%.1f", km));
        values.put("fare", String.valueOf(network.fare));
        values.put("price", String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100));
        Http.send(exchange, "text/html; charset=utf-8", Pages.fill("price", Documents.lang(exchange), values));
    }

    /** Day number as the app counts (the first day of 1980 is 1). */
    static int dosDay(LocalDate date) {
        return (int) ChronoUnit.DAYS.between(DAY_ZERO, date);
    }

    /** A timetable reply in the layout of ResourceFile and ServiceDaysCalculator. */
    static final class Timetable {
        final int errorClass;
        final int errorCode;
        final LocalDate firstDay;
        final LocalDate lastDay;
        final List<List<Network.Leg>> trips = new ArrayList<>();
        /** The name of the page, to ask for the next one. */
        String page;
        private final Map<String, Integer> strings = new LinkedHashMap<>();
        private int stringLength;

        Timetable(int errorClass, int errorCode, LocalDate firstDay, LocalDate lastDay) {
            this.errorClass = errorClass;
            this.errorCode = errorCode;
            this.firstDay = firstDay;
            this.lastDay = lastDay;
            string("---");
        }

        private int string(String text) {
            String value = text == null ? "---" : text;
            if (!strings.containsKey(value)) {
                strings.put(value, stringLength);
                stringLength += value.getBytes(StandardCharsets.ISO_8859_1).length + 1;
            }
            return strings.get(value);
        }

        /**
         * Version 6; the valid days at 40 and 42, the day it was made at 44; the header block at 80 with the
         * connections' offset (+4), error class (+24) and code (+40), attribute pairs (+36: SOT.CalcTime), the page's
         * name (+50) and number (+52); the connections; the string table (its offset at 36).
         */
        byte[] bytes() {
            ByteBuffer b = ByteBuffer.allocate(4096 + trips.size() * 512).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort(0, (short) 6).putShort(40, (short) dosDay(firstDay)).putShort(42, (short) dosDay(lastDay))
                    .putShort(44, (short) dosDay(LocalDate.now()));
            b.putInt(70, 80).putInt(80, 56).putInt(80 + 4, 148).putShort(80 + 24, (short) errorClass)
                    .putShort(80 + 30, (short) -1).putInt(80 + 36, 140).putShort(80 + 40, (short) errorCode)
                    .putShort(80 + 42, (short) -1).putShort(80 + 50, (short) string(page)).putShort(80 + 52, (short) 1)
                    .putShort(80 + 54, (short) string(null));
            b.putShort(140, (short) string("SOT.CalcTime"))
                    .putShort(142, (short) string(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString()));
            // pair 1 stays "---"/"---", the end of the pairs
            b.position(148);
            b.putShort((short) trips.size());
            for (List<Network.Leg> trip : trips) {
                LocalDate day = trip.get(0).day;
                b.putShort((short) dosDay(day)).putShort((short) (trip.size() - 1)).putShort((short) (2 * trip.size() - 1));
                for (int i = 0; i < trip.size(); i++) {
                    Network.Leg leg = trip.get(i);
                    if (i > 0) {
                        // a change: the walk from the platform of arrival to the next one's
                        Network.Leg before = trip.get(i - 1);
                        section(b, 1, day, before.arrival(), before.arrival().plusMinutes(Network.CHANGE_MINUTES), before.destination(),
                                leg.origin(), before.run.platform(), leg.run.platform(), null, null);
                    }
                    section(b, 2, day, leg.departure(), leg.arrival(), leg.origin(), leg.destination(), leg.run.platform(),
                            leg.run.platform(), leg.run.name(), leg.run.direction());
                }
            }
            int table = b.position();
            b.putInt(36, table);
            for (String text : strings.keySet()) {
                b.put(text.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
            }
            return Arrays.copyOf(b.array(), b.position());
        }

        private void section(ByteBuffer b, int type, LocalDate day, LocalDateTime departure, LocalDateTime arrival,
                             Network.Station from, Network.Station to, String fromPlatform, String toPlatform, String line, String direction) {
            b.putShort((short) type).putShort((short) hhmm(day, departure)).putShort((short) hhmm(day, arrival))
                    .putShort((short) string(from.name)).putShort((short) string(to.name)).putInt(from.number).putInt(to.number)
                    .putShort((short) string(fromPlatform)).putShort((short) string(toPlatform)).putShort((short) string(line))
                    .putShort((short) string(direction)).putInt(from.x()).putInt(from.y()).putInt(to.x()).putInt(to.y());
        }

        /** hhmm from the day's start, 2400 and more on the next days. */
        private static int hhmm(LocalDate day, LocalDateTime time) {
            long minutes = ChronoUnit.MINUTES.between(day.atStartOfDay(), time);
            return (int) (minutes / 60 * 100 + minutes % 60);
        }
    }
}
