/*
 * Lists the cache policies a request can be configured to use.
 */
package com.github.zaldetra.library.seed.http;

public enum HttpCacheType {
    NONE,   // 纯网络，节省内存
    ONLY,  // 只读缓存；如果缓存不存在才请求网络，用于一些不会发生变化的数据
    SHORT, // 超时读缓存
}
