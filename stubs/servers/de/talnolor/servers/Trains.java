package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the train servers: the train search (URL_TRAINSEARCH, JSON), a train's handle by its name
 * (URL_TID), its run with stops and times by station and time (URL_TR) or by handle (URL_TRAININFO), and the trains
 * near a position (URL_MATCHME), from the runs of the invented network. A handle (trainLink) is "number/yyyyMMdd".
 */
final class Trains {

    /** More matching runs than this make a train search too complex. */
    static final int MOST = 30;

    private Trains() {
    }

    static void register(HttpServer server) {
        server.createContext("/train/search", Trains::search);
        server.createContext("/train/number", Trains::number);
        server.createContext("/train/stops", Trains::stops);
        server.createContext("/train/info", Trains::info);
        server.createContext("/xml/matchme", Trains::matchMe);
    }

    static String norm(String text) {
        return text == null ? "" : text.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** The runs whose name ("ICE 600", "Bus 42") is the text, or whose number it is. */
    static List<Network.Run> named(String text) {
        List<Network.Run> runs = new ArrayList<>();
        for (Network.Run run : Network.get().runs) {
            if (!norm(text).isEmpty() && (norm(run.name()).equals(norm(text)) || norm(text).equals(String.valueOf(run.number)))) {
                runs.add(run);
            }
        }
        return runs;
    }

    /** Of the runs, the one at the station at the time; without a station the only one, or the one on its way then. */
    static Network.Run pick(List<Network.Run> runs, Network.Station at, LocalDateTime time) {
        int minute = time.getHour() * 60 + time.getMinute();
        for (Network.Run run : runs) {
            int stop = run.stations().indexOf(at);
            if (at == null ? runs.size() == 1 || run.time(0) <= minute && minute <= run.time(run.stations().size() - 1)
                    : stop >= 0 && run.time(stop) == minute) {
                return run;
            }
        }
        return null;
    }

    /**
     * The trains whose number is the sent text or whose name or line holds it, on the sent day: with a station only
     * those that stop there, with a time only those still running then (a train named exactly at any time). Too many is
     * too complex, none is no result.
     */
    static void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String text = norm(params.get("number"));
        LocalDateTime when = Stations.when(params.get("date"), params.get("time"));
        int minute = params.containsKey("time") ? when.getHour() * 60 + when.getMinute() : 0;
        Network.Station station = params.containsKey("station") ? Network.get().find(params.get("station")) : null;
        List<Network.Run> found = new ArrayList<>();
        for (Network.Run run : Network.get().runs) {
            boolean exact = norm(run.name()).equals(text) || text.equals(String.valueOf(run.number));
            boolean matches = exact || !text.isEmpty() && (norm(run.name()).contains(text) || norm(run.line.name).contains(text));
            if (matches && (station == null || run.stations().contains(station)) && (exact || run.time(run.stations().size() - 1) >= minute)) {
                found.add(run);
            }
        }
        if (found.size() > MOST) {
            Http.json(exchange, "{\"error\":\"ResultTooComplex\"}");
            return;
        }
        if (found.isEmpty()) {
            Http.json(exchange, "{\"error\":\"NoResultsFound\"}");
            return;
        }
        found.sort(Comparator.comparingInt(run -> run.time(0)));
        StringBuilder json = new StringBuilder("{\"suggestions\":[");
        for (int i = 0; i < found.size(); i++) {
            Network.Run run = found.get(i);
            json.append(i == 0 ? "" : ",").append("{\"depTime\":\"").append(clock(run.time(0)))
                    .append("\",\"depDate\":\"").append(when.format(Stations.DATE))
                    .append("\",\"dep\":").append(Stations.quote(run.stations().get(0).name))
                    .append(",\"arr\":").append(Stations.quote(run.direction()))
                    .append(",\"value\":").append(Stations.quote(run.name()))
                    .append(",\"vt\":\"daily\",\"trainLink\":\"").append(run.number).append('/').append(when.format(Stations.DAY)).append("\"}");
        }
        Http.json(exchange, json.append("]}").toString());
    }

    /** The handle of the train named by the text filter, at the station of stid at the sent time; an error if none. */
    static void number(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Network.Run run = pick(named(params.get("text")), Network.get().find(params.get("stid")), Stations.when(params.get("date"), params.get("time")));
        Http.xml(exchange, run == null ? notFound(exchange, params.get("text"))
                : "<ResC><Journey>" + handle(run) + "</Journey></ResC>");
    }

    /** The run of the train named by the text filter that is at the sent station (id, or stid "#number") at the sent time. */
    static void stops(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String at = params.containsKey("station") ? params.get("station") : params.getOrDefault("stid", "").replace("#", "");
        LocalDateTime when = Stations.when(params.get("date"), params.get("time"));
        Network.Run run = pick(named(params.get("text")), Network.get().find(at), when);
        Http.xml(exchange, run == null ? notFound(exchange, params.get("text")) : journey(run));
    }

