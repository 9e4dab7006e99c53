package ir.zenvadex.payment.domain.model;

/**
 * A product's price for a phone number or operator, or the error detail of the query.
 */
public class SonGetPrice {
    private final GetPrice getPrice;
    private final String errorDetail;

    public SonGetPrice(GetPrice getPrice, String errorDetail) {
        this.getPrice = getPrice;
        this.errorDetail = errorDetail;
    }

    public GetPrice getGetPrice() {
        return getPrice;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public static class GetPrice {
        private int price;
        private String introductoryPrice;

        public int getPrice() {
            return price;
        }

        public String getIntroductoryPrice() {
            return introductoryPrice;
        }
    }
}
