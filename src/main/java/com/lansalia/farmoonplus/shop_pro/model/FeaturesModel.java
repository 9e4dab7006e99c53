package com.lansalia.farmoonplus.shop_pro.model;

/** A premium feature shown in the shop: title and its picture's storage path. */
public class FeaturesModel {
    private String title;
    private String pic;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
