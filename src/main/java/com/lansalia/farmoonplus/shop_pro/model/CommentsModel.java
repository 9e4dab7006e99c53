package com.lansalia.farmoonplus.shop_pro.model;

/** A user's comment on the premium version: name and text. */
public class CommentsModel {
    private String name;
    private String comment;

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
