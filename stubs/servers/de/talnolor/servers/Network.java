package de.talnolor.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The invented network that the replacement servers answer from (stubs/servers/data/network.txt): stations, lines
 * running every day at fixed intervals, and a fare per km; station boards and the trips between two stations.
 */
public final class Network {

    /** Minutes to change between two runs; none at the start. */
    static final int CHANGE_MINUTES = 2;

    public static final class Station {
        public final int number;
        public final String name;
        public final double lat;
        public final double lon;

        Station(int number, String name, double lat, double lon) {
            this.number = number;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }

        /** The id in the form the app sends: A=1@O=name@L=number. */
        public String id() {
            return "A=1@O=" + name + "@L=" + number;
        }

        /** Coordinates in micro degrees, as the app reads them. */
        public int x() {
            return (int) Math.round(lon * 1e6);
        }

        public int y() {
            return (int) Math.round(lat * 1e6);
        }
    }

    public static final class Line {
        public final String name;
        public final String category;
        public final String product;
        final int firstNumber;
        final int first;
        final int last;
        final int every;
        final List<Station> stops = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();

        Line(String[] fields) {
            name = fields[0];
            category = fields[1];
            product = fields[2];
            firstNumber = Integer.parseInt(fields[3]);
            first = LocalTime.parse(fields[4]).toSecondOfDay() / 60;
            last = LocalTime.parse(fields[5]).toSecondOfDay() / 60;
            every = Integer.parseInt(fields[6]);
        }
    }

    /** One run of a line on any day: its stations in running order and its times, in minutes after midnight. */
    public static final class Run {
        public final Line line;
        public final boolean forward;
        public final int number;
        final int start;

        Run(Line line, boolean forward, int index) {
            this.line = line;
            this.forward = forward;
            this.number = line.firstNumber + 2 * index + (forward ? 0 : 1);
            this.start = line.first + index * line.every;
        }

        public List<Station> stations() {
            List<Station> stations = new ArrayList<>(line.stops);
            if (!forward) {
                java.util.Collections.reverse(stations);
            }
            return stations;
        }

        public int time(int stop) {
            int n = line.stops.size();
            return start + (forward ? line.minutes.get(stop) : line.minutes.get(n - 1) - line.minutes.get(n - 1 - stop));
        }

        /** "ICE 600", "RE 4102"; a bus by its line, "Bus 42". */
        public String name() {
            return "BUS".equals(line.product) ? line.name : line.category + " " + number;
        }

        /** The run's last station. */
        public String direction() {
            List<Station> stations = stations();
            return stations.get(stations.size() - 1).name;
        }

        /** Platform 1 one way, 2 the other; buses have none. */
        public String platform() {
            return "BUS".equals(line.product) ? null : forward ? "1" : "2";
        }
    }

    /** A run on a day from one of its stops to a later one (indexes into Run.stations()). */
    public static final class Leg {
        public final Run run;
        public final LocalDate day;
        public final int from;
        public final int to;

        Leg(Run run, LocalDate day, int from, int to) {
            this.run = run;
            this.day = day;
            this.from = from;
            this.to = to;
        }

        public LocalDateTime at(int stop) {
            return day.atStartOfDay().plusMinutes(run.time(stop));
        }

        public LocalDateTime departure() {
            return at(from);
        }

        public LocalDateTime arrival() {
            return at(to);
        }

        public Station origin() {
            return run.stations().get(from);
        }

        public Station destination() {
            return run.stations().get(to);
        }

        /** The stations from the first to the last, both included. */
        public List<Station> stops() {
            return run.stations().subList(from, to + 1);
        }

        public double km() {
            double km = 0;
            List<Station> stops = stops();
            for (int i = 1; i < stops.size(); i++) {
                km += Network.km(stops.get(i - 1), stops.get(i));
            }
            return km;
        }
    }

    private static Network network;

    public final List<Station> stations = new ArrayList<>();
    public final List<Run> runs = new ArrayList<>();
    /** Cents per km. */
    public int fare;

