package com.github.zaldetra.library.seed.util;

/**
 * 自定义等待框
 */

public interface IWaitDialog {
    /**
     * 显示等待框
     *
     * @param message 提示信息
     */
    void show(String message);

    /**
     * 隐藏对话框
     */
    void dismiss();
}
