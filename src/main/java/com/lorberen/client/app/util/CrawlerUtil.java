/*
 * Builds names and paths for images downloaded into a crawler_temp cache folder: the name is the
 * current time in milliseconds plus an extension taken from the URL.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * filename 相关文件, 用于当时下载图片到本地时用, 下载过程中下载的图片存放的文件夹
 */
public class CrawlerUtil {

    public static String getDownloadFilename(String url) {
        return String.format(Locale.getDefault(), "%s.%s", System.currentTimeMillis(), getDownloadExtNameByUrl(url));
    }

    public static String getPath(Context context, String filename) {
        return String.format(Locale.getDefault(), "%s%s%s", getDownloadDir(context), File.separator, filename);
    }

    public static String getDownloadExtNameByUrl(String url) {
        String origExtName = StringUtil.getSuffix(url, '.');
        // No suffix, or one longer than four characters such as a query tail, falls back to jpg;
        // jpeg is kept.
        if (origExtName == null || origExtName.length() > 4)
            origExtName = "jpg";
        return origExtName;
    }

    public static String getDownloadDir(Context context) {
        return FileUtil.getCacheDirPath(context, "crawler_temp");
    }

}
