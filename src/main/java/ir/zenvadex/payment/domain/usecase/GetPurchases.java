/*
 * Fetches the logged-in user's purchases of one type from the backend and flattens each JSON item
 * into a SonPurchaseList entry. The sync form does the work, and the inherited async form passes
 * its value to onSuccess. Failures therefore travel as the list's error code rather than through
 * onError. Code 0 marks a successful list, which may be empty.
 */
package ir.zenvadex.payment.domain.usecase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.model.SonPurchaseList;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.List;

/**
 * The logged-in user's purchases of a type: product, purchase JSON, signature, expiry (subs) and
 * gateway of each.
 */
public class GetPurchases extends PaymentUseCase<GetPurchases.RequestValues, GetPurchases.ResponseValue> {

    public GetPurchases(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues values) {
        // The continuation token goes to the repository unchanged. A denied access check or a
        // missing user token ends the call here without a request.
        SyncResult<List<JsonObject>> result = call(true, token -> paymentRepository.getPurchases(values.packageName, values.skuType, values.continuationToken, token));
        if (!result.isSuccessful()) {
            // A failed list carries just the error code and no entries.
            return new ResponseValue(new SonPurchaseList(result.getError().getCode()));
        }
        SonPurchaseList list = new SonPurchaseList(0);
        // productId, purchase, signature and payment_gateway must be present and non-null in every
        // item. Gson's get returns null for an absent member, and the getAs call that follows
        // would then throw. payment_gateway must also be numeric.
        for (JsonObject item : result.getData()) {
            // expiration is optional: an absent member and a JSON null both become null, while a
            // present value is read as a string.
            JsonElement expiration = item.get("expiration");
            list.add(item.get("productId").getAsString(), item.get("purchase").getAsString(), item.get("signature").getAsString(),
                    expiration == null || expiration.isJsonNull() ? null : expiration.getAsString(), item.get("payment_gateway").getAsInt());
        }
        return new ResponseValue(list);
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String skuType;
        final String packageName;
        final String continuationToken;

        public RequestValues(String skuType, String packageName, String continuationToken) {
            this.skuType = skuType;
            this.packageName = packageName;
            this.continuationToken = continuationToken;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SonPurchaseList purchaseList;

        public ResponseValue(SonPurchaseList purchaseList) {
            this.purchaseList = purchaseList;
        }

        public SonPurchaseList getPurchaseList() {
            return purchaseList;
        }
    }
}
