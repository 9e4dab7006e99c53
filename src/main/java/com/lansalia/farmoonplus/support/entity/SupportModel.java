package com.lansalia.farmoonplus.support.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One question of the support FAQ (asset faq.db, table "support") and its answer. */
@Entity(tableName = "support")
public class SupportModel {
    @PrimaryKey
    public int id;
    @NonNull
    public String question = "";
    @NonNull
    public String answer = "";
}
