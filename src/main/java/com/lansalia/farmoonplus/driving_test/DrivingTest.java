package com.lansalia.farmoonplus.driving_test;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One driving-test question with four answers; correctAnswer is the number (1-4) of the right one.
 */
@Entity(tableName = "DrivingTests")
public class DrivingTest {

    @PrimaryKey
    public int id;
    public String question;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public int correctAnswer;
}
