/*
 * Shows a web-based live support page inside the activity's own WebView. onCreate inflates the
 * layout, finds the WebView and hands it to setupWebView, which installs a client and display
 * settings before loading the page. The client keeps all navigation in this view and shows a
 * progress dialog while content loads. The back button walks the WebView's history before it
 * closes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SucLiveSupportView extends Activity {

    private WebView webView;
    private String liveSupportUrl = "http://operator.providesupport.com";

    @Override
    public void onBackPressed() {

        // Back steps through the pages visited in this view, and the activity closes only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_live_support_view);
        DebugLog.logInfo("Activity", "SucLiveSupportView");
        webView = (WebView) findViewById(R.id.live_support_web_view);
        setupWebView();
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            // Holds at most one dialog. onLoadResource fires once per loaded resource, so the null
            // check stops a new dialog opening for every image or script, and onPageFinished
            // clears the field so the next page gets a fresh one.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SucLiveSupportView.this);
                    progressDialog.setMessage("");
                    progressDialog.show();

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps followed links inside this
                // WebView rather than handing them to another app.
                view.loadUrl(url);
                return true;

            }
        });

        // JavaScript is turned on, and the page is laid out at full width, zoomed out to fit, with
        // zoom controls available.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(liveSupportUrl);
    }
}
