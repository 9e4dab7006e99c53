package ir.zenvadex.payment.domain.model;

import com.google.gson.Gson;

import ir.zenvadex.payment.data.model.PurchaseGetwayMetadataResponseModel;
import ir.zenvadex.payment.domain.PaymentVariable;

import java.util.List;

/**
 * One product as the backend shows it to a user: its listing, its gateways and, when the user
 * holds it, the purchase and its signature.
 */
public class SKUDetail {
    private String sku;
    private String title;
    private String application_title;
    private PaymentVariable.SKUTypeEnum type;
    private Boolean renewable;
    private String introductoryPrice;
    private String introductory_price_period;
    private List<SKUGateway> payment_gateways;
    private List<PurchaseGetwayMetadataResponseModel> metadata_payment_gateway;
    private Purchase purchase;
    private String signature;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getApplication_title() {
        return application_title;
    }

    public PaymentVariable.SKUTypeEnum getType() {
        return type;
    }

    public Boolean getRenewable() {
        return renewable;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public String getIntroductory_price_period() {
        return introductory_price_period;
    }

    public List<SKUGateway> getPaymentGateways() {
        return payment_gateways;
    }

    public List<PurchaseGetwayMetadataResponseModel> getMetadata_payment_gateway() {
        return metadata_payment_gateway;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The purchase receipt, in the keys ir.zenvadex.util.Purchase reads, with a subscription's end
     * (expiration, epoch milliseconds; none for a one-time purchase).
     */
    public static class Purchase {
        private String orderId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private int purchaseState;
        private String developerPayload;
        private String purchaseToken;
        private boolean autoRenewing;
        private Long expiration;

        public boolean getAutoRenewing() {
            return autoRenewing;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
