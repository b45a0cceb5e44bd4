package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent X5's IX5WebChromeClient (com.tencent.smtt.export.external.interfaces), only
 * for its CustomViewCallback: told when a full-screen view (a video) is closed.
 */
public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
