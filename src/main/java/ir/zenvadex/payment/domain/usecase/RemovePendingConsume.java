/*
 * Deletes the pending consume recorded for a purchase token; it is the counterpart of the entry
 * ConsumePurchase adds before its backend call. It extends UseCase directly rather than the
 * payment base, so it makes no access check and needs no user token.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.payment.data.source.PaymentRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Forgets the pending consume of a purchase once the backend acknowledged it.
 */
public class RemovePendingConsume extends UseCase<RemovePendingConsume.RequestValues, UseCase.ResponseValue, UseCase.ResponseError> {

    private final PaymentRepository paymentRepository;

    public RemovePendingConsume(PaymentRepository paymentRepository) {
        this.paymentRepository = checkNotNull(paymentRepository, "paymentRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // The async form always calls onSuccess, passing the null value the sync form returns.
        getUseCaseCallback().onSuccess(executeUseCaseSync(values));
    }

    @Override
    protected UseCase.ResponseValue executeUseCaseSync(RequestValues values) {
        paymentRepository.removePendingConsume(values.purchaseToken);
        // No data comes back, so null is the only response value this use case ever produces.
        return null;
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String purchaseToken;

        public RequestValues(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }
}
