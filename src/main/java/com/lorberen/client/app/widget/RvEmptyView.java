/*
 * Placeholder for an empty list that switches between three inflated containers (loading, error,
 * empty) and keeps exactly one visible. The constructors chain to the three-argument one, which
 * inflates the layout into this FrameLayout, binds the fields and starts in the loading state. The
 * error and empty methods set their message text first and then switch.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.ui.ptr.IRvEmpty;
import com.lorberen.client.R;

/**
 * 列表为空时的统一提示：加载中 / 出错 / 暂无数据，同一时间只显示其中一种
 */
public class RvEmptyView extends FrameLayout implements IRvEmpty {

    @BindView(R.id.container_loading)
    ViewGroup containerLoading;
    @BindView(R.id.container_error)
    ViewGroup containerError;
    @BindView(R.id.container_empty)
    ViewGroup containerEmpty;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    public RvEmptyView(Context context) {
        this(context, null);
    }

    public RvEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_rv_empty, this);
        ButterKnife.bind(this);
        // Starting as loading means a list shows the loading view before its first result arrives.
        setStatusLoading();
    }

    @Override
    public void setStatusLoading() {
        showOnly(containerLoading);
    }

    @Override
    public void setStatusEmpty(String tip) {
        tvEmpty.setText(tip);
        showOnly(containerEmpty);
    }

    @Override
    public void setStatusError(String tip) {
        tvError.setText(tip);
        showOnly(containerError);
    }

    /**
     * Compares by reference against the three bound fields, so passing any other ViewGroup hides
     * all three.
     */
    private void showOnly(ViewGroup container) {
        containerLoading.setVisibility(container == containerLoading ? VISIBLE : GONE);
        containerError.setVisibility(container == containerError ? VISIBLE : GONE);
        containerEmpty.setVisibility(container == containerEmpty ? VISIBLE : GONE);
    }
}
