package ir.zenvadex.payment.domain.model;

import com.google.gson.Gson;

import ir.zenvadex.payment.data.model.PurchaseGetwayMetadataResponseModel;

import java.util.List;

/**
 * The parts of a DETAILS_LIST entry the service reads: the product id and its gateway metadata.
 */
public class SkuDetails {
    private String productId;
    private List<PurchaseGetwayMetadataResponseModel> payment_gateways_metadata;

    public static SkuDetails fromJson(String json) {
        return new Gson().fromJson(json, SkuDetails.class);
    }

    public String getProductId() {
        return productId;
    }

    public List<PurchaseGetwayMetadataResponseModel> getPayment_gateways_metadata() {
        return payment_gateways_metadata;
    }
}
