/*
 * Stub server part: stand-in for the web pages the penalty screens show (bill payment, objection,
 * negative points, car prices) under /pages/<name>. Each page is plain HTML built from its title
 * and body in data/pages.json; an unknown name answers 404.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class PagesBackend extends Backend {
    /** page name -> its "title" and "body" (HTML) */
    public final Map<String, Map<String, String>> pages;

    public PagesBackend() {
        try (Reader reader = Files.newBufferedReader(AppBackend.DATA.resolve("pages.json"), StandardCharsets.UTF_8)) {
            pages = GSON.fromJson(reader, new TypeToken<Map<String, Map<String, String>>>() {
            }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    void handle(String route, Exchange exchange) throws IOException {
        Map<String, String> page = pages.get(route);
        String title = page == null ? "404" : page.get("title");
        String body = page == null ? "<p>صفحه پیدا نشد</p>" : page.get("body");
        byte[] html = ("<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.http.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.http.sendResponseHeaders(page == null ? 404 : 200, html.length);
        try (OutputStream out = exchange.http.getResponseBody()) {
            out.write(html);
        }
    }
}
