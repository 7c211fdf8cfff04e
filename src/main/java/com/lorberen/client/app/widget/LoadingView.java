/*
 * A full-page overlay that shows either a loading panel or a retry panel and covers the page below
 * a chosen target view. attach finds the window's content view (or the root), adds the overlay
 * there with a top margin equal to the target's bottom edge, and registers a global-layout
 * listener so the margin follows the target. detach undoes both steps. The status methods only
 * switch which panel is visible and work whether the view is attached or not.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.util.ILoadingView;
import com.lorberen.client.R;

/**
 * 整页的加载/重试提示
 * 附加到页面内容区（android.R.id.content）上，从目标 View 的底边开始盖住下面的内容，目标 View（标题栏、搜索栏等）保持可见。
 */
public class LoadingView extends FrameLayout implements ILoadingView {

    private static final String DEFAULT_RETRY_TIP = "加载失败";

    @BindView(R.id.container_loading)
    LinearLayout containerLoading;
    @BindView(R.id.container_retry)
    LinearLayout containerRetry;
    @BindView(R.id.tv_error_message)
    TextView tvErrorMessage;

    private View targetView;
    private ViewGroup hostView;

    /**
     * 目标 View 位置变化时，跟着调整顶部位置
     */
    private final ViewTreeObserver.OnGlobalLayoutListener followTarget = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateTop();
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this);
        // Binding has to come after inflate because the fields are found in the inflated layout,
        // and setStatusAsLoading below relies on them.
        ButterKnife.bind(this);
        setBackgroundResource(R.color.white);
        // 盖住的内容不再响应点击
        setClickable(true);
        setStatusAsLoading();
    }

    @Override
    public void attach(View targetView, OnClickListener retryEvent) {
        // Detaching first avoids a duplicate listener and an addView on a view that already has a
        // parent, which Android rejects with an exception.
        if (isAttached()) {
            detach();
        }
        this.targetView = targetView;
        View root = targetView.getRootView();
        View content = root.findViewById(android.R.id.content);
        // Falls back to the root view when there is no content view. Either way, the host is cast
        // to ViewGroup.
        hostView = (ViewGroup) (content != null ? content : root);

        containerRetry.setOnClickListener(retryEvent);
        // Every attach starts in the loading state, even if the view was last left showing retry.
        setStatusAsLoading();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This first margin comes from the target's current window position. followTarget updates
        // it after later layout passes.
        lp.topMargin = computeTop();
        hostView.addView(this, lp);
        hostView.getViewTreeObserver().addOnGlobalLayoutListener(followTarget);
    }

    @Override
    public boolean isAttached() {
        // Counts as attached if it has any parent, not only hostView.
        return getParent() != null;
    }

    @Override
    public void setStatusAsLoading() {
        containerLoading.setVisibility(VISIBLE);
        containerRetry.setVisibility(GONE);
    }

    @Override
    public void setStatusAsRetry(String tips) {
        tvErrorMessage.setText(tips);
        containerLoading.setVisibility(GONE);
        containerRetry.setVisibility(VISIBLE);
    }

    @Override
    public void setStatusAsRetry() {
        setStatusAsRetry(DEFAULT_RETRY_TIP);
    }

    @Override
    public void detach() {
        if (hostView != null) {
            hostView.getViewTreeObserver().removeOnGlobalLayoutListener(followTarget);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        hostView = null;
        // Clearing both fields makes a late updateTop call a no-op.
        targetView = null;
    }

    /**
     * 目标 View 底边相对于内容区顶部的距离
     */
    private int computeTop() {
        int[] target = new int[2];
        int[] host = new int[2];
        targetView.getLocationInWindow(target);
        hostView.getLocationInWindow(host);
        // Example: a target at window y 50 with height 48 and a host at y 24 gives a margin of 74.
        // A target above the host clamps to 0.
        return Math.max(0, target[1] + targetView.getHeight() - host[1]);
    }

    private void updateTop() {
        if (targetView == null || hostView == null) {
            return;
        }
        int top = computeTop();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Setting the params only when they change matters because setLayoutParams requests a
        // layout, which fires onGlobalLayout again. An unconditional set would keep re-triggering
        // layout.
        if (lp != null && lp.topMargin != top) {
            lp.topMargin = top;
            setLayoutParams(lp);
        }
    }
}