    /** The run of the handle in the path (/train/info/number/yyyyMMdd). */
    static void info(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Network.Run run = path.length > 3 ? Network.get().run(Stations.number(path[3])) : null;
        Http.xml(exchange, run == null ? notFound(exchange, exchange.getRequestURI().getPath()) : journey(run));
    }

    static String notFound(HttpExchange exchange, String train) {
        Http.log(exchange, "no train " + train);
        return "<ResC><Err code=\"K9380\" text=\"no such train\"/></ResC>";
    }

    static String handle(Network.Run run) {
        return "<JHandle tNr=\"" + run.number + "\" cycle=\"1\" puic=\"80\"/>";
    }

    /** A run's stops with their times, platforms and coordinates. */
    static String journey(Network.Run run) {
        StringBuilder xml = new StringBuilder("<ResC><Journey>").append(handle(run));
        List<Network.Station> stations = run.stations();
        for (int i = 0; i < stations.size(); i++) {
            String time = clock(run.time(i));
            Network.Station station = stations.get(i);
            xml.append("<St name=\"").append(Stations.esc(station.name)).append("\" evaId=\"").append(station.number).append('"')
                    .append(i == 0 ? "" : " arrTime=\"" + time + "\"").append(i == stations.size() - 1 ? "" : " depTime=\"" + time + "\"")
                    .append(run.platform() == null ? "" : " platform=\"" + run.platform() + "\"")
                    .append(" x=\"").append(station.x()).append("\" y=\"").append(station.y()).append("\"/>");
        }
        return xml.append("</Journey></ResC>").toString();
    }

    /**
     * The trains within 2 km (and the sent deviation) of the last sent trace point at its time, nearest first, each
     * with the stop it left and the one it goes to; with a search text only the trains it names. Without trace points,
     * the named trains on their way now.
     */
    static void matchMe(HttpExchange exchange) throws IOException {
        String body = Http.body(exchange);
        List<Map<String, String>> points = Stations.elements(body, "TracePoint");
        List<Map<String, String>> request = Stations.elements(body, "MatchReq");
        String text = request.isEmpty() ? "" : norm(request.get(0).get("searchString"));
        Map<String, String> point = points.isEmpty() ? Map.of() : points.get(points.size() - 1);
        LocalDateTime when = Stations.when(point.get("dateStop"), point.get("timeStop"));
        int minute = when.getHour() * 60 + when.getMinute();
        double lat = Stations.number(point.get("y")) / 1e6;
        double lon = Stations.number(point.get("x")) / 1e6;
        List<double[]> found = new ArrayList<>();
        for (int r = 0; r < Network.get().runs.size() && (!points.isEmpty() || !text.isEmpty()); r++) {
            Network.Run run = Network.get().runs.get(r);
            List<Network.Station> stations = run.stations();
            for (int i = 0; i + 1 < stations.size(); i++) {
                if (run.time(i) <= minute && minute <= run.time(i + 1)
                        && (text.isEmpty() || norm(run.name()).contains(text) || text.equals(String.valueOf(run.number)))) {
                    double part = run.time(i + 1) == run.time(i) ? 0 : (minute - run.time(i)) / (double) (run.time(i + 1) - run.time(i));
                    Network.Station a = stations.get(i);
                    Network.Station b = stations.get(i + 1);
                    double km = points.isEmpty() ? 0 : Network.km(lat, lon, a.lat + part * (b.lat - a.lat), a.lon + part * (b.lon - a.lon));
                    if (km <= 2 + Stations.number(point.get("deviation")) / 1000.0) {
                        found.add(new double[] {km, r, i});
                    }
                    break;
                }
            }
        }
        found.sort(Comparator.comparingDouble(entry -> entry[0]));
        StringBuilder xml = new StringBuilder("<MatchRes>");
        for (double[] entry : found) {
            Network.Run run = Network.get().runs.get((int) entry[1]);
            int i = (int) entry[2];
            Network.Station from = run.stations().get(i);
            Network.Station to = run.stations().get(i + 1);
            xml.append("<MatchResEntry name=\"").append(Stations.esc(run.name())).append("\" direction=\"").append(Stations.esc(run.direction()))
                    .append("\" date=\"").append(when.format(Stations.DAY)).append("\">").append(handle(run).replace("/>", " ptimestamp=\"0\"/>"))
                    .append("<PrevStop><Station name=\"").append(Stations.esc(from.name)).append("\" externalStationNr=\"").append(from.number)
                    .append("\"/><Dep><Time>00d").append(clock(run.time(i))).append(":00</Time></Dep></PrevStop>")
                    .append("<NextStop><Station name=\"").append(Stations.esc(to.name)).append("\" externalStationNr=\"").append(to.number)
                    .append("\"/><Arr><Time>00d").append(clock(run.time(i + 1))).append(":00</Time></Arr></NextStop></MatchResEntry>");
        }
        Http.xml(exchange, xml.append("</MatchRes>").toString());
    }

    static String clock(int minute) {
        return LocalTime.ofSecondOfDay(minute * 60L).format(Stations.CLOCK);
    }
}
