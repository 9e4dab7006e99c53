package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.PaymentVariable;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.user.domain.usecase.GetUserToken;

/**
 * A product as the logged-in user sees it: its type and gateways, and the user's purchase of it
 * if any. The caller compares the type with the one it asked for.
 */
public class GetPurchasesBySKU extends PaymentUseCase<GetPurchasesBySKU.RequestValues, GetPurchasesBySKU.ResponseValue> {

    public GetPurchasesBySKU(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        report(call(true, token -> paymentRepository.getSkuDetail(values.sku, token)), ResponseValue::new);
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String sku;

        /**
         * The backend answers the product whatever its type; the caller checks the type.
         */
        public RequestValues(String sku, PaymentVariable.SKUTypeEnum skuType) {
            this.sku = sku;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SKUDetail skuDetail;

        public ResponseValue(SKUDetail skuDetail) {
            this.skuDetail = skuDetail;
        }

        public SKUDetail getSKUDetail() {
            return skuDetail;
        }
    }
}
