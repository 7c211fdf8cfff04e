/*
 * The list footer for the load-more library. It inflates a progress bar and a label into itself,
 * and each state method sets the text and spinner through one private show helper, while hide
 * takes it out of layout. getFooterView returns this same instance, so the list receives this view
 * as its footer.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.loadingviewfinal.ILoadMoreView;

import com.lorberen.client.R;

/**
 * 列表底部"加载更多"的统一样式：加载中 / 没有更多 / 加载失败
 */
public class LoadMoreFooterView extends FrameLayout implements ILoadMoreView {

    private ProgressBar pbLoading;
    private TextView tvLoadMore;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_load_more_footer, this);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        // Starts in the normal state, so a freshly built footer shows the pull-up hint without the
        // spinner.
        showNormal();
    }

    @Override
    public void showNormal() {
        show(false, "上拉加载更多");
    }

    @Override
    public void showNoMore() {
        show(false, "没有更多了");
    }

    @Override
    public void showLoading() {
        show(true, "加载中…");
    }

    @Override
    public void showFail(Exception e) {
        // The exception is not used, so every failure shows the same retry text.
        show(false, "加载失败，点击重试");
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public View getFooterView() {
        return this;
    }

    private void show(boolean loading, String text) {
        // Every visible state passes through here, which undoes an earlier hide().
        setVisibility(VISIBLE);
        pbLoading.setVisibility(loading ? VISIBLE : GONE);
        tvLoadMore.setText(text);
    }
}
