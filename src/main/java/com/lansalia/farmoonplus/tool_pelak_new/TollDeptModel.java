package com.lansalia.farmoonplus.tool_pelak_new;

/** One toll debt of a plate: when and where it was incurred and its amount in rials. */
public class TollDeptModel {
    private String date;
    private String place;
    private long amount;

    public String getDate() {
        return date;
    }

    public String getPlace() {
        return place;
    }

    public long getAmount() {
        return amount;
    }
}
