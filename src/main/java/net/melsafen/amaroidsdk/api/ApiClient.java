/*
 * Sends blocking JSON POST calls and maps their responses into the Son DTOs. A singleton reads the
 * base URL once, when first created. Each public method builds a JsonObject and hands it to post.
 * post adds amaroid_id, appends the path to the base URL and sends the body. A 200 reply is parsed
 * with Gson into the requested DTO type. A non-200 status or an I/O failure becomes an
 * IllegalStateException.
 */
package net.melsafen.amaroidsdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.melsafen.amaroidsdk.dto.SonSession;
import net.melsafen.amaroidsdk.dto.SonSuccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Blocking JSON calls to the analytics backend, whose address is the setting api_url in
 * amaroid.properties. Call it off the main thread; a failed call throws an unchecked exception.
 */
public class ApiClient {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ApiClient instance;
    /**
     * One Gson instance serializes every request body and parses every response.
     */
    private final Gson gson = new Gson();
    /**
     * The path is appended directly to this value, so api_url must already end with its separator.
     */
    private final String baseUrl;

    private ApiClient() {
        Properties properties = new Properties();
        // getResourceAsStream returns null when the file is absent; load then throws
        // NullPointerException, which the catch turns into IllegalStateException.
        try (InputStream in = ApiClient.class.getResourceAsStream("/net/melsafen/amaroidsdk/amaroid.properties")) {
            properties.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("amaroid.properties is missing", e);
        }
        baseUrl = properties.getProperty("api_url");
    }

    /**
     * synchronized, so concurrent first calls build a single instance; if the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();

        return instance;
    }

    /**
     * amaroidId does not go into the fields below; post adds it as amaroid_id.
     */
    public SonSession requestSession(String packageName, String versionName, int versionCode,
                                     String firstTag, String secondTag, String thirdTag,
                                     String brand, String model, int sdkInt, String screenSize, int densityDpi,
                                     Long featuresHash, long cpuAbiHash, String androidId, String advertisingId,
                                     String amaroidId, Long preSessionId) {
        JsonObject body = new JsonObject();
        body.addProperty("package_name", packageName);
        body.addProperty("version_name", versionName);
        body.addProperty("version_code", versionCode);
        body.addProperty("tag1", firstTag);
        body.addProperty("tag2", secondTag);
        body.addProperty("tag3", thirdTag);
        body.addProperty("brand", brand);
        body.addProperty("model", model);
        body.addProperty("sdk", sdkInt);
        body.addProperty("screen", screenSize);
        body.addProperty("dpi", densityDpi);
        // Gson writes a null Long as JSON null, so featuresHash and preSessionId may go out as
        // null; cpuAbiHash is primitive and always has a number.
        body.addProperty("features_hash", featuresHash);
        body.addProperty("cpu_abi_hash", cpuAbiHash);
        body.addProperty("android_id", androidId);
        body.addProperty("advertising_id", advertisingId);
        body.addProperty("pre_session_id", preSessionId);
        // The session response adds an id on top of the error code that every response carries.
        return post("session", amaroidId, body, SonSession.class);
    }

    /**
     * Every call except the session request starts from session(sessionId), so its body carries
     * session_id.
     */
    public SonSuccess sendEvent(Long sessionId, String category, Long value, String data3, String data4, String amaroidId) {
        JsonObject body = session(sessionId);
        body.addProperty("category", category);
        body.addProperty("value", value);
        body.addProperty("data3", data3);
        body.addProperty("data4", data4);
        return post("event", amaroidId, body, SonSuccess.class);
    }

    public SonSuccess sendPageView(Long sessionId, String subject, String amaroidId) {
        JsonObject body = session(sessionId);
        body.addProperty("subject", subject);
        return post("pageview", amaroidId, body, SonSuccess.class);
    }

    public SonSuccess sendException(Long sessionId, String stackTrace, Integer hash, String amaroidId) {
        JsonObject body = session(sessionId);
        body.addProperty("stack_trace", stackTrace);
        body.addProperty("hash", hash);
        return post("exception", amaroidId, body, SonSuccess.class);
    }

    public SonSuccess sendPush(Long sessionId, Long msgId, String name, String srcActivity, String extra, String amaroidId) {
        JsonObject body = session(sessionId);
        body.addProperty("msg_id", msgId);
        body.addProperty("name", name);
        body.addProperty("src_activity", srcActivity);
        body.addProperty("extra", extra);
        return post("push", amaroidId, body, SonSuccess.class);
    }

    /**
     * Builds the shared base body; a null sessionId is sent as JSON null.
     */
    private JsonObject session(Long sessionId) {
        JsonObject body = new JsonObject();
        body.addProperty("session_id", sessionId);
        return body;
    }

    /**
     * post changes the caller's body by adding amaroid_id. The connect and read timeouts are 10 s
     * each, and the body is written as UTF-8 before the status is read.
     */
    private <T> T post(String path, String amaroidId, JsonObject body, Class<T> type) {
        body.addProperty("amaroid_id", amaroidId);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson returns null when the response body is empty, so callers may receive null.
                return gson.fromJson(reader, type);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A bad URL, a timeout or a non-200 status ends here; Gson parse errors are already
            // unchecked and pass through unwrapped.
            throw new IllegalStateException("analytics call failed: " + path, e);
        }
    }
}
