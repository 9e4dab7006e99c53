package ir.zenvadex.payment.data.source;

import ir.zenvadex.payment.domain.model.SKUDetail;

/**
 * Callbacks of the payment repository's asynchronous calls.
 */
public interface PaymentSourceCallback {

    interface GetSKUDetailCallback {
        void onSuccess(SKUDetail skuDetail);

        void onError(int errorCode, String errorDetail);
    }
}
