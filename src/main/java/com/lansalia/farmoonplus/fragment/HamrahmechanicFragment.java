package com.lansalia.farmoonplus.fragment;

import com.lansalia.farmoonplus.R;

/**
 * Car prices: a web page whose address is the setting hamrahmechanic_url.
 */
public class HamrahmechanicFragment extends WebPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.hamrahmechanic_title;
    }

    @Override
    protected int getUrlRes() {
        return R.string.hamrahmechanic_url;
    }
}
