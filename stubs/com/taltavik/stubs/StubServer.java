package com.taltavik.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared part of the stand-in servers (AdServer, ReportServer, ScoreServer). Each serves its
 * path on 127.0.0.1 at the port it is started on; those started on one port share one listener,
 * since the game's host names all reach 127.0.0.1:80.
 */
public abstract class StubServer implements HttpHandler {
    private static final Map<Integer, HttpServer> listeners = new HashMap<Integer, HttpServer>();
    private static final List<StubServer> running = new ArrayList<StubServer>();
    private HttpServer server;
    private String path;

    <T extends StubServer> T listen(int port, String path) throws IOException {
        synchronized (listeners) {
            server = listeners.get(port);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.start();
                listeners.put(port, server);
            }
            server.createContext(path, this);
            this.path = path;
            running.add(this);
        }
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    /** Stops serving the path; the listener closes when nothing else is served on its port. */
    public void stop() {
        synchronized (listeners) {
            server.removeContext(path);
            running.remove(this);
            for (StubServer s : running)
                if (s.server == server) return;
            server.stop(0);
            listeners.values().remove(server);
        }
    }

    /** The form fields of a POST, or the query fields of another request. */
    static Map<String, String> fields(HttpExchange ex) throws IOException {
        String s = ex.getRequestMethod().equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
        Map<String, String> m = new HashMap<String, String>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static void reply(HttpExchange ex, String body) throws IOException {
        reply(ex, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
