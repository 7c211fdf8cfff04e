package com.github.zaldetra.library.seed.ui.ptr;

import java.util.List;

/**
 * 自定义加载完成状态回调
 */
public interface CustomListLoaderListener<T> {
    /**
     * 加载成功
     */
    void onLoadSuccess(List<T> data);

    /**
     * 加载失败
     */
    void onLoadFailed(String tip);
}
