package com.lansalia.farmoonplus.shop_pro.model;

/**
 * A purchasable package. roban and pricePic are storage paths of its ribbon and price pictures,
 * colorButton the button colour as hex digits without '#'.
 */
public class PackageModel {
    private String title;
    private String price;
    private String sku;
    private String roban;
    private String pricePic;
    private String colorButton;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getRoban() {
        return roban;
    }

    public String getPricePic() {
        return pricePic;
    }

    public String getColorButton() {
        return colorButton;
    }
}
