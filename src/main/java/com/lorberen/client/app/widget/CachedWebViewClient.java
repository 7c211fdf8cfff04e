/*
 * Lets a WebView take images from the local Fresco image cache instead of the network. Both
 * shouldInterceptRequest overloads hand the URL to makeResponseOfCached. It answers only for URLs
 * that look like images and only when the cache holds a file for them. Returning null leaves the
 * WebView to fetch the resource itself.
 */
package com.lorberen.client.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.VideoCache;
import com.zhy.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class CachedWebViewClient extends WebViewClient {
    public static final String TAG = CachedWebViewClient.class.getSimpleName();

    /**
     * Matched by case-sensitive substring, which is why both cases are listed; mixed case such as
     * .Jpg does not match.
     */
    private String[] imageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".JPG", ".JPEG", ".PNG", ".GIF"};
    private Context context;
    private Md5FileNameGenerator videoCacheFileNameGenerator;

    public CachedWebViewClient(Context context) {
        super();
        this.context = context;
        videoCacheFileNameGenerator = new Md5FileNameGenerator();
    }

    // API-lv11
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // WebView calls this string overload on API levels below 21; from 21 on, the
        // WebResourceRequest overload below is used.
        return makeResponseOfCached(Uri.parse(url));
    }

    // API-lv21 WebResourceRequest
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return makeResponseOfCached(request.getUrl());
    }

    private WebResourceResponse makeResponseOfCached(Uri url) {
        if (isImage(url.toString())) {
            return makeResponseOfCachedImage(url);
        } else {
            return null;
        }
    }

    /**
     * Looks up the file Fresco cached for this exact URL string. A missing file or an IOException
     * yields null, so the normal network load proceeds.
     */
    private WebResourceResponse makeResponseOfCachedImage(Uri url) {
        try {
            File file = FrescoUtil.getImageCachedFile(url.toString());
            if ((file != null) && file.exists()) {
                L.v(TAG, "found image cache. url=" + url);
                // Every cached image is served with the MIME type image/jpeg, whatever its
                // extension.
                return new WebResourceResponse("image/jpeg", "utf-8", new FileInputStream(file));
            }
        } catch (IOException e) {
            L.e(TAG, "IOException occurred!");
            e.printStackTrace();
            return null;
        }
        return null;
    }

    private WebResourceResponse makeResponseOfCachedVideo(Uri url) {
        try {
            String filename = VideoCache.getDir(context) + File.separator + videoCacheFileNameGenerator.generate(url.toString());
            File file = new File(filename);

            if ((file.exists() && (file.length() >= 20 << 10))) {
                L.v(TAG, String.format(Locale.getDefault(), "found video cache. " +
                        "file size=%f MB, url=%s", file.length() / 1024f / 1024f, url));
                return new WebResourceResponse("video/mp4", "", new FileInputStream(file));
            }
        } catch (IOException e) {
            L.e(TAG, "IOException occurred!");
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Matches an extension anywhere in the URL. A path ending in photo.png?w=100 matches, and so
     * does a URL with .jpg inside a directory name.
     */
    private boolean isImage(String url) {
        for (String imgExt : imageExtensions) {
            if (url.contains(imgExt)) {
                return true;
            }
        }
        return false;
    }
}
