/*
 * Reads every stored driving-test question through Room, ordered by id.
 */
package com.lansalia.farmoonplus.driving_test;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DrivingTestDAO {

    @Query("SELECT * FROM DrivingTests ORDER BY id")
    List<DrivingTest> getAllTests();
}
