package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.payment.data.source.PaymentRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Whether a consume of the purchase was sent and not yet acknowledged: its package, or null.
 */
public class HasPendingConsume extends UseCase<HasPendingConsume.RequestValues, HasPendingConsume.ResponseValue, UseCase.ResponseError> {

    private final PaymentRepository paymentRepository;

    public HasPendingConsume(PaymentRepository paymentRepository) {
        this.paymentRepository = checkNotNull(paymentRepository, "paymentRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        getUseCaseCallback().onSuccess(executeUseCaseSync(values));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues values) {
        return new ResponseValue(paymentRepository.getPendingConsume(values.purchaseToken));
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String purchaseToken;

        /**
         * Pending consumes are kept per purchase token; the product is not needed to find one.
         */
        public RequestValues(String sku, String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final String data;

        public ResponseValue(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
