/*
 * Public mutable holder bundling a value of type T, a cache policy and a Retrofit instance.
 */
package com.github.zaldetra.library.seed.http;

import retrofit2.Retrofit;

/**
 * Retro对象封装数据
 */

public class RetroInfo<T> {
    public T apiSet;
    public HttpCacheType cacheType;
    public Retrofit retrofit;
}
