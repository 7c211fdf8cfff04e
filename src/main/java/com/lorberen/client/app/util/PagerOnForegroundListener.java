package com.lorberen.client.app.util;

/**
 * Callback for a pager page coming to the foreground, with a lazyLoad flag supplied by the caller.
 */
public interface PagerOnForegroundListener {
    void pagerOnForeground(boolean lazyLoad);
}
