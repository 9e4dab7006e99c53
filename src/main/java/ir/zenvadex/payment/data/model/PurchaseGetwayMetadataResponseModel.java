package ir.zenvadex.payment.data.model;

/**
 * One entry of a product's payment_gateways_metadata: the gateway and the product's metadata
 * there (its SKU at that gateway).
 */
public class PurchaseGetwayMetadataResponseModel {
    private PaymentGateway payment_gateway;
    private Metadata metadata;

    public PaymentGateway getPayment_gateway() {
        return payment_gateway;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class PaymentGateway {
        private Integer id;

        public Integer getId() {
            return id;
        }
    }

    public static class Metadata {
        private String sku;

        public String getSku() {
            return sku;
        }
    }
}