    public static synchronized Network get() {
        if (network == null) {
            try {
                network = new Network(Files.readAllLines(Paths.get("stubs/servers/data/network.txt"), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return network;
    }

    private Network(List<String> lines) {
        for (String text : lines) {
            int space = text.indexOf(' ');
            if (text.startsWith("#") || space < 0) {
                continue;
            }
            String[] fields = text.substring(space + 1).split(";");
            switch (text.substring(0, space)) {
                case "station":
                    stations.add(new Station(Integer.parseInt(fields[0]), fields[1], Double.parseDouble(fields[2]), Double.parseDouble(fields[3])));
                    break;
                case "line":
                    Line line = new Line(fields);
                    for (String stop : fields[7].split(",")) {
                        String[] parts = stop.split(":");
                        line.stops.add(station(Integer.parseInt(parts[0])));
                        line.minutes.add(Integer.parseInt(parts[1]));
                    }
                    for (int index = 0; line.first + index * line.every <= line.last; index++) {
                        runs.add(new Run(line, true, index));
                        runs.add(new Run(line, false, index));
                    }
                    break;
                case "fare":
                    fare = Integer.parseInt(fields[0]);
                    break;
                default:
                    break;
            }
        }
    }

    public Station station(int number) {
        for (Station station : stations) {
            if (station.number == number) {
                return station;
            }
        }
        return null;
    }

    /** The station of an id as the app sends it (…@L=number…, or the number alone), else of its name; null if none. */
    public Station find(String text) {
        if (text == null) {
            return null;
        }
        int at = text.indexOf("L=");
        String number = at < 0 ? text.trim() : text.substring(at + 2).split("@")[0];
        try {
            Station station = station(Integer.parseInt(number));
            if (station != null) {
                return station;
            }
        } catch (NumberFormatException notANumber) {
            // a name
        }
        int name = text.indexOf("O=");
        String wanted = name < 0 ? text.trim() : text.substring(name + 2).split("@")[0];
        for (Station station : stations) {
            if (station.name.equalsIgnoreCase(wanted)) {
                return station;
            }
        }
        return null;
    }

    /** The stations nearest to the point, nearest first, at most max. */
    public List<Station> nearest(double lat, double lon, int max) {
        List<Station> sorted = new ArrayList<>(stations);
        sorted.sort(Comparator.comparingDouble(station -> km(lat, lon, station.lat, station.lon)));
        return sorted.subList(0, Math.min(max, sorted.size()));
    }

    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    public static double km(Station a, Station b) {
        return km(a.lat, a.lon, b.lat, b.lon);
    }

    /** The price of the legs in cents, from the fare per km. */
    public int price(List<Leg> legs) {
        double km = 0;
        for (Leg leg : legs) {
            km += leg.km();
        }
        return (int) Math.round(km * fare);
    }

    public Run run(int number) {
        for (Run run : runs) {
            if (run.number == number) {
                return run;
            }
        }
        return null;
    }

    /**
     * The next runs that leave the station from the time on (departures: each to its last stop), or that arrive there
     * (arrivals: each from its first stop), in the order of their time at the station; today's and tomorrow's.
     */
    public List<Leg> board(Station station, LocalDateTime from, boolean departures, int count) {
        List<Leg> legs = new ArrayList<>();
        for (int day = 0; day < 2; day++) {
            for (Run run : runs) {
                List<Station> stations = run.stations();
                int stop = stations.indexOf(station);
                if (stop < 0 || stop == (departures ? stations.size() - 1 : 0)) {
                    continue;
                }
                Leg leg = departures ? new Leg(run, from.toLocalDate().plusDays(day), stop, stations.size() - 1)
                        : new Leg(run, from.toLocalDate().plusDays(day), 0, stop);
                if (!leg.at(stop).isBefore(from)) {
                    legs.add(leg);
                }
            }
        }
        legs.sort(Comparator.comparing(leg -> leg.at(departures ? leg.from : leg.to)));
        return legs.subList(0, Math.min(count, legs.size()));
    }

    /**
     * The next count trips from one station to another that leave from the time on, each the earliest arrival for
     * its departure and none that a later departure arrives as early as; or, with arrive, the last count trips that
     * arrive by the time. Empty if there is none.
     */
    public List<List<Leg>> trips(Station from, Station to, LocalDateTime time, boolean arrive, int count) {
        return trips(from, to, time, arrive, count, null);
    }

    /** The trips as above on the lines of the products only (Line.product: TRAIN, REGIONAL, BUS); null for all. */
    public List<List<Leg>> trips(Station from, Station to, LocalDateTime time, boolean arrive, int count, Set<String> products) {
        return trips(from, null, to, time, arrive, count, products);
    }

    /** The trips as above through the via station (null: any way), each the earliest there and the earliest on from it. */
    public List<List<Leg>> trips(Station from, Station via, Station to, LocalDateTime time, boolean arrive, int count, Set<String> products) {
        List<List<Leg>> trips = new ArrayList<>();
        LocalDateTime after = arrive ? time.minusHours(6) : time;
        // one trip more than wanted: a later departure that arrives as early takes the last one's place
        while (trips.size() <= (arrive ? 100 : count) && from != to) {
            List<Leg> trip = via == null ? earliest(from, to, after, products) : earliest(from, via, to, after, products);
            if (trip == null || arrive && trip.get(trip.size() - 1).arrival().isAfter(time)) {
                break;
            }
            if (trips.isEmpty() || !trip.get(trip.size() - 1).arrival().equals(trips.get(trips.size() - 1).get(trips.get(trips.size() - 1).size() - 1).arrival())) {
                trips.add(trip);
            } else {
                trips.set(trips.size() - 1, trip);
            }
            after = trip.get(0).departure().plusMinutes(1);
        }
        return arrive ? trips.subList(Math.max(0, trips.size() - count), trips.size()) : trips.subList(0, Math.min(count, trips.size()));
    }

    /** Earliest arrival through the via station: the earliest there, then on from it on the same run or after a change, whichever arrives first; null if none. */
    private List<Leg> earliest(Station from, Station via, Station to, LocalDateTime time, Set<String> products) {
        List<Leg> legs = earliest(from, via, time, products);
        Leg last = legs == null ? null : legs.get(legs.size() - 1);
        List<Leg> rest = legs == null ? null : earliest(via, to, last.arrival(), products);
        if (rest != null && rest.get(0).run == last.run && rest.get(0).day.equals(last.day)) {
            legs.set(legs.size() - 1, new Leg(last.run, last.day, last.from, rest.remove(0).to));
        } else if (legs != null) {
            rest = earliest(via, to, last.arrival().plusMinutes(CHANGE_MINUTES), products);
        }
        if (rest == null) {
            return null;
        }
        legs.addAll(rest);
        return legs;
    }

    /** Earliest arrival from the time on (a connection scan over today's and tomorrow's runs); null if none. */
    private List<Leg> earliest(Station from, Station to, LocalDateTime time, Set<String> products) {
        LocalDate today = time.toLocalDate();
        int now = (int) ChronoUnit.MINUTES.between(today.atStartOfDay(), time);
        // a hop: run on day (0, 1) from stop i to i + 1; minutes counted from today's midnight
        List<int[]> hops = new ArrayList<>();
        for (int r = 0; r < runs.size(); r++) {
            for (int day = 0; day < 2 && (products == null || products.contains(runs.get(r).line.product)); day++) {
                for (int i = 0; i + 1 < runs.get(r).line.stops.size(); i++) {
                    int dep = day * 1440 + runs.get(r).time(i);
                    if (dep >= now) {
                        hops.add(new int[]{r, day, i, dep, day * 1440 + runs.get(r).time(i + 1)});
                    }
                }
            }
        }
        hops.sort(Comparator.comparingInt(hop -> hop[3]));
        Map<Station, Integer> arrival = new HashMap<>();
        Map<Integer, int[]> boarded = new HashMap<>();
        Map<Station, int[][]> reachedBy = new HashMap<>();
        arrival.put(from, now);
        for (int[] hop : hops) {
            if (arrival.containsKey(to) && hop[3] >= arrival.get(to)) {
                break;
            }
            Run run = runs.get(hop[0]);
            int key = hop[0] * 2 + hop[1];
            Station at = run.stations().get(hop[2]);
            Integer reached = arrival.get(at);
            // boarded at the last stop where it can be reached, so no trip rides away and back to board it
            if (reached != null && reached + (at == from ? 0 : CHANGE_MINUTES) <= hop[3]) {
                boarded.put(key, hop);
            }
            Station next = run.stations().get(hop[2] + 1);
            if (boarded.containsKey(key) && (!arrival.containsKey(next) || hop[4] < arrival.get(next))) {
                arrival.put(next, hop[4]);
                reachedBy.put(next, new int[][]{boarded.get(key), hop});
            }
        }
        if (!reachedBy.containsKey(to)) {
            return null;
        }
        List<Leg> legs = new ArrayList<>();
        for (Station at = to; at != from; ) {
            int[][] by = reachedBy.get(at);
            Run run = runs.get(by[0][0]);
            legs.add(0, new Leg(run, today.plusDays(by[0][1]), by[0][2], by[1][2] + 1));
            at = run.stations().get(by[0][2]);
        }
        return legs;
    }
}
