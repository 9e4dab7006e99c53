/*
 * Confirms an order at the backend as the logged-in user by applying the "confirm" action with the
 * gateway's payment details. Results come only through the async callback, so the inherited sync
 * form throws UnsupportedOperationException.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend to confirm an order after the bank reported it paid; the backend checks the
 * payment with the gateway and fails for an unpaid order.
 */
public class ConfirmOrder extends PaymentUseCase<ConfirmOrder.RequestValues, ConfirmOrder.ResponseValue> {

    public ConfirmOrder(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // The body holds three keys taken unchanged from the request: authority, reference_number
        // and sku. A null field stays in the map as a null value, since HashMap allows nulls.
        Map<String, Object> body = new HashMap<>();
        body.put("authority", values.authority);
        body.put("reference_number", values.referenceNumber);
        body.put("sku", values.sku);
        // Success gives an empty ResponseValue. A failed access check, an absent user token or a
        // rejected confirm is passed to onError with its code and detail.
        report(call(true, token -> paymentRepository.updateOrder(values.orderId, "confirm", body, token)), data -> new ResponseValue());
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String orderId;
        final String authority;
        final String referenceNumber;
        final String sku;

        public RequestValues(String orderId, String authority, String referenceNumber, String sku) {
            this.orderId = orderId;
            this.authority = authority;
            this.referenceNumber = referenceNumber;
            this.sku = sku;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
