/*
 * Builds three WeplantService proxies that share one OkHttp client and one disk cache and differ
 * only in their request cache policy. They are rebuilt when the application instance or the base
 * address changes. Each call goes through a dynamic proxy that picks a token-adding or a
 * token-free Retrofit service from the method's @ACCESS_TOKEN_NONE annotation. A network
 * interceptor rewrites every GET response to be storable but stale at once. As a result the
 * network-only proxy keeps fetching, while the cache-only and short-cache proxies can serve the
 * stored copy. Each proxy is also registered with HttpUtil together with its cache type.
 */
package com.lorberen.client.app.http;

import android.content.Context;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.github.zaldetra.library.seed.http.HttpCacheType;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.github.zaldetra.library.seed.http.RetroInfo;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.util.ApiTools;
import com.zhy.utils.L;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 接口入口：get() 纯网络，getCacheOnly() 只读缓存（没有缓存时返回 504），getCacheShort() 短时缓存。
 * 三种方式共用一个 OkHttp 缓存；除了 @ACCESS_TOKEN_NONE 的接口，每个请求都带 token 参数。
 * Retrofit 不能 create() 继承了其他接口的接口，所以这里是一个转发到 WeplantService 的动态代理。
 */
public interface Api extends WeplantService {
    /**
     * 系统属性：服务器地址，例如测试或启动时用的本地服务器
     */
    String PROPERTY_BASE = "weplant.api.base";
    String DEFAULT_BASE = "http://app.example";

    /**
     * 服务器地址（结尾不带 /），每次读取系统属性 weplant.api.base，没有时为 DEFAULT_BASE
     */
    static String getBaseHost() {
        // All trailing slashes are stripped, so a property value ending in "//" loses both, and
        // Client.get() then appends exactly one "/".
        return System.getProperty(PROPERTY_BASE, DEFAULT_BASE).replaceAll("/+$", "");
    }

    /** 纯网络，响应仍写入缓存，供 getCacheOnly() 使用 */
    static Api get() {
        return Client.get().apiNone;
    }

    /** 只读缓存；缓存里没有时 OkHttp 返回 504，调用方再走网络 */
    static Api getCacheOnly() {
        return Client.get().apiOnly;
    }

    /** 缓存未超过 SHORT_CACHE_SECONDS 时读缓存，否则请求网络 */
    static Api getCacheShort() {
        return Client.get().apiShort;
    }

    /** 清空接口缓存，可在任意线程调用 */
    static void clearCache() {
        Client.get().clearCache();
    }

