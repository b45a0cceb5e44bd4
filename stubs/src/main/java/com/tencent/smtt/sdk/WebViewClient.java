package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/**
 * Stand-in for Tencent X5's WebViewClient (com.tencent.smtt.sdk.WebViewClient): the page events
 * the stand-in WebView hands on from Android's web view. By default a link loads in the view.
 */
public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
