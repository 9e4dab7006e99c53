package ir.zenvadex.payment.domain.model;

/**
 * A purchase as handed to the calling app: its JSON and signature.
 */
public class SonPurchase {
    private String purchase;
    private String signature;

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
