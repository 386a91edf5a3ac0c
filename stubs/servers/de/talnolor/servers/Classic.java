package de.talnolor.servers;

import com.sun.net.httpserver.HttpServer;

/** Replacement servers: to be written. */
final class Classic {

    private Classic() {
    }

    static void register(HttpServer server) {
    }
}
