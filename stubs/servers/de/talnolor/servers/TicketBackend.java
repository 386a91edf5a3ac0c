package de.talnolor.servers;

/** The mobile-ticket backend's replacement: to be written. */
final class TicketBackend {

    private TicketBackend() {
    }

    static AutoCloseable start() {
        return null;
    }
}
