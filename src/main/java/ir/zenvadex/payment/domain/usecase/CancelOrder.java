/*
 * Sends a cancel of an order to the backend as the logged-in user and reports only through the
 * async callback. Only executeUseCase is overridden, so calling the sync form throws
 * UnsupportedOperationException from the base class.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.Collections;

/**
 * Cancels an unpaid order at the backend.
 */
public class CancelOrder extends PaymentUseCase<CancelOrder.RequestValues, CancelOrder.ResponseValue> {

    public CancelOrder(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // The body carries just the product under "sku". On success the returned data is dropped
        // and an empty ResponseValue signals completion. A failed access check, a missing user
        // token or a backend error goes to onError with its code and detail.
        report(call(true, token -> paymentRepository.updateOrder(values.orderId, "cancel", Collections.singletonMap("sku", values.sku), token)),
                data -> new ResponseValue());
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String orderId;
        final String sku;

        public RequestValues(String orderId, String sku) {
            this.orderId = orderId;
            this.sku = sku;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
