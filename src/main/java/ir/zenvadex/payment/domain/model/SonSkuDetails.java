package ir.zenvadex.payment.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The products' details as JSON strings, or the error code of the query.
 */
public class SonSkuDetails {
    private final Integer errorCode;
    private final ArrayList<String> skus;

    public SonSkuDetails(Integer errorCode, ArrayList<String> skus) {
        this.errorCode = errorCode;
        this.skus = skus;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public List<String> getSkus() {
        return skus;
    }
}
