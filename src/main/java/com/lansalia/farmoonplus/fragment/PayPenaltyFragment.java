/*
 * Opens the penalty payment page, whose URL is a string resource, in a WebView and pre-fills its
 * BillId and PayId form fields with the IDs passed in the arguments. After each finished page
 * load, a script delayed by 1.5 seconds sets those fields unless either ID is "0". On Android
 * before KitKat, only pages whose URL contains "BillPayment" are filled. A loading dialog is shown
 * when loading starts and dismissed when a page finishes.
 */
package com.lansalia.farmoonplus.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import org.json.JSONObject;

public class PayPenaltyFragment extends Fragment {
    public WebView webview_trafficplan;
    private String payid, billid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_penalty, container, false);
        initViews(view);
        // initViews starts the load before getData reads the IDs; this works because
        // onPageFinished runs later on the main thread, after onCreateView returns. Both
        // "paymentId" and "billId" must be in the arguments, since the page callback calls equals
        // on them.
        getData();
        return view;
    }

    private void getData() {
        Bundle bundle = getArguments();
         payid = bundle.getString("paymentId");
         billid = bundle.getString("billId");

    }

    private void initViews(View v) {
        webview_trafficplan = v.findViewById(R.id.webview_payment);
        initWebView(getResources().getString(R.string.pay_penalty_url));
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView(final String url) {

        webview_trafficplan.setVisibility(View.VISIBLE);
        webview_trafficplan.setVerticalScrollBarEnabled(true);
        webview_trafficplan.setScrollContainer(true);
        webview_trafficplan.getSettings().setJavaScriptEnabled(true);
        webview_trafficplan.loadData("", "text/html", null);

        webview_trafficplan.addJavascriptInterface(this, "HTMLOUT");
        webview_trafficplan.getSettings().setAllowContentAccess(true);
        webview_trafficplan.getSettings().setAllowFileAccess(true);
        webview_trafficplan.getSettings().setDatabaseEnabled(true);
        webview_trafficplan.getSettings().setDomStorageEnabled(true);
        webview_trafficplan.loadUrl(url);
        CustomDialog.getInstance().show();
        // Set after loadUrl but in the same main-thread turn, so it still receives the callbacks
        // of that load.
        webview_trafficplan.setWebViewClient(new WebViewClient() {

            public void onPageStarted(final WebView view, String url, Bitmap favicon) {


            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load, so the page stops and only
                // the toast is shown.
                super.onReceivedSslError(view, handler, error);
                CustomToast.getInstance(getActivity()).showToast("خطا در بارگذاری اطلاعات");
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // The 1500 ms delay gives the page time to build its form before the script
                    // looks up the fields. JSONObject.quote turns each ID into an escaped
                    // JavaScript string, so 123 becomes "123".
                    new Handler().postDelayed(
                            () -> {
                                if (!billid.equals("0") && !payid.equals("0")) {
                                    String javaScript = " javascript:(function myFunction() { var bill = document.getElementById(\"BillId\"); var payid = document.getElementById(\"PayId\");   bill.value = " + JSONObject.quote(billid) + ";payid.value = " + JSONObject.quote(payid) + ";})();";
                                    webview_trafficplan.loadUrl(javaScript);
                                }
                            }
                            , 1500);
                } else {
                    new Handler().postDelayed(
                            () -> {
                                if (url.contains("BillPayment") && !billid.equals("0") && !payid.equals("0")) {
                                    String javaScript = " javascript:(function myFunction() { var bill = document.getElementById(\"BillId\"); var payid = document.getElementById(\"PayId\");   bill.value = " + JSONObject.quote(billid) + ";payid.value = " + JSONObject.quote(payid) + ";})();";
                                    webview_trafficplan.loadUrl(javaScript, null);
                                }
                            }
                            , 1500);
                }

                // Runs on every finished page, so the dialog closes at once while the fill script
                // is still waiting out its 1.5 seconds.
                CustomDialog.getInstance().dismiss();

            }
        });
    }


}
