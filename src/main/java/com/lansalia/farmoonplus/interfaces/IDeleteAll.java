package com.lansalia.farmoonplus.interfaces;

/** The screen that deletes all its selected items when the toolbar's delete icon is tapped. */
public interface IDeleteAll {
    void onDelete();
}
