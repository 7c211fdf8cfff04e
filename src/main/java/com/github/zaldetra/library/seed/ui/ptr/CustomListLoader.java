/*
 * Single-method interface that starts a load, with a flag telling whether to append.
 */
package com.github.zaldetra.library.seed.ui.ptr;

public interface CustomListLoader {
    /**
     * 以回调模式处理加载
     */
    void onLoadStart(boolean append);
}
