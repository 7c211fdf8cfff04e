/*
 * Container class whose nested listener interface reports a back-to-top action through one
 * callback.
 */
package com.github.zaldetra.library.seed.ui.base;

/**
 * 功能列表
 */
public class UiFeatures {
    public interface BackTopListener {
        void onBackTop();
    }
}
