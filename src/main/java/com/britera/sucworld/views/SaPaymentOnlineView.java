/*
 * Shows the page named by the PaymentLink extra inside a WebView and keeps every followed link in
 * that same view. A custom client shows a progress dialog on a page's first resource load and
 * dismisses it when the page finishes. The back key steps through the WebView history before it
 * leaves the activity.
 */
package com.britera.sucworld.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaPaymentOnlineView extends Activity {
    private WebView webView;
    private String paymentLink;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            // Null means no dialog exists for the current load; the callbacks below share this
            // field.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires once per resource, so this check creates at most one dialog
                // per page.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SaPaymentOnlineView.this);
                    progressDialog.setMessage("");
                    // Skips showing while the activity is finishing, when its window may no longer
                    // accept a dialog.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Reset so that the next page's first resource creates a fresh dialog.
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL here tells the WebView the navigation is
                // handled, so links stay in this view.
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, overview mode scales the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(paymentLink);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the live-support layout and its WebView id.
        setContentView(R.layout.sa_live_support_view);
        DebugLog.logInfo("Activity", "SaPaymentOnlineView");
        webView = (WebView) findViewById(R.id.live_support_web_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paymentLink = extras.getString("PaymentLink");
        }
        setupWebView();
    }
}
