package com.github.zaldetra.library.seed.util;

/**
 * 以Toast的形式提供快捷语义说明
 */
public interface IToast {
    /**
     * 提示信息
     */
    void info(String message);

    /**
     * 警告信息
     */
    void warn(String message);

    /**
     * 完成信息
     */
    void done(String message);
}
