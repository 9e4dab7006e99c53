/*
 * Holds a Retrofit interface for the backend's payment endpoints and a preferences store of
 * pending consumes, behind one instance for the whole process. Every network method builds a call
 * and passes it to run, which returns a SyncResult. Methods that take no package name fill the
 * path through host from the configured application package, while the listing, price and
 * purchase-list calls use the package the caller passes. The pending-consume store maps a purchase
 * token to a package name.
 */
package ir.zenvadex.payment.data.source;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.local.PreferencesProvider;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.base.baseprovider.remote.WebServiceProvider;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.payment.domain.model.SonGetPrice;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Payment data: the backend's products, prices, orders and purchases (blocking calls, run by the
 * use cases off the main thread), and the consumes sent but not yet acknowledged, stored on the
 * device.
 */
public class PaymentRepository {
    /**
     * Set once by getInstance and never cleared, so it lasts as long as the process.
     */
    private static PaymentRepository instance;

    private final IBindApi api;
    /**
     * Keyed by purchase token; each value is the package name the consume was sent for.
     */
    private final PreferencesProvider pendingConsumes;

    /**
     * Paths are relative to the service's base URL. Calls that need a user send the user token in
     * the X-Zenvadex-User-Token header.
     */
    interface IBindApi {
        /**
         * Retrofit repeats the sku parameter once for each list entry and leaves it out when the
         * list is null.
         */
        @GET("payment/v1/applications/{package_name}/skus")
        Call<List<JsonObject>> getSkuDetails(@Path("package_name") String packageName, @Query("type") String type,
                                             @Query("sku") List<String> skus);

        /**
         * Retrofit leaves out whichever of phone_number and operator is null.
         */
        @GET("payment/v1/applications/{package_name}/skus/{sku}/price")
        Call<SonGetPrice.GetPrice> getPrice(@Path("package_name") String packageName, @Path("sku") String sku,
                                            @Query("phone_number") String phoneNumber, @Query("operator") String operator);

        @GET("payment/v1/applications/{package_name}/skus/{sku}")
        Call<SKUDetail> getSkuDetail(@Path("package_name") String packageName, @Path("sku") String sku,
                                     @Header("X-Zenvadex-User-Token") String userToken);

        @POST("payment/v1/applications/{package_name}/orders")
        Call<JsonObject> createOrder(@Path("package_name") String packageName, @Header("X-Zenvadex-User-Token") String userToken,
                                     @Body Map<String, Object> order);

        /** action: confirm or cancel */
        @POST("payment/v1/applications/{package_name}/orders/{order_id}/{action}")
        Call<JsonObject> updateOrder(@Path("package_name") String packageName, @Path("order_id") String orderId,
                                     @Path("action") String action, @Header("X-Zenvadex-User-Token") String userToken,
                                     @Body Map<String, Object> body);

        /**
         * continuation_token is left out when it is null, so a first request can pass null.
         */
        @GET("payment/v1/applications/{package_name}/purchases")
        Call<List<JsonObject>> getPurchases(@Path("package_name") String packageName, @Query("type") String type,
                                            @Query("continuation_token") String continuationToken,
                                            @Header("X-Zenvadex-User-Token") String userToken);

        @GET("payment/v1/applications/{package_name}/purchases/{purchase_token}")
        Call<SKUDetail> getPurchase(@Path("package_name") String packageName, @Path("purchase_token") String purchaseToken,
                                    @Header("X-Zenvadex-User-Token") String userToken);

        /** action: consume or cancel (the subscription's renewal) */
        @POST("payment/v1/applications/{package_name}/purchases/{purchase_token}/{action}")
        Call<JsonObject> updatePurchase(@Path("package_name") String packageName, @Path("purchase_token") String purchaseToken,
                                        @Path("action") String action, @Header("X-Zenvadex-User-Token") String userToken);
    }

    private PaymentRepository(Context context) {
        api = WebServiceProvider.createService(IBindApi.class, context);
        pendingConsumes = new PreferencesProvider(context, "zenvadex_pending_consumes");
    }

    /**
     * Only the first context is used.
     */
    public static synchronized PaymentRepository getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, not the caller's, so an activity passed
            // in is not held for the life of the process.
            instance = new PaymentRepository(context.getApplicationContext());
        }
        return instance;
    }

    private static String host() {
        // Read on every call, so the package comes from Config at the time of the request.
        return Config.getInstance().getApplicationPackageName();
    }

    private static <T> SyncResult<T> run(Call<T> call) {
        // Every endpoint method goes through here, so a change to how calls run or how results are
        // wrapped affects all of them at once.
        return new WebServiceProvider.SyncBuilder<>(call).execute();
    }

    /**
     * The listings of the products of that type: of all of them when skus is null.
     */
    public SyncResult<List<JsonObject>> getSkuDetails(String packageName, String type, List<String> skus) {
        return run(api.getSkuDetails(packageName, type, skus));
    }

    /**
     * The price for a phone number or for an operator (the other one null).
     */
    public SyncResult<SonGetPrice.GetPrice> getPrice(String packageName, String sku, String phoneNumber, String operator) {
        return run(api.getPrice(packageName, sku, phoneNumber, operator));
    }

    /**
     * The product as the user sees it, with the user's purchase of it if any.
     */
    public SyncResult<SKUDetail> getSkuDetail(String sku, String userToken) {
        // Uses the configured package, not one passed by the caller, unlike getSkuDetails.
        return run(api.getSkuDetail(host(), sku, userToken));
    }

    public SyncResult<JsonObject> createOrder(Map<String, Object> order, String userToken) {
        // The order map is sent as the JSON body.
        return run(api.createOrder(host(), userToken, order));
    }

    public SyncResult<JsonObject> updateOrder(String orderId, String action, Map<String, Object> body, String userToken) {
        // action is put into the path as given, with no check here.
        return run(api.updateOrder(host(), orderId, action, userToken, body));
    }

    public SyncResult<List<JsonObject>> getPurchases(String packageName, String type, String continuationToken, String userToken) {
        return run(api.getPurchases(packageName, type, continuationToken, userToken));
    }

    /**
     * The product of a purchase, with the purchase; reported to the callback on this thread.
     */
    public void getPurchaseByPurchaseToken(String purchaseToken, String userToken, PaymentSourceCallback.GetSKUDetailCallback callback) {
        // Unlike the other methods, this one unpacks the SyncResult itself. On success it passes
        // the SKUDetail to the callback; on failure it passes the error's code and detail.
        SyncResult<SKUDetail> result = run(api.getPurchase(host(), purchaseToken, userToken));
        if (result.isSuccessful()) {
            callback.onSuccess(result.getData());
        } else {
            callback.onError(result.getError().getCode(), result.getError().getDetail());
        }
    }

    public SyncResult<JsonObject> updatePurchase(String purchaseToken, String action, String userToken) {
        return run(api.updatePurchase(host(), purchaseToken, action, userToken));
    }

    /**
     * The package of the consume of that purchase sent but not yet acknowledged, or null.
     */
    public String getPendingConsume(String purchaseToken) {
        // The null default means there is no record for that token.
        return pendingConsumes.getString(purchaseToken, null);
    }

    public void addPendingConsume(String purchaseToken, String packageName) {
        pendingConsumes.putString(purchaseToken, packageName);
    }

    public void removePendingConsume(String purchaseToken) {
        // Clears the record by writing null under the token, not through a separate remove call.
        pendingConsumes.putObject(purchaseToken, null);
    }
}
