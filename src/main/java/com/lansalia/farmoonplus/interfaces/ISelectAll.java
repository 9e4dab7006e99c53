package com.lansalia.farmoonplus.interfaces;

/** The screen that selects all its items when the toolbar's select-all box changes. */
public interface ISelectAll {
    void OnSelectAll();
}
