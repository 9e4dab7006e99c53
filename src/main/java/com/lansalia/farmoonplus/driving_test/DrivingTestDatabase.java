package com.lansalia.farmoonplus.driving_test;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The driving-test questions, shipped as the asset DrivingTests.db.
 */
@Database(entities = {DrivingTest.class}, version = 1, exportSchema = false)
public abstract class DrivingTestDatabase extends RoomDatabase {

    public abstract DrivingTestDAO getDrivingTestDAO();
}
