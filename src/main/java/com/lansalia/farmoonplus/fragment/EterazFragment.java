package com.lansalia.farmoonplus.fragment;

import com.lansalia.farmoonplus.R;

/**
 * Objection to a penalty: a web page whose address is the setting eteraz_url.
 */
public class EterazFragment extends WebPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.eteraz_title;
    }

    @Override
    protected int getUrlRes() {
        return R.string.eteraz_url;
    }
}
