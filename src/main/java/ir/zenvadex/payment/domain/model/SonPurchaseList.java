/*
 * Entries are added only through add, which appends to all five lists together, so index i in
 * every list describes the same purchase. The getters return the live lists, so a caller who
 * changes one list breaks that alignment.
 */
package ir.zenvadex.payment.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's purchases as parallel lists (product id, purchase JSON, signature, expiry, gateway
 * id), or the error code of the query.
 */
public class SonPurchaseList {
    private Integer errorCode;
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchases = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();
    private final ArrayList<String> subExpiration = new ArrayList<>();
    private final ArrayList<Integer> paymentGateways = new ArrayList<>();

    /**
     * The error code may be null; the lists start empty either way.
     */
    public SonPurchaseList(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Null values are appended like any other value, which keeps every list the same length.
     */
    public void add(String sku, String purchase, String signature, String expiration, Integer paymentGateway) {
        skus.add(sku);
        purchases.add(purchase);
        signatures.add(signature);
        subExpiration.add(expiration);
        paymentGateways.add(paymentGateway);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public List<String> getSkus() {
        return skus;
    }

    public List<String> getPurchases() {
        return purchases;
    }

    public List<String> getSignatures() {
        return signatures;
    }

    public List<String> getSubExpiration() {
        return subExpiration;
    }

    public List<Integer> getPaymentGateways() {
        return paymentGateways;
    }
}
