package com.taltavik.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the game's high-score server (http://www.scores.example/scores/SkaterKid.php). A
 * post of UUID, fname and score keeps, in memory, the best score of each UUID under its latest
 * name; the answer is the 30 best as name|score| (empty pairs when fewer), then the poster's
 * rank| (0 when it has none).
 */
public class ScoreServer extends StubServer {
    /** By UUID; a test may fill them before posting. */
    public final Map<String, Integer> scores = new ConcurrentHashMap<String, Integer>();
    public final Map<String, String> names = new ConcurrentHashMap<String, String>();

    public static ScoreServer start(int port) throws IOException {
        return new ScoreServer().listen(port, "/scores/SkaterKid.php");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = fields(ex);
        String id = f.get("UUID");
        if (id != null) {
            names.put(id, f.getOrDefault("fname", ""));
            try {
                scores.merge(id, Integer.parseInt(f.get("score")), Math::max);
            } catch (NumberFormatException e) {
            }
        }
        List<String> ids = new ArrayList<String>(scores.keySet());
        ids.sort((a, b) -> scores.get(b) - scores.get(a));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++)
            sb.append(i < ids.size() ? names.getOrDefault(ids.get(i), "") + "|" + scores.get(ids.get(i)) : "|").append('|');
        reply(ex, sb.append(ids.indexOf(id) + 1).append('|').toString());
    }
}
