package ir.zenvadex.payment;

import static org.junit.Assert.assertEquals;
import static testsupport.StubServers.field;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;

import ir.zenvadex.SdkReset;
import ir.zenvadex.bankPayment.module.billing.IPGBillingActivity;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserInfo;
import testsupport.StubServers;

/**
 * Test support of the billing SDK: a fresh SDK, a logged-in user of the stub, and the stub's orders
 * (a test, and only a test, marks one paid).
 */
public final class PaymentTests {
    private PaymentTests() {
    }

    /** Initializes the SDK afresh; returns the stub's orders. */
    public static Map<String, Map<String, Object>> initialize(Application app) throws ReflectiveOperationException {
        SdkReset.initialize(app);
        Field instance = PaymentRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return field(field(StubServers.start(), "payment"), "orders");
    }

    /** Logs a new user of the stub in through the SDK; returns the user's id. */
    public static String login(Application app) {
        Object backend = field(StubServers.start(), "zenvadex");
        String id = "payer-" + UUID.randomUUID();
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("phone_number", "09351234567");
        StubServers.<Map<String, Map<String, Object>>>field(backend, "users").put(id, user);
        StubServers.<Map<String, String>>field(backend, "userTokens").put(id, id);
        GetUserInfo.ResponseValue login = UseCaseHandler.getInstance().executeSync(Injection.provideGetUserInfo(app),
                new GetUserInfo.RequestValues("Bearer " + id));
        assertEquals(0, login.getUserInfo().getErrorCode().intValue());
        return id;
    }

    /** Orders the product through the gateway screen as the logged-in user; returns the order, unpaid. */
    public static Map<String, Object> order(Application app, Map<String, Map<String, Object>> orders, String user, String sku, String type) {
        Robolectric.buildActivity(IPGBillingActivity.class, Payment.getInstanceIPG(app, sku, "payload", null, true, type, app.getPackageName())).setup();
        SdkReset.await("order", () -> orders.values().stream().anyMatch(o -> user.equals(o.get("user"))));
        return orderOf(orders, user);
    }

    /** The one order of the user. */
    public static Map<String, Object> orderOf(Map<String, Map<String, Object>> orders, String user) {
        return orders.values().stream().filter(o -> user.equals(o.get("user"))).findFirst()
                .orElseThrow(() -> new AssertionError("no order of " + user));
    }
}
