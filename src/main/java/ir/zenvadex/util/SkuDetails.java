/*
 * Parses a product listing from JSON into fields such as price, currency, title, icon,
 * subscription periods and a list of payment gateway metadata objects. The single-argument
 * constructor delegates with item type "inapp". Price and introductory price can be overwritten
 * later through their setters, and every other field is fixed at construction.
 */
package ir.zenvadex.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.zenvadex.payment.data.model.PurchaseGetwayMetadataResponseModel;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Represents an in-app product's listing details.
public class SkuDetails {
    private String mDeveloperMetadata;
    private String mDescription;
    private String mIntroductoryPricePeriod;
    private String mIntroductoryPrice;
    /**
     * These are boxed, but optInt gives 0 for a missing key, so they are never null after
     * construction.
     */
    private Integer mGracePeriod;
    private Integer mFreeTrialPeriod;
    private Integer mSubscriptionPeriod;
    /**
     * Product icon address
     */
    private final String mIcon;
    private final String mTitle;
    private final String mType;
    private final String mPriceCurrencyCode;
    /**
     * The price in micros, read from price_amount_micros, or 0 when that key is missing.
     */
    private final long mPriceAmountMicros;
    private String mPrice;
    private final String mSku;
    private final String mItemType;
    private final String mJson;

    /**
     * Payment gateway metadata parsed from the product JSON
     */
    private List<PurchaseGetwayMetadataResponseModel> payment_gateways_metadata;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeveloperMetadata() {
        return mDeveloperMetadata;
    }

    public Integer getFreeTrialPeriod() {
        return mFreeTrialPeriod;
    }

    public Integer getGracePeriod() {
        return mGracePeriod;
    }

    /**
     * Product icon address
     */
    public String getIcon() {
        return mIcon;
    }

    public String getIntroductoryPrice() {
        return mIntroductoryPrice;
    }

    public String getIntroductoryPricePeriod() {
        return mIntroductoryPricePeriod;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getJson() {
        return mJson;
    }

    /**
     * Returns null when the JSON had no usable payment_gateways_metadata array.
     */
    public List<PurchaseGetwayMetadataResponseModel> getPaymentGatewaysMetadata() {
        return payment_gateways_metadata;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public Integer getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setIntroductoryPrice(String mIntroductoryPrice) {
        this.mIntroductoryPrice = mIntroductoryPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }

    /**
     * Most fields use opt readers, so missing keys become "" or 0. developerMetadata uses
     * getString instead, so a listing without that key makes the constructor throw JSONException
     * before the gateway list is read.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mIcon = o.optString("icon");
        mSubscriptionPeriod = o.optInt("subscriptionPeriod");
        mFreeTrialPeriod = o.optInt("freeTrialPeriod");
        mGracePeriod = o.optInt("gracePeriod");
        mIntroductoryPrice = o.optString("introductoryPrice");
        mIntroductoryPricePeriod = o.optString("introductoryPricePeriod");
        mDeveloperMetadata = o.getString("developerMetadata");

        // The gateway list is optional. A missing or malformed payment_gateways_metadata array has
        // its stack trace printed and leaves the list null, while the other fields stay set.
        try {
            Gson gson = new Gson();
            String json = o.getJSONArray("payment_gateways_metadata").toString();
            // A TypeToken subclass keeps the generic element type, so Gson builds
            // PurchaseGetwayMetadataResponseModel objects instead of generic maps.
            Type type = new TypeToken<List<PurchaseGetwayMetadataResponseModel>>(){}.getType();
            payment_gateways_metadata = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