    /** 取消尚未完成的请求（页面销毁时调用） */
    static void cancelRequests(Collection<? extends Call<?>> calls) {
        // A copy, because a cancelled call may be removed from the caller's list.
        for (Call<?> call : new ArrayList<>(calls)) {
            // Calls that are already cancelled are skipped, so repeating this on the same list
            // touches only the calls still live.
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Holds the shared cache and the three proxies; built on first use from the application's cache
     * dir and registered with HttpUtil for the seed list fragments.
     */
    final class Client {
        private static final String TAG = "Api";
        /**
         * The shared disk cache under cacheDir/http gets 30 MiB, which is 31,457,280 bytes.
         */
        private static final long CACHE_SIZE = 30 * 1024 * 1024;
        /**
         * getCacheShort() accepts a cached response for up to 300 seconds.
         */
        private static final int SHORT_CACHE_SECONDS = 5 * 60;
        private static final String PARAM_TOKEN = "token";

        /**
         * The field is volatile so that the unsynchronized first check in get() sees a fully built
         * Client.
         */
        private static volatile Client instance;

        private final Context app;
        private final String baseUrl;
        private final Cache cache;
        private final Api apiNone;
        private final Api apiOnly;
        private final Api apiShort;

        /**
         * Built anew when the application or the base address has changed since the last one
         * (a new process under test), so requests always go to the current server.
         */
        static Client get() {
            Context app = WeplantApplication.getInstance();
            // Retrofit 的 baseUrl，WeplantService 里的路径都是相对的 "api/..."
            String baseUrl = Api.getBaseHost() + "/";
            Client client = instance;
            // This is a double check. The fast path skips the lock while the stored client still
            // matches, and the second check inside the lock keeps two threads from both building a
            // Client.
            if (client == null || client.app != app || !client.baseUrl.equals(baseUrl)) {
                synchronized (Client.class) {
                    client = instance;
                    if (client == null || client.app != app || !client.baseUrl.equals(baseUrl)) {
                        client = new Client(app, baseUrl);
                        instance = client;
                    }
                }
            }
            return client;
        }

        private Client(Context app, String baseUrl) {
            this.app = app;
            this.baseUrl = baseUrl;
            // All three proxies read and write this one Cache, which is why getCacheOnly() can
            // return what get() fetched earlier.
            cache = new Cache(new File(app.getCacheDir(), "http"), CACHE_SIZE);
            // StoreInterceptor is added as a network interceptor, so it runs on real network
            // responses before OkHttp stores them, and its header rewrite decides what the cache
            // keeps.
            OkHttpClient base = new OkHttpClient.Builder()
                    .cache(cache)
                    .addNetworkInterceptor(new StoreInterceptor())
                    .build();

            RetroInfo<WeplantService> none = newApi(base, HttpCacheType.NONE);
            RetroInfo<WeplantService> only = newApi(base, HttpCacheType.ONLY);
            RetroInfo<WeplantService> shortly = newApi(base, HttpCacheType.SHORT);
            apiNone = (Api) none.apiSet;
            apiOnly = (Api) only.apiSet;
            apiShort = (Api) shortly.apiSet;

            HttpUtil.registerApi(WeplantService.class, none, only, shortly);
        }

        private RetroInfo<WeplantService> newApi(OkHttpClient base, final HttpCacheType cacheType) {
            OkHttpClient.Builder builder = base.newBuilder();
            // NONE adds no cache-mode interceptor, so get() sees every stored response as stale
            // (max-age=0) and goes to the network.
            if (cacheType != HttpCacheType.NONE) {
                builder.addInterceptor(new CacheModeInterceptor(cacheType));
            }
            OkHttpClient clientNoToken = builder.build();
            // This client is built from clientNoToken, so both clients share the cache-mode
            // interceptor, and only this one adds the token.
            OkHttpClient clientToken = clientNoToken.newBuilder()
                    .addInterceptor(new TokenInterceptor(HttpUrl.parse(baseUrl).host()))
                    .build();

            Retrofit retrofitToken = newRetrofit(clientToken);
            final WeplantService withToken = retrofitToken.create(WeplantService.class);
            final WeplantService withoutToken = newRetrofit(clientNoToken).create(WeplantService.class);

            Api api = (Api) Proxy.newProxyInstance(Api.class.getClassLoader(), new Class<?>[]{Api.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Object methods never reach Retrofit. equals and hashCode work by
                            // proxy identity, and the remaining case (toString) returns a string
                            // naming the cache type.
                            if (method.getDeclaringClass() == Object.class) {
                                switch (method.getName()) {
                                    case "equals":
                                        return proxy == args[0];
                                    case "hashCode":
                                        return System.identityHashCode(proxy);
                                    default:
                                        return "Api(" + cacheType + ")";
                                }
                            }
                            // The annotation is read from the called method itself, and any method
                            // without @ACCESS_TOKEN_NONE is sent to withToken.
                            WeplantService target = method.isAnnotationPresent(ACCESS_TOKEN_NONE.class)
                                    ? withoutToken : withToken;
                            try {
                                return method.invoke(target, args);
                            } catch (InvocationTargetException e) {
                                // The reflection wrapper is removed, so callers see the exception
                                // the Retrofit service threw rather than
                                // InvocationTargetException.
                                throw e.getCause();
                            }
                        }
                    });

            RetroInfo<WeplantService> info = new RetroInfo<>();
            info.apiSet = api;
            info.cacheType = cacheType;
            // RetroInfo keeps the Retrofit that carries the token, while the token-free Retrofit
            // is reachable only through the proxy.
            info.retrofit = retrofitToken;
            return info;
        }

        private Retrofit newRetrofit(OkHttpClient client) {
            // The scalars converter is added first so that Call<String> methods get the raw body,
            // and every other type falls through to fastjson.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())       // Call<String>
                    .addConverterFactory(Retrofit2ConverterFactory.create())     // beans
                    .build();
        }

        private void clearCache() {
            try {
                // A failure is only logged, so clearCache() never throws to its caller.
                cache.evictAll();
            } catch (IOException e) {
                L.e(TAG, "clearCache failed: " + e);
            }
        }

        /**
         * Adds the access token as the query parameter "token" to requests for our own server.
         */
        private static final class TokenInterceptor implements Interceptor {
            private final String apiHost;

            TokenInterceptor(String apiHost) {
                this.apiHost = apiHost;
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Requests to any other host pass through unchanged, so the token is sent only to
                // the configured server's host.
                if (!request.url().host().equals(apiHost)) {
                    return chain.proceed(request);
                }
                // setQueryParameter replaces an existing token value instead of adding a second
                // one. The token is read on each request, so a changed token applies to the next
                // one.
                HttpUrl url = request.url().newBuilder()
                        .setQueryParameter(Client.PARAM_TOKEN, ApiTools.getInstance().getAccessToken())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }

        /**
         * Sets the request's cache policy for getCacheOnly() and getCacheShort().
         */
        private static final class CacheModeInterceptor implements Interceptor {
            private final CacheControl cacheControl;

            CacheModeInterceptor(HttpCacheType cacheType) {
                // ONLY uses FORCE_CACHE, which is only-if-cached with unlimited staleness, so
                // OkHttp answers 504 on a miss. SHORT accepts a response up to 300 seconds past
                // its freshness. Because StoreInterceptor makes every response stale at once, that
                // means up to 300 seconds after the fetch.
                cacheControl = cacheType == HttpCacheType.ONLY
                        ? CacheControl.FORCE_CACHE
                        : new CacheControl.Builder().maxStale(Client.SHORT_CACHE_SECONDS, TimeUnit.SECONDS).build();
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                // This runs as an application interceptor, so the policy is in place before OkHttp
                // looks up the cache.
                return chain.proceed(chain.request().newBuilder().cacheControl(cacheControl).build());
            }
        }

        /**
         * Makes every GET response storable whatever the server says (no-store, no-cache, Pragma), and
         * stale at once: get() still goes to the network, while the cache modes accept it as stale.
         */
        private static final class StoreInterceptor implements Interceptor {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Non-GET responses keep their headers, since OkHttp caches only GET responses
                // anyway.
                if (!"GET".equals(chain.request().method())) {
                    return response;
                }
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "max-age=0")
                        .build();
            }
        }
    }
}
