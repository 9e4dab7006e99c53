/*
 * Base for screens that show one web page. onCreateView sets the toolbar title from getTitleRes,
 * configures the WebView and loads the string resource named by getUrlRes. Subclasses supply only
 * those two resource ids.
 */
package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;

/**
 * A web page inside the app: the title and the address (a setting) come from the subclass.
 */
public abstract class WebPageFragment extends Fragment {
    public WebView webView;

    protected abstract int getTitleRes();

    protected abstract int getUrlRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getString(getTitleRes()));
        webView = view.findViewById(R.id.webview_page);
        // JavaScript and DOM storage are both switched on before any page is loaded, so they apply
        // from the first request.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(getUrlRes()));
        return view;
    }
}
