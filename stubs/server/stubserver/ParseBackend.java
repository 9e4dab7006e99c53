/*
 * Stub server part: stand-in for the Parse server of the app (REST under /parse/). Stores users
 * (anonymous sign-up, updates, users/me by session token) and objects of any class, installations
 * included, in memory, and runs the two invite-code cloud functions: getRedeemCode gives a phone's
 * code (made on first ask) and how many friends used it; setRedeemCode records that a phone was
 * invited with a friend's code. Errors answer as Parse does: {"code": ..., "error": ...}.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParseBackend extends Backend {
    /** class name ("_User", "_Installation", ...) -> objectId -> fields */
    public final Map<String, Map<String, Map<String, Object>>> objects = new ConcurrentHashMap<>();
    /** phone -> its invite code */
    public final Map<String, String> redeemCodes = new ConcurrentHashMap<>();
    /** invited phone -> the friend's code it used */
    public final Map<String, String> redeemedBy = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    @Override
    void handle(String route, Exchange exchange) throws IOException {
        String method = exchange.method();
        String[] parts = route.split("/");
        if (route.equals("users") && method.equals("POST")) {
            signUp(exchange);
        } else if (route.equals("users/me") && method.equals("GET")) {
            String id = sessions.get(String.valueOf(exchange.http.getRequestHeaders().getFirst("X-Parse-Session-Token")));
            if (id == null)
                error(exchange, 209, "invalid session token");
            else
                exchange.json(200, withId(id, objects("_User").get(id)));
        } else if (parts.length == 2 && parts[0].equals("users")) {
            object(exchange, "_User", parts[1]);
        } else if (parts.length == 2 && parts[0].equals("classes") && method.equals("POST")) {
            exchange.json(201, create(parts[1], exchange.body()));
        } else if (parts.length == 3 && parts[0].equals("classes")) {
            object(exchange, parts[1], parts[2]);
        } else if (parts.length == 2 && parts[0].equals("functions") && method.equals("POST")) {
            function(exchange, parts[1], exchange.body());
        } else {
            exchange.send(404, "");
        }
    }

    private void signUp(Exchange exchange) throws IOException {
        Map<String, Object> body = exchange.body();
        Map<String, Object> known = objects("_User").get(String.valueOf(body.get("objectId")));
        if (known != null) {
            // a client that saves a user it already signed up again: an update, as Parse does
            known.putAll(body);
            exchange.json(200, withId((String) body.get("objectId"), known));
            return;
        }
        // Sign-up here accepts any body. Parse Server rejects a new user that has no username
        // unless authData is given, and it also refuses a username that is already taken; this
        // stub checks neither.
        Map<String, Object> answer = create("_User", body);
        String session = "r:" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, (String) answer.get("objectId"));
        answer.put("sessionToken", session);
        exchange.json(201, answer);
    }

    private void object(Exchange exchange, String className, String id) throws IOException {
        Map<String, Object> fields = objects(className).get(id);
        if (fields == null) {
            // This answers HTTP 400 with code 101, whereas Parse Server answers a missing object
            // with HTTP 404.
            error(exchange, 101, "Object not found.");
        } else if (exchange.method().equals("PUT")) {
            // The PUT is applied with no session-token or ACL check. Parse Server lets only the
            // user's own session, or the master key, change a _User.
            fields.putAll(exchange.body());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("updatedAt", now());
            exchange.json(200, answer);
        } else if (exchange.method().equals("GET")) {
            exchange.json(200, withId(id, fields));
        } else {
            exchange.send(405, "");
        }
    }

    private void function(Exchange exchange, String name, Map<String, Object> params) throws IOException {
        Object phone = params.get("phone");
        if (!(phone instanceof String) || ((String) phone).isEmpty()) {
            error(exchange, 141, "phone is required");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (name.equals("getRedeemCode")) {
            String code = redeemCodes.computeIfAbsent((String) phone, p -> UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.US));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("redeem", code);
            result.put("count", redeemedBy.values().stream().filter(code::equals).count());
            answer.put("result", result);
        } else if (name.equals("setRedeemCode")) {
            Object code = params.get("code");
            if (!redeemCodes.containsValue(code) || code.equals(redeemCodes.get(phone))) {
                error(exchange, 141, "invalid invite code");
                return;
            }
            if (redeemedBy.putIfAbsent((String) phone, (String) code) != null) {
                error(exchange, 141, "an invite code was already entered");
                return;
            }
            answer.put("result", "ok");
        } else {
            error(exchange, 141, "Invalid function: " + name);
            return;
        }
        exchange.json(200, answer);
    }

    private Map<String, Object> create(String className, Map<String, Object> fields) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        // Only createdAt is stored. Parse Server also sets updatedAt on create, so a GET here
        // returns no updatedAt, and the updatedAt that a PUT answers with is not kept in the
        // fields.
        fields.put("createdAt", now());
        objects(className).put(id, fields);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("objectId", id);
        answer.put("createdAt", fields.get("createdAt"));
        return answer;
    }

    private Map<String, Map<String, Object>> objects(String className) {
        return objects.computeIfAbsent(className, c -> new ConcurrentHashMap<>());
    }

    private static Map<String, Object> withId(String id, Map<String, Object> fields) {
        Map<String, Object> answer = new LinkedHashMap<>(fields);
        answer.put("objectId", id);
        return answer;
    }

    private static void error(Exchange exchange, int code, String text) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("error", text);
        exchange.json(400, answer);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
