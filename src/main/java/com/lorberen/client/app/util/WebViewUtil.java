/*
 * Helpers for tearing down a WebView and for measuring its disk cache. The cache size is the sum
 * of FileUtil.getDirSize over three subdirectories of the app cache directory.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.io.File;

public class WebViewUtil {

    private WebViewUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 从父 view 移除后销毁，避免泄漏
     */
    public static void destroy(WebView webView) {
        // Detaching comes first, so the WebView is out of the view tree before loading stops and
        // destroy is called.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        // After destroy the WebView must not be used again.
        webView.destroy();
    }

    /**
     * WebView 缓存目录的字节数
     */
    public static long getCacheSize(Context context) {
        long size = 0;
        // chromium 内核的 http 缓存，以及旧内核的缓存目录
        size += FileUtil.getDirSize(new File(context.getCacheDir(), "org.chromium.android_webview"));
        size += FileUtil.getDirSize(new File(context.getCacheDir(), "webviewCache"));
        size += FileUtil.getDirSize(new File(context.getCacheDir(), "WebView"));
        return size;
    }
}
