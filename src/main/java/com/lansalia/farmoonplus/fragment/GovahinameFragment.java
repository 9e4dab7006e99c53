package com.lansalia.farmoonplus.fragment;

import com.lansalia.farmoonplus.R;

/**
 * Negative points of a driving licence: a web page whose address is the setting govahiname_url.
 */
public class GovahinameFragment extends WebPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.govahiname_title;
    }

    @Override
    protected int getUrlRes() {
        return R.string.govahiname_url;
    }
}
