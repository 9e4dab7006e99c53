/*
 * Looks up a product's price for an operator's subscribers without a user token. It reuses
 * GetPriceByPhoneNumber's response type and its price helper, so both lookups report the same way.
 * The sync form does the work, and the inherited async form passes its value to onSuccess.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.Operator;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserToken;

/**
 * A product's price for the subscribers of a mobile operator.
 */
public class GetPriceByOperator extends PaymentUseCase<GetPriceByOperator.RequestValues, GetPriceByPhoneNumber.ResponseValue> {

    public GetPriceByOperator(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected GetPriceByPhoneNumber.ResponseValue executeUseCaseSync(RequestValues values) {
        // The phone-number argument is null and the operator is sent as its enum constant name.
        // asUser is false, so the lambda's token is null and is not passed on.
        return GetPriceByPhoneNumber.price(call(false, token -> paymentRepository.getPrice(values.packageName, values.sku, null, values.operator.name())));
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String sku;
        final String packageName;
        final Operator operator;

        public RequestValues(String sku, String packageName, Operator operator) {
            this.sku = sku;
            this.packageName = packageName;
            this.operator = operator;
        }
    }
}
