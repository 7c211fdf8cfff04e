package com.github.zaldetra.library.seed.util;

import android.view.View;

/**
 * 加载提示页抽象
 */
public interface ILoadingView {
    /**
     * 附加到指定View并处理加载页的相关样式与事件响应
     *
     * @param targetView 原View
     * @param retryEvent 加载页的响应事件，null则不提供
     */
    void attach(View targetView, View.OnClickListener retryEvent);

    /**
     * 是否已经附加到前台了
     *
     * @return true-已附加状态；false-未附加状态
     */
    boolean isAttached();

    /**
     * 设置为加载状态
     */
    void setStatusAsLoading();

    /**
     * 设置为重试状态并提供提示内容
     */
    void setStatusAsRetry(String tips);

    /**
     * This overload has no tip argument, so the shown text is left to the implementer.
     */
    void setStatusAsRetry();

    /**
     * 从目标View上移除加载页
     */
    void detach();
}
