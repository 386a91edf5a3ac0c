package de.talnolor.servers;

import com.sun.net.httpserver.HttpServer;

/** Replacement servers: to be written. */
final class Stations {

    private Stations() {
    }

    static void register(HttpServer server) {
    }
}
