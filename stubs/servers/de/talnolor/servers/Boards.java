package de.talnolor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the station board servers: a station's departures or arrivals after the asked time (URL_EZ, JSON) and
 * the next departures of the map's station pop-up (URL_BHF), from the runs of the invented network that stop there.
 */
final class Boards {

    /** Rows of a board. */
    static final int ROWS = 20;

    private Boards() {
    }

    static void register(HttpServer server) {
        server.createContext("/stboard/journeys", Boards::journeys);
        server.createContext("/stboard/station", Boards::station);
    }

    /**
     * The board of the named station (departures, or arrivals for boardtype arr) from the sent day and time, of the
     * runs whose name holds the text filter and that go on to (or come from) the direction station; an error for an
     * unknown station.
     */
    static void journeys(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Network.Station station = Network.get().find(params.get("station"));
        if (station == null) {
            Http.log(exchange, "unknown station " + params.get("station"));
            Http.json(exchange, "{\"error\":\"unknown station\"}");
            return;
        }
        boolean departures = !"arr".equals(params.get("boardtype"));
        Network.Station towards = Network.get().find(params.containsKey("stid") ? params.get("stid") : params.get("tripleid"));
        String text = params.getOrDefault("text", "").replace(" ", "").toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("{\"journeys\":[");
        int rows = 0;
        for (Network.Leg leg : Network.get().board(station, Stations.when(params.get("date"), params.get("time")), departures, 500)) {
            List<Network.Station> stations = leg.run.stations();
            int at = stations.indexOf(station);
            int other = stations.indexOf(towards);
            boolean direction = towards == null || (departures ? other > at : other >= 0 && other < at);
            if (rows == ROWS || !direction || !leg.run.name().replace(" ", "").toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            LocalDateTime time = leg.at(at);
            json.append(rows++ == 0 ? "" : ",").append("{\"fpTime\":\"").append(time.format(Stations.CLOCK))
                    .append("\",\"fpDate\":\"").append(time.format(Stations.DATE))
                    .append("\",\"prod\":").append(Stations.quote(leg.run.name()))
                    .append(",\"dir\":").append(Stations.quote(leg.run.direction()))
                    .append(",\"targetLoc\":").append(Stations.quote(departures ? leg.run.direction() : stations.get(0).name))
                    .append(leg.run.platform() == null ? "" : ",\"platform\":\"" + leg.run.platform() + "\"").append('}');
        }
        Http.json(exchange, json.append("]}").toString());
    }

    /** The next departures of the station (its id as the app sends it) from now; none for an unknown station. */
    static void station(HttpExchange exchange) throws IOException {
        Network.Station station = Network.get().find(Http.params(exchange).get("station"));
        StringBuilder json = new StringBuilder("{\"journeys\":[");
        List<Network.Leg> legs = station == null ? List.of()
                : Network.get().board(station, LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES), true, 10);
        for (int i = 0; i < legs.size(); i++) {
            Network.Run run = legs.get(i).run;
            LocalDateTime time = legs.get(i).departure();
            json.append(i == 0 ? "" : ",").append("{\"name\":").append(Stations.quote(run.name()))
                    .append(",\"direction\":").append(Stations.quote(run.direction()))
                    .append(",\"classification\":\"").append("BUS".equals(run.line.product) ? "bus" : "REGIONAL".equals(run.line.product) ? "sbahn" : "ice")
                    .append("\",\"time\":[").append(time.getYear()).append(',').append(time.getMonthValue()).append(',')
                    .append(time.getDayOfMonth()).append(',').append(time.getHour()).append(',').append(time.getMinute()).append(']')
                    .append(run.platform() == null ? "" : ",\"platform\":\"" + run.platform() + "\"").append('}');
        }
        Http.json(exchange, json.append("]}").toString());
    }
}
