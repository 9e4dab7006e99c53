/*
 * Plain data holder for one penalty: ten private fields with getters. Only barcode, plaque and
 * sumPrice have setters here.
 */
package com.lansalia.farmoonplus.model.penalties;

/**
 * One traffic penalty of a plate, as the app backend sends it. JSONParser sets sumPrice on each: the
 * total of all the plate's penalties.
 */
public class UserPenalties {
    private String barcode;
    private String plaque;
    private String date;
    private String type;
    private String place;
    private String city;
    /**
     * price is this penalty alone, while sumPrice repeats the plate's total on every penalty. For
     * example, penalties of 300 and 500 each carry sumPrice 800.
     */
    private long price;
    private String paymentId;
    private String billId;
    private long sumPrice;

    public String getBarcode() {
        return barcode;
    }

    public String getPlaque() {
        return plaque;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getPlace() {
        return place;
    }

    public String getCity() {
        return city;
    }

    public long getPrice() {
        return price;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getBillId() {
        return billId;
    }

    public long getSumPrice() {
        return sumPrice;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public void setSumPrice(long sumPrice) {
        this.sumPrice = sumPrice;
    }
}
