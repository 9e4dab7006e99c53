/*
 * Room database with the single entity SupportModel at version 1. The schema is not exported, and
 * the DAO comes from the abstract getter.
 */
package com.lansalia.farmoonplus.support;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lansalia.farmoonplus.support.entity.SupportModel;

/**
 * The FAQ, shipped as the asset faq.db.
 */
@Database(entities = {SupportModel.class}, version = 1, exportSchema = false)
public abstract class SupportDatabase extends RoomDatabase {

    public abstract SupportDAO getSupportDAO();
}
