/*
 * Stub server part: stand-in for the zenvadex backend (login and billing SDK, ir.zenvadex). Client
 * routes: installations (a UUID per installation) and the client-credentials token. User routes
 * (they need a client token as "Authorization: Bearer ..."): register, which issues a one-time
 * code for the phone number and an otp_id (the code reaches a person or a test through the public
 * map otps, as an SMS would); login by phone number, which checks the code; login by Google id
 * token (the Google sign-in stand-in's token: its middle part is Base64url JSON with iss and
 * email); users/me GET and PUT with the user token in X-Zenvadex-User-Token. Errors answer
 * {"code": ..., "detail": ...}. Routes of other kinds can use clientOf and userOf.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZenvadexBackend extends Backend {
    public static final long CLIENT_TOKEN_SECONDS = 3600;
    /** installation UUID -> the device facts it was registered with */
    public final Map<String, Map<String, Object>> installations = new ConcurrentHashMap<>();
    /** client token -> installation UUID */
    public final Map<String, String> clientTokens = new ConcurrentHashMap<>();
    /** phone number -> the last one-time code sent to it */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    /** user id -> user (id, phone_number, email, username) */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** user token (without "Bearer ") -> user id */
    public final Map<String, String> userTokens = new ConcurrentHashMap<>();
    /** otp_id -> {phone number, code}; a code is good for one login */
    private final Map<String, String[]> otpRequests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    void handle(String route, Exchange exchange) throws IOException {
        String query = exchange.http.getRequestURI().getQuery();
        String method = exchange.method();
        if (route.equals("token") && "grant_type=client_credentials".equals(query) && method.equals("POST")) {
            clientToken(exchange);
        } else if (route.matches("hermes/v1/applications/[^/]+/installations") && method.equals("POST")) {
            String uuid = UUID.randomUUID().toString();
            installations.put(uuid, exchange.body());
            exchange.json(200, map("uuid", uuid));
        } else if (clientOf(exchange) == null) {
            error(exchange, 401, 401, "unknown client token");
        } else if (route.matches("hermes/v1/applications/[^/]+/users/register") && method.equals("POST")) {
            register(exchange);
        } else if (route.equals("login") && "auth_provider=phone-number".equals(query) && method.equals("POST")) {
            loginByPhone(exchange);
        } else if (route.equals("login") && "auth_provider=google".equals(query) && method.equals("POST")) {
            loginByGoogle(exchange);
        } else if (route.matches("(hermes/v1/applications/[^/]+/)?users/me")) {
            Map<String, Object> user = userOf(exchange);
            if (user == null) {
                error(exchange, 401, 1010, "توکن کاربر معتبر نیست.");
                return;
            }
            if (method.equals("PUT")) {
                Object email = exchange.body().get("email");
                if (email != null)
                    user.put("email", email);
            }
            exchange.json(200, user);
        } else {
            exchange.send(404, "");
        }
    }

    /** The installation UUID of the request's client token, or null. */
    public String clientOf(Exchange exchange) {
        String authorization = exchange.http.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? null : clientTokens.get(authorization.replaceFirst("^Bearer ", ""));
    }

    /** The user of the request's X-Zenvadex-User-Token, or null. */
    public Map<String, Object> userOf(Exchange exchange) {
        String token = exchange.http.getRequestHeaders().getFirst("X-Zenvadex-User-Token");
        String id = token == null ? null : userTokens.get(token.replaceFirst("^Bearer ", ""));
        return id == null ? null : users.get(id);
    }

    private void clientToken(Exchange exchange) throws IOException {
        String password = exchange.http.getRequestHeaders().getFirst("Authorization");
        String uuid = exchange.http.getRequestHeaders().getFirst("Signature");
        if (password == null || password.isEmpty() || uuid == null || !installations.containsKey(uuid)) {
            error(exchange, 401, 401, "unknown installation");
            return;
        }
        String token = UUID.randomUUID().toString();
        clientTokens.put(token, uuid);
        Map<String, Object> answer = map("access_token", token);
        answer.put("expires_in", CLIENT_TOKEN_SECONDS);
        answer.put("refresh_token", UUID.randomUUID().toString());
        answer.put("token_type", "Bearer");
        exchange.json(200, answer);
    }

    private void register(Exchange exchange) throws IOException {
        Object phone = exchange.body().get("phone_number");
        if (!(phone instanceof String) || !((String) phone).matches("09\\d{9}")) {
            error(exchange, 400, 1020, "شماره موبایل معتبر نیست.");
            return;
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        String otpId = UUID.randomUUID().toString();
        otpRequests.put(otpId, new String[]{(String) phone, code});
        otps.put((String) phone, code);
        exchange.json(200, map("otp_id", otpId));
    }

    private void loginByPhone(Exchange exchange) throws IOException {
        Map<String, Object> body = exchange.body();
        String[] request = otpRequests.get(String.valueOf(body.get("otp_id")));
        if (request == null || !request[0].equals(body.get("phone_number"))) {
            error(exchange, 404, 1012, "درخواست کد تایید پیدا نشد.");
        } else if (!request[1].equals(body.get("pin"))) {
            error(exchange, 400, 1011, "کد تایید اشتباه است.");
        } else {
            otpRequests.remove(String.valueOf(body.get("otp_id")));
            exchange.json(200, map("token", login("phone_number", request[0])));
        }
    }

    private void loginByGoogle(Exchange exchange) throws IOException {
        Map<String, Object> claims = null;
        try {
            String[] parts = String.valueOf(exchange.body().get("token")).split("\\.");
            claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (RuntimeException ignored) {
            // not an id token
        }
        if (claims == null || !"accounts.google.com".equals(claims.get("iss")) || !(claims.get("email") instanceof String)) {
            error(exchange, 401, 1014, "ورود با گوگل تایید نشد.");
            return;
        }
        exchange.json(200, map("token", login("email", (String) claims.get("email"))));
    }

    /** Finds or creates the user with that phone number or email and gives a new user token. */
    private synchronized String login(String key, String value) {
        Map<String, Object> user = users.values().stream().filter(u -> value.equals(u.get(key))).findFirst().orElse(null);
        if (user == null) {
            String id = String.valueOf(users.size() + 1);
            user = map("id", id);
            user.put("phone_number", key.equals("phone_number") ? value : null);
            user.put("email", key.equals("email") ? value : null);
            user.put("username", "user" + id);
            users.put(id, user);
        }
        String token = UUID.randomUUID().toString();
        userTokens.put(token, (String) user.get("id"));
        return "Bearer " + token;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    static void error(Exchange exchange, int status, int code, String detail) throws IOException {
        Map<String, Object> answer = map("code", code);
        answer.put("detail", detail);
        exchange.json(status, answer);
    }
}
