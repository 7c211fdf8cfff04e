/*
 * Keeps one process-wide HttpProxyCacheServer, created on the first request. It uses the
 * application context, a cache directory from getDir, and MD5-based cache file names. Later calls
 * return the same proxy and ignore their context argument.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

/**
 * 视频边播边缓存：播放时使用 getVideoProxy(ctx).getProxyUrl(url)
 */
public class VideoCache {

    private static HttpProxyCacheServer proxy;

    private VideoCache() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static synchronized HttpProxyCacheServer getVideoProxy(Context context) {
        if (proxy == null) {
            // Only the application context is kept, so the proxy holds no reference to a calling
            // Activity.
            Context appContext = context.getApplicationContext();
            proxy = new HttpProxyCacheServer.Builder(appContext)
                    .cacheDirectory(new File(getDir(appContext)))
                    .fileNameGenerator(new Md5FileNameGenerator())
                    .build();
        }
        return proxy;
    }

    /**
     * 缓存目录（设置页会统计和清空它）
     */
    public static String getDir(Context context) {
        return FileUtil.getCacheDirPath(context, "video_cache");
    }
}
