package de.talnolor.servers;

import com.sun.net.httpserver.HttpServer;

/** Replacement servers: to be written. */
final class Accounts {

    private Accounts() {
    }

    static void register(HttpServer server) {
    }
}
