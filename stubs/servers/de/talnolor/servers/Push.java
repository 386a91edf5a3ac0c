package de.talnolor.servers;

import static de.talnolor.servers.Accounts.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push server (URL_PUSH_SERVER + URL_PUSH_SAVE/_DELETE/_DETAIL/_TOKEN): keeps each user's
 * subscriptions with their ids in memory and accepts device registrations; it sends nothing to a device, so no
 * subscription has events.
 */
final class Push {

    /** Subscriptions by id, per user id. */
    private final Map<String, Map<Integer, JsonObject>> subscriptions = new HashMap<>();
    private int nextId = 1;

    private Push() {
    }

    static void register(HttpServer server) {
        server.createContext("/push/", new Push()::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        JsonObject subscription = request.has("subscription") ? request.getAsJsonObject("subscription") : null;
        String user = text(subscription != null ? subscription : request, "userId");
        Map<Integer, JsonObject> mine = subscriptions.computeIfAbsent(String.valueOf(user), key -> new LinkedHashMap<>());
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "OK");
        switch (path) {
            case "/push/save":
                // a subscription saved again keeps its id
                Integer id = subscription != null && subscription.has("id") && mine.containsKey(subscription.get("id").getAsInt())
                        ? Integer.valueOf(subscription.get("id").getAsInt()) : Integer.valueOf(nextId++);
                mine.put(id, subscription);
                answer.addProperty("subscriptionId", id);
                break;
            case "/push/delete":
                if (mine.remove(request.get("subscriptionId").getAsInt()) == null) {
                    answer = noSuchSubscription();
                } else {
                    answer.add("subscriptionId", request.get("subscriptionId"));
                }
                break;
            case "/push/detail":
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, JsonObject> entry : mine.entrySet()) {
                    if (!request.has("subscriptionId") || request.get("subscriptionId").getAsInt() == entry.getKey()) {
                        JsonObject history = new JsonObject();
                        history.addProperty("eventCount", 0);
                        history.add("rtEventHistory", new JsonArray());
                        JsonObject listed = new JsonObject();
                        listed.addProperty("id", entry.getKey());
                        listed.add("statusHistory", history);
                        listed.add("subscription", entry.getValue());
                        list.add(listed);
                    }
                }
                if (request.has("subscriptionId") && list.size() == 0) {
                    answer = noSuchSubscription();
                } else {
                    answer.add("subscriptions", list);
                }
                break;
            case "/push/token":
                // the device's registration is accepted: nothing is ever sent to it
                break;
            default:
                Http.log(exchange, "no replacement, 404");
                Http.send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        Http.log(exchange, user + " -> " + answer);
        Http.json(exchange, answer.toString());
    }

    private static JsonObject noSuchSubscription() {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "ERROR");
        answer.addProperty("externalError", "NO_SUCH_SUBSCRIPTION");
        return answer;
    }
}
