/*
 * Handles HTML5 video fullscreen for a WebView. videoView and videoViewCallback are non-null
 * exactly while a fullscreen view is shown. onShowCustomView fills them and swaps the page for the
 * video container. onHideCustomView reverses the swap, tells WebView through the callback and
 * clears them.
 */
package com.lorberen.client.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持 html5 视频全屏的 WebChromeClient：全屏时隐藏页面内容，把视频 view 放到 activityVideoView 中，
 * 退出全屏时还原。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;

    private View videoView;
    private CustomViewCallback videoViewCallback;

    /**
     * @param activityNonVideoView 页面内容，全屏时隐藏
     * @param activityVideoView    全屏视频的容器
     * @param loadingView          视频加载中显示的 view，可为 null
     * @param webView              所属的 WebView（视频在其中播放，这里不需要保存）
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second fullscreen request while one is showing is refused at once through its own
        // callback, which leaves the current video in place.
        if (videoView != null) {
            // 已经在全屏
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing when not in fullscreen, so a repeated hide has no effect.
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        if (videoViewCallback != null) {
            // The WebView is told only after the video view has been detached and the page
            // restored.
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, the default from WebChromeClient is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
