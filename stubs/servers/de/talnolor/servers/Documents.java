package de.talnolor.servers;

import com.sun.net.httpserver.HttpServer;

/** Replacement servers: to be written. */
final class Documents {

    private Documents() {
    }

    static void register(HttpServer server) {
    }
}
