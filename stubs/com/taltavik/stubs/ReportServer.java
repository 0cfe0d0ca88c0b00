package com.taltavik.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the game's error-report server (http://reports.example/misc/reporterror.php): it
 * keeps the form fields of each report posted to it, in order.
 */
public class ReportServer extends StubServer {
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

    public static ReportServer start(int port) throws IOException {
        return new ReportServer().listen(port, "/misc/reporterror.php");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        reports.add(fields(ex));
        reply(ex, "ok");
    }
}
