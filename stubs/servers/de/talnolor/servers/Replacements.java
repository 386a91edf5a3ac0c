package de.talnolor.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacements of the app's servers (res/raw/haf_config), which can't be had: http on localhost:8080, routed by
 * path to each part, and the mobile-ticket backend. Started by the README's start (FirstScreen) and by tests.
 */
public final class Replacements implements AutoCloseable {

    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final AutoCloseable tickets;

    private Replacements() throws Exception {
        http = bind();
        http.setExecutor(threads);
        http.createContext("/", exchange -> {
            Http.log(exchange, "no replacement, 404");
            Http.send(exchange, 404, "text/plain", new byte[0]);
        });
        Documents.register(http);
        Journeys.register(http);
        Stations.register(http);
        Classic.register(http);
        Accounts.register(http);
        http.start();
        tickets = TicketBackend.start();
    }

    public static Replacements start() throws Exception {
        return new Replacements();
    }

    /** Waits while another run on this machine holds the port. */
    private static HttpServer bind() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            } catch (BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    public void close() throws Exception {
        http.stop(0);
        threads.shutdownNow();
        if (tickets != null) {
            tickets.close();
        }
    }
}
