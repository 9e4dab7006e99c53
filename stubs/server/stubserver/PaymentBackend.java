/*
 * Stub server part: stand-in for the payment routes of the zenvadex billing backend, under
 * /zenvadex/payment/ (client token and user token as ZenvadexBackend checks them). Products come
 * from data/skus.json; orders live in memory. It is a billing service: an order is created unpaid
 * and its gateway page on this server never takes a payment, so every order stays unpaid. Only a
 * test may mark one paid (orders.get(orderId).put("status", "paid")); a paid order is its user's
 * purchase, listed, shown by its token, consumed and its renewal cancelled here. Errors answer
 * {"code": ..., "detail": ...}; an unknown purchase token is code 1013. A subscription's receipt
 * carries its end ("expiration", epoch milliseconds).
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.ZenvadexBackend.error;
import static stubserver.ZenvadexBackend.map;

public class PaymentBackend extends Backend {
    private static final Pattern ROUTE = Pattern.compile("v1/applications/([^/]+)/(skus|orders|purchases)(?:/([^/]+))?(?:/([^/]+))?");

    /** order_id -> order: id, order_id, package, user, sku, type, payment_gateway, developer_payload,
     * phone_number, token, purchase_token, status ("unpaid", "paid", "canceled"), purchase_time,
     * consumed, auto_renewing */
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final ZenvadexBackend zenvadex;
    private final Catalog catalog;
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final byte[] signingKey = new byte[32];

    static class Catalog {
        String application_title;
        List<Sku> skus;
    }

    static class Sku {
        String productId, type, title, description, introductoryPrice, introductory_price_period;
        long price;
        int period_days;
        boolean renewable;
        List<Map<String, Object>> gateways;
    }

    PaymentBackend(ZenvadexBackend zenvadex) throws IOException {
        this.zenvadex = zenvadex;
        File file = new File(System.getProperty("stub.data", "stubs/server/data"), "skus.json");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            catalog = GSON.fromJson(in, Catalog.class);
        }
        new SecureRandom().nextBytes(signingKey);
    }

    @Override
    void handle(String route, Exchange exchange) throws IOException {
        if (route.startsWith("gateway/") && orders.containsKey(route.substring(8))) {
            gatewayPage(exchange, orders.get(route.substring(8)));
            return;
        }
        Matcher m = ROUTE.matcher(route);
        if (!m.matches()) {
            exchange.send(404, "");
            return;
        }
        if (zenvadex.clientOf(exchange) == null) {
            error(exchange, 401, 401, "unknown client token");
            return;
        }
        String packageName = m.group(1), kind = m.group(2), id = m.group(3), action = m.group(4);
        boolean post = exchange.method().equals("POST");
        Map<String, String> query = query(exchange);
        if (kind.equals("skus") && id == null) {
            List<String> wanted = query.containsKey("sku") ? Arrays.asList(query.get("sku").split(",")) : null;
            List<Map<String, Object>> listings = new ArrayList<>();
            for (Sku sku : catalog.skus)
                if (sku.type.equals(query.get("type")) && (wanted == null || wanted.contains(sku.productId)))
                    listings.add(listing(sku));
            exchange.json(200, listings);
            return;
        }
        Sku sku = kind.equals("skus") ? find(id) : null;
        if (kind.equals("skus") && sku == null) {
            error(exchange, 404, 404, "محصول پیدا نشد.");
        } else if (kind.equals("skus") && "price".equals(action)) {
            price(exchange, sku, query);
        } else {
            Map<String, Object> user = zenvadex.userOf(exchange);
            if (user == null) {
                error(exchange, 401, 1010, "توکن کاربر معتبر نیست.");
            } else if (kind.equals("skus") && action == null) {
                exchange.json(200, detail(sku, purchaseOf(user, packageName, sku.productId)));
            } else if (kind.equals("orders") && id == null && post) {
                createOrder(exchange, user, packageName);
            } else if (kind.equals("orders") && action != null && post) {
                updateOrder(exchange, user, orders.get(id), action);
            } else if (kind.equals("purchases") && id == null) {
                purchases(exchange, user, packageName, query.get("type"));
            } else if (kind.equals("purchases")) {
                updatePurchase(exchange, user, id, post ? action : null);
            } else {
                exchange.send(404, "");
            }
        }
    }

    private Sku find(String productId) {
        return catalog.skus.stream().filter(s -> s.productId.equals(productId)).findFirst().orElse(null);
    }

    private static Map<String, String> query(Exchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.http.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8"), value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            query.merge(key, value, (a, b) -> a + "," + b);
        }
        return query;
    }

    /** The product as a DETAILS_LIST entry. */
    private Map<String, Object> listing(Sku sku) {
        Map<String, Object> listing = map("productId", sku.productId);
        listing.put("type", sku.type);
        listing.put("title", sku.title);
        listing.put("description", sku.description);
        listing.put("price", String.format(Locale.ROOT, "%,d ریال", sku.price));
        listing.put("price_amount_micros", sku.price * 1_000_000);
        listing.put("price_currency_code", "IRR");
        listing.put("subscriptionPeriod", sku.period_days);
        listing.put("introductoryPrice", sku.introductoryPrice);
        listing.put("introductoryPricePeriod", sku.introductory_price_period);
        listing.put("developerMetadata", "");
        listing.put("payment_gateways_metadata", gatewaysMetadata(sku));
        return listing;
    }

    private static List<Map<String, Object>> gatewaysMetadata(Sku sku) {
        List<Map<String, Object>> metadata = new ArrayList<>();
        for (Map<String, Object> gateway : sku.gateways) {
            Map<String, Object> entry = map("payment_gateway", gateway);
            entry.put("metadata", map("sku", sku.productId));
            metadata.add(entry);
        }
        return metadata;
    }

    /** The product as its user sees it, with the user's purchase of it (an order) or none. */
    private Map<String, Object> detail(Sku sku, Map<String, Object> order) {
        Map<String, Object> detail = map("sku", sku.productId);
        detail.put("title", sku.title);
        detail.put("application_title", catalog.application_title);
        detail.put("type", sku.type);
        detail.put("renewable", sku.renewable);
        detail.put("introductoryPrice", sku.introductoryPrice);
        detail.put("introductory_price_period", sku.introductory_price_period);
        detail.put("payment_gateways", sku.gateways);
        detail.put("metadata_payment_gateway", gatewaysMetadata(sku));
        if (order != null) {
            detail.put("purchase", receipt(order));
            detail.put("signature", sign(receipt(order)));
        }
        return detail;
    }

    private void price(Exchange exchange, Sku sku, Map<String, String> query) throws IOException {
        String phone = query.get("phone_number"), operator = query.get("operator");
        if (phone != null ? !phone.matches("09\\d{9}") : !Arrays.asList("mci", "irancell", "rightel").contains(operator)) {
            error(exchange, 400, 400, phone != null ? "شماره موبایل معتبر نیست." : "اپراتور معتبر نیست.");
            return;
        }
        Map<String, Object> price = map("price", sku.price);
        price.put("introductoryPrice", sku.introductoryPrice);
        exchange.json(200, price);
    }

    private void createOrder(Exchange exchange, Map<String, Object> user, String packageName) throws IOException {
        Map<String, Object> body = exchange.body();
        Sku sku = find(String.valueOf(body.get("sku")));
        Map<String, Object> gateway = sku == null ? null : sku.gateways.stream()
                .filter(g -> g.get("identifier").equals(body.get("payment_gateway"))).findFirst().orElse(null);
        if (sku == null || !sku.type.equals(body.get("type"))) {
            error(exchange, 404, 404, "محصول پیدا نشد.");
            return;
        }
        if (gateway == null) {
            error(exchange, 400, 400, "این درگاه برای محصول تعریف نشده است.");
            return;
        }
        Map<String, Object> held = purchaseOf(user, packageName, sku.productId);
        if (held != null) {
            Map<String, Object> answer = map("purchase", receipt(held));
            answer.put("signature", sign(receipt(held)));
            exchange.json(200, answer);
            return;
        }
        int id = nextId.incrementAndGet();
        Map<String, Object> order = map("id", id);
        order.put("order_id", "ZX" + id);
        order.put("package", packageName);
        order.put("user", user.get("id"));
        order.put("sku", sku.productId);
        order.put("type", sku.type);
        order.put("price", sku.price);
        order.put("payment_gateway", gateway);
        order.put("developer_payload", body.get("developer_payload"));
        order.put("phone_number", body.get("phone_number"));
        order.put("token", UUID.randomUUID().toString());
        order.put("purchase_token", UUID.randomUUID().toString());
        order.put("status", "unpaid");
        order.put("consumed", false);
        order.put("auto_renewing", sku.renewable);
        orders.put("ZX" + id, order);

        String host = exchange.http.getRequestHeaders().getFirst("Host");
        Map<String, Object> metadata = map("url", "http://" + host + "/zenvadex/payment/gateway/ZX" + id);
        metadata.put("token", order.get("token"));
        Map<String, Object> answer = map("id", id);
        answer.put("order_id", "ZX" + id);
        answer.put("payment_gateway", gateway.get("identifier"));
        answer.put("metadata", metadata);
        exchange.json(200, answer);
    }

    /** confirm: succeeds only for an order a test marked paid; cancel: only for an unpaid one. */
    private void updateOrder(Exchange exchange, Map<String, Object> user, Map<String, Object> order, String action) throws IOException {
        if (order == null || !order.get("user").equals(user.get("id"))) {
            error(exchange, 404, 404, "سفارش پیدا نشد.");
        } else if (action.equals("confirm") && "paid".equals(order.get("status"))) {
            Map<String, Object> answer = map("purchase", receipt(order));
            answer.put("signature", sign(receipt(order)));
            exchange.json(200, answer);
        } else if (action.equals("confirm")) {
            error(exchange, 402, 1016, "پرداخت این سفارش تایید نشد.");
        } else if (action.equals("cancel") && "unpaid".equals(order.get("status"))) {
            order.put("status", "canceled");
            exchange.json(200, map("order_id", order.get("order_id")));
        } else {
            error(exchange, 409, 409, "این سفارش قابل لغو نیست.");
        }
    }

    private void purchases(Exchange exchange, Map<String, Object> user, String packageName, String type) throws IOException {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> order : orders.values()) {
            if (held(order, user, packageName) && order.get("type").equals(type)) {
                String receipt = GSON.toJson(receipt(order));
                Map<String, Object> item = map("productId", order.get("sku"));
                item.put("purchase", receipt);
                item.put("signature", sign(receipt(order)));
                item.put("expiration", expiration(order) == null ? null : String.valueOf(expiration(order)));
                item.put("payment_gateway", ((Number) ((Map<?, ?>) order.get("payment_gateway")).get("id")).intValue());
                answer.add(item);
            }
        }
        exchange.json(200, answer);
    }

    /** GET: the product of the purchase with it; consume; cancel (the subscription's renewal). */
    private void updatePurchase(Exchange exchange, Map<String, Object> user, String purchaseToken, String action) throws IOException {
        Map<String, Object> order = orders.values().stream().filter(o -> purchaseToken.equals(o.get("purchase_token"))
                && "paid".equals(o.get("status")) && o.get("user").equals(user.get("id"))).findFirst().orElse(null);
        if (order == null || Boolean.TRUE.equals(order.get("consumed"))) {
            error(exchange, 404, action == null ? 1013 : 404, "خرید پیدا نشد.");
        } else if (action == null) {
            exchange.json(200, detail(find((String) order.get("sku")), order));
        } else if (action.equals("consume")) {
            order.put("consumed", true);
            exchange.json(200, map("purchase_token", purchaseToken));
        } else if (action.equals("cancel") && order.get("type").equals("subs")) {
            order.put("auto_renewing", false);
            exchange.json(200, map("purchase_token", purchaseToken));
        } else {
            error(exchange, 400, 400, "این خرید اشتراک نیست.");
        }
    }

    /** The user's held purchase of a product: a paid, unconsumed, unexpired order. */
    private Map<String, Object> purchaseOf(Map<String, Object> user, String packageName, String productId) {
        return orders.values().stream().filter(o -> held(o, user, packageName) && o.get("sku").equals(productId))
                .findFirst().orElse(null);
    }

    private boolean held(Map<String, Object> order, Map<String, Object> user, String packageName) {
        if (!"paid".equals(order.get("status")) || !order.get("user").equals(user.get("id")) || !order.get("package").equals(packageName)
                || Boolean.TRUE.equals(order.get("consumed")))
            return false;
        Long expiration = expiration(order);
        return expiration == null || expiration > System.currentTimeMillis();
    }

    /** The end of a paid subscription: its purchase time plus the product's period. */
    private Long expiration(Map<String, Object> order) {
        Sku sku = find((String) order.get("sku"));
        return sku.period_days == 0 ? null : purchaseTime(order) + sku.period_days * 86_400_000L;
    }

    /** A paid order is taken as bought when first seen paid. */
    private static long purchaseTime(Map<String, Object> order) {
        return ((Number) order.computeIfAbsent("purchase_time", k -> System.currentTimeMillis())).longValue();
    }

    private Map<String, Object> receipt(Map<String, Object> order) {
        Map<String, Object> receipt = map("orderId", order.get("order_id"));
        receipt.put("packageName", order.get("package"));
        receipt.put("productId", order.get("sku"));
        receipt.put("purchaseTime", purchaseTime(order));
        receipt.put("purchaseState", 0);
        receipt.put("developerPayload", order.get("developer_payload"));
        receipt.put("purchaseToken", order.get("purchase_token"));
        receipt.put("autoRenewing", order.get("auto_renewing"));
        if (expiration(order) != null)
            receipt.put("expiration", expiration(order));
        return receipt;
    }

    /** Base64 HMAC-SHA256, with this server's key, of the receipt's JSON. */
    private String sign(Map<String, Object> receipt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(GSON.toJson(receipt).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bank gateway's page of an order: it shows the amount and takes no payment. */
    private static void gatewayPage(Exchange exchange, Map<String, Object> order) throws IOException {
        byte[] page = ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head><body>"
                + "<h1>سفارش " + order.get("order_id") + "</h1><p>مبلغ: " + String.format(Locale.ROOT, "%,d", (Long) order.get("price")) + " ریال</p>"
                + "<p>این درگاه آزمایشی است و پرداختی انجام نمی‌دهد.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.http.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.http.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.http.getResponseBody()) {
            out.write(page);
        }
    }
}
