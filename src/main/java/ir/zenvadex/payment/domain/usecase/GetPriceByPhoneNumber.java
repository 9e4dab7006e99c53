/*
 * Looks up a product's price for a phone number without a user token, with the operator argument
 * left null. The static price helper turns any outcome into a ResponseValue and is shared with
 * GetPriceByOperator. Because the inherited async form always calls onSuccess, errors reach
 * callers inside the value rather than through onError.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.model.SonGetPrice;
import ir.zenvadex.user.domain.usecase.GetUserToken;

/**
 * A product's price for a phone number.
 */
public class GetPriceByPhoneNumber extends PaymentUseCase<GetPriceByPhoneNumber.RequestValues, GetPriceByPhoneNumber.ResponseValue> {

    public GetPriceByPhoneNumber(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues values) {
        // asUser is false, so only the client access check runs before the request. The lambda's
        // token argument is null and unused.
        return price(call(false, token -> paymentRepository.getPrice(values.packageName, values.sku, values.phoneNumber, null)));
    }

    /**
     * The price, or the error's detail.
     */
    static ResponseValue price(SyncResult<SonGetPrice.GetPrice> result) {
        // Exactly one of the two SonGetPrice fields is set: the price data on success, or the
        // error's detail text on failure. A caller tells the cases apart by which one is null.
        return new ResponseValue(result.isSuccessful() ? new SonGetPrice(result.getData(), null)
                : new SonGetPrice(null, result.getError().getDetail()));
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String sku;
        final String packageName;
        final String phoneNumber;

        public RequestValues(String sku, String packageName, String phoneNumber) {
            this.sku = sku;
            this.packageName = packageName;
            this.phoneNumber = phoneNumber;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SonGetPrice price;

        public ResponseValue(SonGetPrice price) {
            this.price = price;
        }

        public SonGetPrice getPrice() {
            return price;
        }
    }
}
