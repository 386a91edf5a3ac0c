package de.talnolor.servers;

import static de.talnolor.servers.Accounts.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ticket proxy (TICKET_PROXY_*_URI): offers for the sent trip, priced by the invented network's fare
 * per km; their details; bookings, which it answers as a billing stand-in does: not paid, so nothing is booked.
 */
public final class Booking {

    /** Whether the billing counts bookings as paid. Only tests set it; each start clears it. */
    public static volatile boolean paid;

    /** RC of a booking refused because it is not paid. */
    static final int NOT_PAID = 40200;

    /** Booked orders by order id: their traveller count, for the fetch of their mobile tickets. */
    private final Map<String, Integer> orders = new HashMap<>();
    private int next = 1;
    /** The accounts whose payment means the bookings are paid with. */
    private final Accounts accounts;

    private Booking(Accounts accounts) {
        this.accounts = accounts;
    }

    static void register(HttpServer server, Accounts accounts) {
        paid = false;
        Booking booking = new Booking(accounts);
        server.createContext("/proxy/", booking::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        JsonObject answer;
        switch (path) {
            case "/proxy/offer":
                answer = offers(request);
                break;
            case "/proxy/transit/offer":
                answer = transitOffers(request);
                break;
            case "/proxy/detail":
                answer = details(request);
                break;
            case "/proxy/booking":
            case "/proxy/transit/booking":
                answer = book(request, path.contains("transit"));
                break;
            case "/proxy/fetch":
                answer = fetch(request);
                break;
            default:
                Http.log(exchange, "no replacement, 404");
                Http.send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        Http.log(exchange, answer.has("RC") ? "RC " + answer.get("RC") + (answer.has("RM") ? " " + answer.get("RM") : "")
                : "details of " + text(request.getAsJsonObject("offer"), "name"));
        Http.json(exchange, answer.toString());
    }

    /** A Flex fare (the fare per km) and a Saver fare (three quarters, only the booked trains) for the sent trains. */
    private JsonObject offers(JsonObject request) {
        JsonObject schedule = request.has("schedule") ? request.getAsJsonObject("schedule") : new JsonObject();
        int cents = price(schedule, text(request, "start"), text(request, "dest"));
        if (cents < 0) {
            return answer(40401, "No offers for this trip");
        }
        int total = total(cents, request.getAsJsonArray("travelerList"), "1".equals(text(request, "travelerClass")));
        String token = "offers" + next++;
        JsonObject answer = answer(0, null);
        answer.addProperty("offersToken", token);
        JsonArray offers = new JsonArray();
        offers.add(offer("Flexpreis", "FLEX", total, token, text(request, "travelerClass")));
        offers.add(offer("Sparpreis", "SAVER", Math.round(total * 0.75f), token, text(request, "travelerClass")));
        answer.add("offers", offers);
        schedule.addProperty("id", "s1");
        JsonArray schedules = new JsonArray();
        schedules.add(schedule);
        answer.add("schedules", schedules);
        return answer;
    }

    private static JsonObject offer(String name, String type, int price, String token, String travelerClass) {
        JsonObject offer = new JsonObject();
        offer.addProperty("name", name);
        offer.addProperty("offerType", type);
        offer.addProperty("travelerClass", travelerClass);
        offer.addProperty("price", price);
        offer.addProperty("token", token + "-" + type);
        offer.addProperty("mot", true);
        offer.addProperty("olt", false);
        offer.addProperty("travelRestriction", "SAVER".equals(type));
        JsonArray schedules = new JsonArray();
        schedules.add("s1");
        offer.add("refSchedule", schedules);
        return offer;
    }

    /** The transit fares for the trip of the reconstruction (its stations' L= ids or O= names): single and day ticket. */
    private JsonObject transitOffers(JsonObject request) {
        Network network = Network.get();
        Network.Station first = null;
        Network.Station last = null;
        Matcher station = Pattern.compile("(?:L=\\d+|O=[^@$]+)").matcher(String.valueOf(text(request, "ctxRecon")));
        while (station.find()) {
            Network.Station found = network.find(station.group());
            if (found != null && first == null) {
                first = found;
            } else if (found != null && found != first) {
                last = found;
            }
        }
        if (first == null || last == null) {
            return answer(40401, "No offers for this trip");
        }
        JsonArray travelers = new JsonArray();
        if (request.has("traveler")) {
            travelers.add(request.get("traveler"));
        }
        int single = total((int) Math.round(Network.km(first, last) * network.fare), travelers, false);
        JsonObject answer = answer(0, null);
        answer.add("traveler", request.get("traveler"));
        JsonArray offers = new JsonArray();
        String token = "transit" + next++;
        offers.add(offer("Single ticket", "SINGLE", single, token, null));
        offers.add(offer("Day ticket", "DAY", 3 * single, token, null));
        answer.add("offers", offers);
        return answer;
    }

    /** The conditions of the sent offer, its price and the trip's ends. */
    private static JsonObject details(JsonObject request) {
        JsonObject offer = request.getAsJsonObject("offer");
        JsonObject details = new JsonObject();
        JsonArray segments = new JsonArray();
        JsonObject segment = new JsonObject();
        segment.addProperty("offerConditions", "SAVER".equals(text(offer, "offerType"))
                ? "Only the booked trains. Not refundable."
                : "Any train of the day on this route. Refundable until the day before travel.");
        segments.add(segment);
        details.add("offerSegementList", segments);
        details.addProperty("mot", true);
        details.addProperty("olt", false);
        details.addProperty("totalPrice", offer.get("price").getAsInt());
        details.add("travelerList", request.has("travelerList") ? request.get("travelerList") : new JsonArray());
        JsonArray trains = request.has("schedule") && request.get("schedule").isJsonObject()
                ? request.getAsJsonObject("schedule").getAsJsonArray("trainlist") : null;
        if (trains != null && trains.size() > 0) {
            details.addProperty("startNameOutward", text(trains.get(0).getAsJsonObject(), "start"));
            details.addProperty("destNameOutward", text(trains.get(trains.size() - 1).getAsJsonObject(), "dest"));
        }
        JsonObject answer = new JsonObject();
        answer.add("offerDetails", details);
        return answer;
    }

    /**
     * Not paid: refused, nothing booked. Paid (set by a test): an order with a mobile ticket per traveller; a transit
     * order's tickets are issued by the ticket backend to the customer code of the account whose payment means paid
     * (of the order itself when paid without an account).
     */
    private JsonObject book(JsonObject request, boolean transit) throws IOException {
        if (!paid) {
            JsonObject answer = answer(NOT_PAID, "Payment not received: the booking is not paid, no ticket was issued.");
            answer.add("ticketBookings", new JsonArray());
            return answer;
        }
        String orderId = "O" + (1000 + next++);
        JsonObject answer = answer(0, null);
        answer.addProperty("orderId", orderId);
        answer.addProperty("transactionNumber", "T" + orderId);
        answer.addProperty("mot", true);
        answer.addProperty("bookingDate", LocalDate.now().toString());
        JsonObject customer = request.has("orderCustomer") ? request.getAsJsonObject("orderCustomer") : null;
        answer.addProperty("firstName", text(customer, "firstName"));
        answer.addProperty("lastName", text(customer, "lastName"));
        JsonArray bookings = new JsonArray();
        if (transit) {
            String account = accounts.customerCode(text(request, "paymentToken"));
            String code = account != null ? account : "C" + orderId;
            for (JsonElement order : request.getAsJsonArray("orders")) {
                JsonObject booked = order.getAsJsonObject().deepCopy();
                String title = text(booked.getAsJsonObject("offer"), "name");
                String name = text(booked, "firstName") + " " + text(booked, "lastName");
                TicketBackend.issue(orderId + "-" + bookings.size(), code, title, name, "1", "<h1>" + title + "</h1><p>" + name + "</p>");
                booked.addProperty("RC", 0);
                booked.addProperty("orderId", orderId + "-" + bookings.size());
                booked.addProperty("transactionNumber", "T" + orderId + "-" + bookings.size());
                booked.addProperty("host", TicketBackend.host());
                booked.addProperty("customerCode", code);
                bookings.add(booked);
            }
            answer.addProperty("inHvvArea", true);
        } else if (request.has("schedule") && request.get("schedule").isJsonObject()) {
            answer.addProperty("travelDate", text(request.getAsJsonObject("schedule"), "date"));
        }
        answer.add("ticketBookings", bookings);
        orders.put(orderId, request.has("travelerList") ? Math.max(1, request.getAsJsonArray("travelerList").size()) : 1);
        return answer;
    }

    /** The mobile tickets of a booked order: one picture (PNG, Base64) per traveller, a pattern of the order id. */
    private JsonObject fetch(JsonObject request) throws IOException {
        String orderId = text(request, "orderId");
        Integer travellers = orders.get(orderId);
        if (travellers == null) {
            return answer(40400, "No such order");
        }
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, (orderId.hashCode() >> (x / 15 + y / 15 * 4) % 32 & 1) == 1 ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonArray tickets = new JsonArray();
        for (int i = 0; i < travellers; i++) {
            tickets.add(Base64.getEncoder().encodeToString(png.toByteArray()));
        }
        JsonObject answer = answer(0, null);
        answer.add("motData", tickets);
        return answer;
    }

    /**
     * The price in cents of the sent trains from the network's fare per km: along the line where the train's run is
     * known (its number ends the name), else as the crow flies; with no trains, from start to destination. -1 for a
     * station the network does not know.
     */
    private static int price(JsonObject schedule, String start, String dest) {
        Network network = Network.get();
        JsonArray trains = schedule.has("trainlist") ? schedule.getAsJsonArray("trainlist") : new JsonArray();
        if (trains.size() == 0) {
            JsonObject whole = new JsonObject();
            whole.addProperty("start", start);
            whole.addProperty("dest", dest);
            trains.add(whole);
        }
        double km = 0;
        for (JsonElement element : trains) {
            JsonObject train = element.getAsJsonObject();
            Network.Station from = network.find(text(train, "start"));
            Network.Station to = network.find(text(train, "dest"));
            if (from == null || to == null) {
                return -1;
            }
            Matcher number = Pattern.compile("(\\d+)$").matcher(String.valueOf(text(train, "trainName")));
            Network.Run run = number.find() ? network.run(Integer.parseInt(number.group(1))) : null;
            int a = run == null ? -1 : run.stations().indexOf(from);
            int b = run == null ? -1 : run.stations().indexOf(to);
            km += a >= 0 && b > a ? new Network.Leg(run, LocalDate.now(), a, b).km() : Network.km(from, to);
        }
        return (int) Math.round(km * network.fare);
    }

    /** The fare for all travellers (none sent: one adult): children under 6 free, under 15 half; first class half as much again. */
    private static int total(int cents, JsonArray travelers, boolean firstClass) {
        double total = travelers == null || travelers.size() == 0 ? cents : 0;
        for (int i = 0; travelers != null && i < travelers.size(); i++) {
            JsonElement age = travelers.get(i).getAsJsonObject().get("age");
            int years = age == null ? 30 : age.getAsInt();
            total += years < 6 ? 0 : years < 15 ? cents / 2.0 : cents;
        }
        return (int) Math.round(firstClass ? total * 1.5 : total);
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("RC", code);
        if (message != null) {
            answer.addProperty("RM", message);
        }
        return answer;
    }
}
