package com.lansalia.farmoonplus.shop_pro.model;

/** A user's comment on the premium version: name, text and rating (0 to 5). */
public class CommentsModel {
    private String name;
    private String comment;
    private float rate;

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public float getRate() {
        return rate;
    }
}
