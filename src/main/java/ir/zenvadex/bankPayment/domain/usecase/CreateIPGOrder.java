/*
 * Sends one order request built from the request values, with the bank gateway picked from the
 * product's gateway list, and turns the backend's JSON answer into a ResponseValue. The inherited
 * call hands a token to the createOrder request, and report receives the answer together with a
 * Gson parser. Callers then read the gateway and Metadata to open the payment, or
 * getPurchaseDetail when the product is already held.
 */
package ir.zenvadex.bankPayment.domain.usecase;

import com.google.gson.Gson;

import ir.zenvadex.Zenvadex;
import ir.zenvadex.base.UseCase;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.domain.PaymentVariable;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.payment.domain.model.SKUGateway;
import ir.zenvadex.payment.domain.model.SonPurchase;
import ir.zenvadex.payment.domain.usecase.PaymentUseCase;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the logged-in user's order of a product, to be paid through the first bank gateway the
 * product offers. The answer names the gateway and how to open it: its page's address, or the
 * token the bank's app takes. For a product the user already holds it is that purchase instead.
 */
public class CreateIPGOrder extends PaymentUseCase<CreateIPGOrder.RequestValues, CreateIPGOrder.ResponseValue> {

    public CreateIPGOrder(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        super(paymentRepository, checkClientAccess, getUserToken);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // The map's keys are the field names the order request carries; skuType goes in as its
        // getValue, not as the enum itself.
        Map<String, Object> order = new HashMap<>();
        order.put("sku", values.sku);
        order.put("type", values.skuType.getValue());
        order.put("developer_payload", values.developerPayload);
        order.put("phone_number", values.phoneNumber);
        // This is null when the list holds no bank gateway, and the key is still put with a null
        // value.
        order.put("payment_gateway", bankGateway(values.gateways));
        // The answer is parsed with Gson into ResponseValue, whose field names match the backend's
        // keys.
        report(call(true, token -> paymentRepository.createOrder(order, token)), json -> new Gson().fromJson(json, ResponseValue.class));
    }

    /**
     * Returns the name of the first gateway, in list order, that is parsian, asanPardakht, melat
     * or digipay; for [cafebazaar, melat, parsian] that is "melat". cafebazaar and undefine are
     * passed over, so an empty list, or one holding only those two, gives null.
     */
    private static String bankGateway(List<SKUGateway> gateways) {
        for (SKUGateway gateway : gateways) {
            switch (gateway.getIdentifier()) {
                case parsian:
                case asanPardakht:
                case melat:
                case digipay:
                    return gateway.getIdentifier().name();
                default:
                    break;
            }
        }
        return null;
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String sku;
        final PaymentVariable.SKUTypeEnum skuType;
        final String developerPayload;
        final String phoneNumber;
        final List<SKUGateway> gateways;

        public RequestValues(String sku, PaymentVariable.SKUTypeEnum skuType, String developerPayload, String phoneNumber, List<SKUGateway> gateways) {
            this.sku = sku;
            this.skuType = skuType;
            this.developerPayload = developerPayload;
            this.phoneNumber = phoneNumber;
            this.gateways = gateways;
        }
    }

    /**
     * The backend's answer to the order.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private Integer id;
        private String order_id;
        /**
         * Gson matches the backend's string to a constant name such as "melat"; an unknown name
         * leaves this null, not undefine.
         */
        private Zenvadex.GatewayEnum payment_gateway;
        private Metadata metadata;
        private SKUDetail.Purchase purchase;
        private String signature;

        public Integer getId() {
            return id;
        }

        public String getOrderId() {
            return order_id;
        }

        public Zenvadex.GatewayEnum getPaymentGateway() {
            return payment_gateway;
        }

        public Metadata getMetadata() {
            return metadata;
        }

        /**
         * The purchase the user already holds, or null.
         */
        public SonPurchase getPurchaseDetail() {
            // A held purchase is returned as a SonPurchase that carries its signature, with the
            // purchase serialized by its toJson.
            if (purchase == null) {
                return null;
            }
            SonPurchase detail = new SonPurchase();
            detail.setPurchase(purchase.toJson());
            detail.setSignature(signature);
            return detail;
        }
    }

    public static class Metadata {
        private String url;
        private String token;

        public String getUrl() {
            return url;
        }

        public String getToken() {
            return token;
        }
    }
}
