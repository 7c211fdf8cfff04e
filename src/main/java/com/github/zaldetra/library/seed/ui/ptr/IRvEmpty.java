package com.github.zaldetra.library.seed.ui.ptr;

/**
 * 自定义接口
 * 在RecyclerView中提供，类似SwipeRefreshLayout的results属性
 */

public interface IRvEmpty {
    /**
     * 正在加载
     */
    void setStatusLoading();

    /**
     * 空数据，可以设置指定内容
     */
    void setStatusEmpty(String tip);

    /**
     * 错误状态
     */
    void setStatusError(String tip);
}
