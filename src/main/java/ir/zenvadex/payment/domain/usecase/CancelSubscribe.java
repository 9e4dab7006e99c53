/*
 * Asks the backend, as the logged-in user, to apply the "cancel" action to the purchase named by
 * its token. It reports only through the async callback, and calling the sync form throws
 * UnsupportedOperationException from the base class.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserToken;

/**
 * Cancels the renewal of the subscription bought with a purchase token.
 */
public class CancelSubscribe extends PaymentUseCase<CancelSubscribe.RequestValues, CancelSubscribe.ResponseValue> {

    public CancelSubscribe(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // Any returned data is discarded, and success yields an empty ResponseValue. A failed
        // access check, a missing user token or a backend error reaches onError instead.
        report(call(true, token -> paymentRepository.updatePurchase(values.purchaseToken, "cancel", token)), data -> new ResponseValue());
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String purchaseToken;

        public RequestValues(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
