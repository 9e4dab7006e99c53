/*
 * Consumes a purchase through the sync form, which the inherited async form wraps and always
 * delivers through onSuccess. The purchase token is registered as a pending consume, with its
 * package, before the backend call. HasPendingConsume can therefore look it up by token even if
 * the call fails or never returns. RemovePendingConsume is what clears the entry.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.model.SonSuccess;
import ir.zenvadex.user.domain.usecase.GetUserToken;

/**
 * Consumes a purchase at the backend. The consume is recorded as pending first; it stays so until
 * the caller removes it after the backend acknowledged it.
 */
public class ConsumePurchase extends PaymentUseCase<ConsumePurchase.RequestValues, ConsumePurchase.ResponseValue> {

    public ConsumePurchase(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues values) {
        // The entry is registered before the call and is not undone when the call fails, so a
        // failed consume still leaves it in place.
        paymentRepository.addPendingConsume(values.purchaseToken, values.packageName);
        SyncResult<?> result = call(true, token -> paymentRepository.updatePurchase(values.purchaseToken, "consume", token));
        // Failures are neither thrown nor sent to onError. Instead the error code is packed into
        // SonSuccess: 0 when the backend succeeded, otherwise the code from the access check, the
        // missing user token or the backend error.
        return new ResponseValue(new SonSuccess(result.isSuccessful() ? 0 : result.getError().getCode()));
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String packageName;
        final String purchaseToken;

        public RequestValues(String packageName, String purchaseToken) {
            this.packageName = packageName;
            this.purchaseToken = purchaseToken;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SonSuccess sonSuccess;

        public ResponseValue(SonSuccess sonSuccess) {
            this.sonSuccess = sonSuccess;
        }

        public SonSuccess getSonSuccess() {
            return sonSuccess;
        }
    }
}
