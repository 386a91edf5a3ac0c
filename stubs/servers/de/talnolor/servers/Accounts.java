package de.talnolor.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the cloud account (URL_CLOUD_HOST?cloudInterface=JSON: register, login, login by user token, delete,
 * password reset, and the data safe that keeps profile, favourites, routes, searches and tickets per account) and
 * for the payment means of the secure cloud (SECURE_CLOUD_HOST + /securecloud/...). Kept in memory while it runs.
 */
final class Accounts {

    /** One account: its login, the data safe by key, and its payment means. */
    private static final class Account {
        final String user;
        final String password;
        final int id;
        final String token = UUID.randomUUID().toString();
        final Map<String, String> safe = new HashMap<>();
        final List<JsonObject> payments = new ArrayList<>();

        Account(String user, String password, int id) {
            this.user = user;
            this.password = password;
            this.id = id;
        }
    }

    private final Map<String, Account> byUser = new HashMap<>();
    private final String hash;
    /** Account ids as large as a real cloud's (the app finds an account's stored keys by a stored value equal to its id). */
    private int nextId = 100001;
    private int nextPayment = 1;

    private Accounts(String hash) {
        this.hash = hash;
    }

    static void register(HttpServer server) throws IOException {
        Properties config = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/res/raw/haf_config"), StandardCharsets.UTF_8)) {
            config.load(in);
        }
        Accounts accounts = new Accounts(config.getProperty("URL_CLOUD_HASH"));
        server.createContext("/cloud", accounts::cloud);
        server.createContext("/securecloud/", accounts::payments);
        Booking.register(server, accounts);
        Push.register(server);
    }

    /** Each request of the interface (a register may carry the delete of the account it replaces) gets its answer. */
    private synchronized void cloud(HttpExchange exchange) throws IOException {
        JsonObject requests = JsonParser.parseString(Http.params(exchange).get("cloudInterface")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : requests.entrySet()) {
            JsonObject request = entry.getValue().getAsJsonObject();
            line.append(entry.getKey()).append(' ').append(text(request, request.has("dataSafeKey") ? "dataSafeKey"
                    : request.has("user") ? "user" : "userName")).append("; ");
            switch (entry.getKey()) {
                case "registerUserReq":
                    answer.add("registerUserResp", registerUser(text(request, "user"), text(request, "passwd")));
                    break;
                case "loginReq":
                    Account account = byUser.get(text(request, "user"));
                    answer.add("loginResp", login(account != null && account.password.equals(text(request, "passwd")) ? account : null));
                    break;
                case "loginByUserTokenReq":
                    answer.add("loginResp", login(byToken(text(request, "userToken"))));
                    break;
                case "deleteUserReq":
                    Account deleted = byToken(text(request, "userToken"));
                    if (deleted != null) {
                        byUser.remove(deleted.user);
                    }
                    answer.add("deleteUserResp", status("status", deleted == null ? 101 : 0));
                    break;
                case "resetPasswordReq":
                    answer.add("resetPasswordResp", status("resetPasswordStatusCode", byUser.containsKey(text(request, "userName")) ? 0 : 201));
                    break;
                case "dataSafeDepositReq":
                    answer.add("dataSafeDepositResp", deposit(request));
                    break;
                case "dataSafeLookUpReq":
                    answer.add("dataSafeLookUpResp", lookUp(request));
                    break;
                default:
                    break;
            }
        }
        Http.log(exchange, line + "-> " + answer.toString().replaceAll("\"(userToken|dataSafeValue)\":\"[^\"]*\"", "\"$1\":…"));
        Http.json(exchange, answer.toString());
    }

    /** 200: the name is taken; 201: it is not a mail address. */
    private JsonObject registerUser(String user, String password) {
        if (byUser.containsKey(user)) {
            return status("status", 200);
        }
        if (user == null || !user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status("status", 201);
        }
        Account account = new Account(user, password, nextId++);
        byUser.put(user, account);
        JsonObject answer = status("status", 0);
        answer.add("userDto", userDto(account));
        return answer;
    }

    /** A known account is TRUE; a wrong password or an unknown user or token is FALSE. */
    private static JsonObject login(Account account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("serverTime", System.currentTimeMillis());
        answer.addProperty("lockedUntil", 0);
        if (account == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("validType", "FALSE");
            answer.add("userDto", refused);
        } else {
            answer.add("userDto", userDto(account));
        }
        return answer;
    }

    private static JsonObject userDto(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("validType", "TRUE");
        user.addProperty("userToken", account.token);
        user.addProperty("id", account.id);
        user.addProperty("username", account.user);
        user.addProperty("customerNumber", "C" + account.id);
        user.addProperty("lockedUntil", 0);
        return user;
    }

    /** The account of a data safe request whose authKey is md5(URL_CLOUD_HASH#userToken#key), as the app computes it; else null. */
    private Account authorized(JsonObject request) {
        Account account = byToken(text(request, "userToken"));
        String expected = md5(hash + "#" + text(request, "userToken") + "#" + text(request, "dataSafeKey"));
        return account != null && expected.equalsIgnoreCase(text(request, "authKey")) ? account : null;
    }

    /** The value is kept as the app sends it (URL-encoded) and given back so. 101: no such session or a wrong authKey. */
    private JsonObject deposit(JsonObject request) {
        Account account = authorized(request);
        if (account == null) {
            return status("status", 101);
        }
        account.safe.put(text(request, "dataSafeKey"), text(request, "dataSafeValue"));
        return status("status", 0);
    }

    private JsonObject lookUp(JsonObject request) {
        Account account = authorized(request);
        if (account == null) {
            return status("status", 101);
        }
        JsonObject answer = status("status", 0);
        String value = account.safe.get(text(request, "dataSafeKey"));
        if (value != null) {
            answer.addProperty("dataSafeValue", value);
        }
        return answer;
    }

    /**
     * Payment means of the account of userToken: saved (without a user token it gets a token to pay one booking
     * with, but is not kept), listed by kind, made preferred (the first saved is), deleted. 101: no such session or
     * payment means.
     */
    private synchronized void payments(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject request = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        Account account = byToken(text(request, "userToken"));
        JsonObject answer = status("statusCode", 0);
        if ("savePaymentData".equals(name) && request.has("data")) {
            String token = "pay" + nextPayment++;
            if (account != null) {
                JsonObject entry = new JsonObject();
                entry.add("data", request.get("data"));
                entry.addProperty("payType", text(request.getAsJsonObject("data"), "payType"));
                entry.addProperty("interVersion", 1);
                entry.addProperty("preferred", account.payments.isEmpty());
                entry.addProperty("token", token);
                account.payments.add(entry);
            }
            answer.addProperty("token", token);
        } else if ("viewUserPaymentData".equals(name) && account != null) {
            String[][] kinds = {{"creditCards", "CREDIT_CARD"}, {"debitCards", "EC_CARD"}, {"sepa", "SEPA"}};
            for (String[] kind : kinds) {
                JsonArray list = new JsonArray();
                for (JsonObject entry : account.payments) {
                    if (kind[1].equals(text(entry, "payType"))) {
                        list.add(entry);
                    }
                }
                answer.add(kind[0], list);
            }
        } else if (("setPreferredPayment".equals(name) || "deletePayment".equals(name)) && payment(account, text(request, "token")) != null) {
            JsonObject chosen = payment(account, text(request, "token"));
            if ("deletePayment".equals(name)) {
                account.payments.remove(chosen);
                if (chosen.get("preferred").getAsBoolean() && !account.payments.isEmpty()) {
                    account.payments.get(0).addProperty("preferred", true);
                }
            } else {
                for (JsonObject entry : account.payments) {
                    entry.addProperty("preferred", entry == chosen);
                }
            }
        } else {
            answer = status("statusCode", 101);
        }
        Http.log(exchange, "statusCode " + answer.get("statusCode"));
        Http.json(exchange, answer.toString());
    }

    /** The customer code of the account that holds the payment means of the token (the billing's customer), else null. */
    synchronized String customerCode(String paymentToken) {
        for (Account account : byUser.values()) {
            if (payment(account, paymentToken) != null) {
                return "C" + account.id;
            }
        }
        return null;
    }

    private static JsonObject payment(Account account, String token) {
        for (int i = 0; account != null && i < account.payments.size(); i++) {
            if (account.payments.get(i).get("token").getAsString().equals(token)) {
                return account.payments.get(i);
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account account : byUser.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject status(String name, int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty(name, code);
        return answer;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
