package com.lansalia.farmoonplus.model;

/** One row of a menu list: its title and icon. */
public class Information {
    public String title;
    public int iconId;
}
