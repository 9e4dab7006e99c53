/*
 * Stub server part: the plumbing every stand-in backend shares (JSON in and out, routing by the
 * path below the backend's prefix).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

abstract class Backend implements HttpHandler {
    static final Gson GSON = new Gson();

    /** Answers one request; route is the path below the backend's prefix. */
    abstract void handle(String route, Exchange exchange) throws IOException;

    @Override
    public void handle(HttpExchange http) throws IOException {
        String prefix = http.getHttpContext().getPath();
        try {
            handle(http.getRequestURI().getPath().substring(prefix.length()), new Exchange(http));
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Exchange(http).send(500, "{\"message\":\"" + e + "\"}");
        } finally {
            http.close();
        }
    }

    static class Exchange {
        final HttpExchange http;

        Exchange(HttpExchange http) {
            this.http = http;
        }

        String method() {
            return http.getRequestMethod();
        }

        Map<String, Object> body() {
            Map<String, Object> body = GSON.fromJson(new InputStreamReader(http.getRequestBody(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            return body == null ? new java.util.HashMap<>() : body;
        }

        void json(int status, Object value) throws IOException {
            send(status, GSON.toJson(value));
        }

        void send(int status, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}
