package com.lansalia.farmoonplus.shop_pro.model;

/** A premium feature shown in the shop: title, description and its picture's storage path. */
public class FeaturesModel {
    private String title;
    private String description;
    private String pic;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPic() {
        return pic;
    }
}
