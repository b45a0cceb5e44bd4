package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

/**
 * Stand-in for Tencent X5's web view extension (IX5WebViewExtension), which only the X5 core
 * provides. The X5 stand-in runs on Android's own web view, so there is never one.
 */
public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);
}
