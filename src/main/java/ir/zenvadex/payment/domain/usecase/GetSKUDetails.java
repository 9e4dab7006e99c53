/*
 * Fetches product listings of one type for a package without a user token and returns each listing
 * as compact JSON text. The sync form does the work, and the inherited async form hands its value
 * to onSuccess. Callers read success or failure from the error code inside SonSkuDetails, where 0
 * means success.
 */
package ir.zenvadex.payment.domain.usecase;

import com.google.gson.JsonObject;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.model.SonSkuDetails;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The listings (JSON) of the products of a type, of the ones named or of all when none are.
 */
public class GetSKUDetails extends PaymentUseCase<GetSKUDetails.RequestValues, GetSKUDetails.ResponseValue> {

    public GetSKUDetails(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues values) {
        // The products list goes to the repository as given. asUser is false, so only the access
        // check runs, and the lambda's null token is not used.
        SyncResult<List<JsonObject>> result = call(false, token -> paymentRepository.getSkuDetails(values.packageName, values.type, values.products));
        if (!result.isSuccessful()) {
            // On failure the skus list is null, not empty, so getSkus returns null to the caller.
            return new ResponseValue(new SonSkuDetails(result.getError().getCode(), null));
        }
        // An empty result gives an empty list with code 0. Otherwise the listings keep the order
        // the repository returned them in.
        ArrayList<String> skus = new ArrayList<>();
        for (JsonObject sku : result.getData()) {
            // Gson's JsonObject.toString yields the object serialized as JSON, so the caller can
            // parse each entry back.
            skus.add(sku.toString());
        }
        return new ResponseValue(new SonSkuDetails(0, skus));
    }

    public static class RequestValues implements UseCase.RequestValues {
        final List<String> products;
        final String type;
        final String packageName;

        public RequestValues(List<String> products, String type, String packageName) {
            this.products = products;
            this.type = type;
            this.packageName = packageName;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SonSkuDetails skus;

        public ResponseValue(SonSkuDetails skus) {
            this.skus = skus;
        }

        public SonSkuDetails getSkus() {
            return skus;
        }
    }
}
