/*
 * Callback contract with one method, doSearch, that runs a search.
 */
package com.lorberen.client.app.util;

public interface SearchExecutor {
    /**
     * 执行搜索
     */
    void doSearch();
}
