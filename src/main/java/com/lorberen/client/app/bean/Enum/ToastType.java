package com.lorberen.client.app.bean.Enum;

/**
 * 自定义 Toast 使用的图标分两种
 *
 */
public enum ToastType {
    /**
     * DONE is ordinal 0 and WARNING is ordinal 1.
     */
    DONE, WARNING,
}
