/*
 * Checks the defaults, required keys and fallbacks of the SDK's JSON parsers on the plain JVM,
 * with malformed input asserted through assertJsonError.
 */
package ir.zenvadex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

import ir.zenvadex.Zenvadex;

/**
 * The rules of the parsers the billing SDK's callers use on what the service and the IPG screen
 * hand out (their full forms are parsed in the service and screen tests).
 */
public class ParsersTest {

    /**
     * Passes only if parse throws JSONException: a normal return reaches fail, and any other
     * exception fails the test.
     */
    private static void assertJsonError(ThrowingRunnable parse) {
        try {
            parse.run();
            fail("parsed");
        } catch (JSONException expected) {
            // required key missing or no JSON object
        }
    }

    /**
     * Runnable cannot throw the checked JSONException, so the parse lambdas need this target.
     */
    interface ThrowingRunnable {
        void run() throws JSONException;
    }

    @Test
    public void purchasePrefersTokenAndDefaultsMissingKeys() throws JSONException {
        // "token" wins over "purchaseToken"; with only purchaseToken that is used, and with
        // neither the token is empty.
        assertEquals("t", new Purchase("subs", "{\"token\":\"t\",\"purchaseToken\":\"p\"}", null).getToken());
        Purchase purchase = new Purchase("subs", "{\"purchaseToken\":\"p\"}", "sig");
        assertEquals("p", purchase.getToken());
        // Missing keys give an empty order id, time 0, no auto-renewal and expiration 0.
        assertEquals("", purchase.getOrderId());
        assertEquals(0, purchase.getPurchaseTime());
        assertFalse(purchase.isAutoRenewing());
        assertEquals(0L, (long) purchase.getSubscriptionExpiration());
        assertEquals("", new Purchase("inapp", "{}", null).getToken());
        assertJsonError(() -> new Purchase("inapp", "not json", null));
    }

    @Test
    public void purchaseGatewayMapsIdsAndUnknownToUndefine() throws JSONException {
        Purchase purchase = new Purchase("subs", "{}", null);
        // setGateway takes a numeric id; an unknown id such as 99, or null, gives undefine and
        // throws nothing.
        purchase.setGateway(Zenvadex.GatewayEnum.parsian.getId());
        assertSame(Zenvadex.GatewayEnum.parsian, purchase.getGateway());
        purchase.setGateway(99);
        assertSame(Zenvadex.GatewayEnum.undefine, purchase.getGateway());
        purchase.setGateway(null);
        assertSame(Zenvadex.GatewayEnum.undefine, purchase.getGateway());
    }

    @Test
    public void skuDetailsNeedDeveloperMetadataAndToleratesBadGatewayMetadata() throws JSONException {
        // developerMetadata is required even when productId is present, while an unparsable
        // gateways metadata string gives null; item type defaults to inapp and period to 0.
        assertJsonError(() -> new SkuDetails("{\"productId\":\"a\"}"));
        SkuDetails details = new SkuDetails("{\"developerMetadata\":\"\",\"payment_gateways_metadata\":\"none\"}");
        assertEquals("inapp", details.getItemType());
        assertEquals(0, (int) details.getSubscriptionPeriod());
        assertNull(details.getPaymentGatewaysMetadata());
    }

    @Test
    public void userAndUpdateInfoDefaultsAndRequiredVersion() throws JSONException {
        UserInfo user = new UserInfo("{\"phone_number\":\"09121234567\"}");
        assertEquals("09121234567", user.getPhoneNumber());
        assertEquals("", user.getEmail());
        // A JSON array is not an object, so fill throws.
        assertJsonError(() -> new UserInfo().fill("[]"));

        UpdateInfo update = new UpdateInfo("{\"versionCode\":117}");
        assertEquals(117, update.getVersionCode());
        assertEquals("", update.getUpdateMode());
        // After the failing fill, versionCode keeps 117 while getOriginalJson already returns the
        // new text, so the raw JSON is stored even when a required key is missing.
        assertJsonError(() -> update.fill("{\"versionName\":\"2\"}"));
        assertEquals(117, update.getVersionCode());
        assertEquals("{\"versionName\":\"2\"}", update.getOriginalJson());
    }

    @Test
    public void iabExceptionCarriesItsResult() {
        // The message and the response code of getResult are the values given to the constructor.
        IabException exception = new IabException(-1005, "canceled");
        assertEquals("canceled", exception.getMessage());
        assertEquals(-1005, exception.getResult().getResponse());
    }
}
