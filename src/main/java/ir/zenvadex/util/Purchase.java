/*
 * Holds one purchase record, either parsed from a JSON receipt plus its signature or built from
 * only a token and a SKU. Parsed fields are read once at construction. Gateway and subscription
 * expiration are set afterwards through setters.
 */
package ir.zenvadex.util;

import ir.zenvadex.Zenvadex;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private long mPurchaseTime;
    private Long subscriptionExpiration;
    private int mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;
    private boolean mIsAutoRenewing;

    private Zenvadex.GatewayEnum gateway;

    /**
     * The opt readers give "", 0 or false for missing keys, so only malformed JSON throws
     * JSONException. The token comes from "token", falls back to "purchaseToken", and becomes an
     * empty string when neither key exists.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mIsAutoRenewing = o.optBoolean("autoRenewing");
        mSignature = signature;
    }

    /**
     * Creates an in-app purchase from a token and SKU without parsing JSON.
     */
    public Purchase(String token,String sku) {
        // All other fields keep their defaults: null strings, zero time and state, auto-renewing
        // false, no original JSON and no signature.
        mToken = token;
        mSku = sku;
        mItemType = "inapp";
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public Zenvadex.GatewayEnum getGateway() {
        return gateway;
    }

    public String getItemType() {
        return mItemType;
    }

    /**
     * @return The Order ID from the receipt of the purchase.
     */
    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Returns 0 when no expiration has been set.
     */
    public Long getSubscriptionExpiration(){
        return subscriptionExpiration == null ? 0 : subscriptionExpiration;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public void setGateway(Integer gateway) {
        // Converts the integer code through GatewayEnum.get. What an unknown code maps to depends
        // on that method.
        this.gateway = Zenvadex.GatewayEnum.get(gateway);
    }

    public void setSubscriptionExpiration(Long subscriptionExpiration){
        this.subscriptionExpiration = subscriptionExpiration;
    }

    @Override
    public String toString() {
        // For a purchase built from a token and SKU, the JSON part prints as null.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
