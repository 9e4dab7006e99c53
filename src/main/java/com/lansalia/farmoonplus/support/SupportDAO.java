/*
 * Room DAO whose one query returns every row of the support table as a list.
 */
package com.lansalia.farmoonplus.support;

import androidx.room.Dao;
import androidx.room.Query;

import com.lansalia.farmoonplus.support.entity.SupportModel;

import java.util.List;

@Dao
public interface SupportDAO {

    @Query("SELECT * FROM support")
    List<SupportModel> getAllSupports();
}
