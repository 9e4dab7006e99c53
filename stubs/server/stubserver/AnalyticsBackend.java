/*
 * Stub server part: stand-in for the analytics backend of net.melsafen.amaroidsdk. Issues
 * sessions and records the events, page views, exceptions and pushes sent under them. An item for
 * a session it never issued gets error 100, one for a session of another amaroid id 101.
 */
package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AnalyticsBackend extends Backend {
    /** session id -> amaroid id of every session issued */
    public final Map<Long, String> sessions = new ConcurrentHashMap<>();
    /** every item accepted, with its kind ("event", "pageview", ...) added */
    public final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1000);

    @Override
    void handle(String route, Exchange exchange) throws IOException {
        if (!"POST".equals(exchange.method())) {
            exchange.send(405, "");
            return;
        }
        Map<String, Object> body = exchange.body();
        String amaroidId = String.valueOf(body.get("amaroid_id"));
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (route) {
            case "session":
                long id = nextId.incrementAndGet();
                sessions.put(id, amaroidId);
                answer.put("error_code", 0);
                answer.put("id", id);
                break;
            case "event":
            case "pageview":
            case "exception":
            case "push":
                Object sessionId = body.get("session_id");
                String owner = sessionId instanceof Number ? sessions.get(((Number) sessionId).longValue()) : null;
                if (owner == null) {
                    answer.put("error_code", 100);
                } else if (!owner.equals(amaroidId)) {
                    answer.put("error_code", 101);
                } else {
                    body.put("kind", route);
                    received.add(body);
                    answer.put("error_code", 0);
                }
                break;
            default:
                exchange.send(404, "");
                return;
        }
        exchange.json(200, answer);
    }
}
