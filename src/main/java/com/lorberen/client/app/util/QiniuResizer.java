/*
 * Recognises image URLs on the media host and rewrites them with image-processing query strings
 * for a target width. A URL counts as original when it has no imageMogr2 or imageView2 query and
 * as resizeable when it has one; getUrlOriginal strips that query again. The width helpers all go
 * through _getUrlAtWidth, which returns empty, off-host and video-frame URLs unchanged and skips
 * images already narrower than the target.
 */
package com.lorberen.client.app.util;

import android.net.Uri;

import com.lorberen.client.app.bean.Size;

import java.util.Locale;

public class QiniuResizer {
    private QiniuResizer() {
        /**
         * cannot be instantiated
         */
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * 是否为未经转换的原图 url
     */
    public static boolean isOriginalUrl(String url) {
        return !StringUtil.isEmpty(url) &&
                url.contains("media-host.example") &&
                !url.contains("?imageMogr2") &&
                !url.contains("?imageView2");
    }

    public static boolean isResizeable(String url) {
        return !StringUtil.isEmpty(url) &&
                url.contains("media-host.example") &&
                (url.contains("?imageMogr2") || url.contains("?imageView2"));
    }


    /**
     * Rebuilt from scheme, host and path only, dropping the query; URLs that are not resizeable,
     * such as originals, come back as given.
     */
    public static String getUrlOriginal(String url) {
        if (!isResizeable(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }

    public static boolean isProcessedOfWebp(String url) {
        return !StringUtil.isEmpty(url) && url.contains("?imageMogr2/auto-orient/format/webp");
    }

    /**
     * 获取七牛队列图片转换参数
     *
     * @param url            图片外部url
     * @param smartWidth     智能适应的图片宽度
     * @param allowLongImage 是否允许 长图
     * @return 图片转换参数
     */
    private static String getImageProcessQuery(String url, int smartWidth, boolean allowLongImage) {
        String query;
        // enableWebP in the app config chooses the imageMogr2 form, which converts to WebP, over
        // the imageView2 form; long images, when allowed, are bounded by a height of 4000 instead
        // of the target width.
        if (ApiTools.getInstance().getAppConfig().enableWebP) {
            if (allowLongImage && UrlUtil.isLongImage(url)) {
                int smartHeight = 4000; // 减小长图分辨率
                query = String.format(Locale.US, "?imageMogr2/auto-orient/format/webp/thumbnail/x%d/size-limit/$(fsize)!", smartHeight);
            } else {
                query = String.format(Locale.US, "?imageMogr2/auto-orient/format/webp/thumbnail/%dx/size-limit/$(fsize)!", smartWidth);
            }
        } else {
            if (allowLongImage && UrlUtil.isLongImage(url)) {
                int smartHeight = 4000; // 减小长图分辨率
                query = String.format(Locale.US, "?imageView2/2/h/%d", smartHeight);
            } else {
                query = String.format(Locale.US, "?imageView2/2/w/%d", smartWidth);
            }
        }
        return query;
    }

    /**
     * 参照七牛文档
     * <p/>
     * 拼接七牛队列转换指令
     */
    private static String _getUrlAtWidth(String url, int smartWidth, boolean allowLongImage) {
        if (StringUtil.isEmpty(url) ||
                !url.contains("media-host.example") ||
                url.contains("?vframe/jpg/offset")) {
            return url;
        }

        Uri uri = Uri.parse(url);
        Size size = UrlUtil.getSize(url);
        // A width of 0 or less, unknown from the URL, is still resized; e.g. with smartWidth 800 a
        // 640-wide image comes back unchanged, while a 1200-wide one gets the width 800
        // instruction.
        if (size.width > 0 && size.width < smartWidth) {
            return url;
        } else {
            // Any existing query is dropped before the new one is appended, so an already
            // processed URL can be reprocessed at another width.
            return uri.getScheme() + "://" + uri.getHost() + uri.getPath() + getImageProcessQuery(url, smartWidth, allowLongImage);
        }
    }

    public static String getUrlAtWidth(String url, int smartWidth) {
        return _getUrlAtWidth(url, smartWidth, true);
    }

    /**
     * 200 宽度的缩略图，不按长图处理
     */
    public static String getUrlThumbnail(String url) {
        // Fixed 200 width, with long-image handling turned off.
        return _getUrlAtWidth(url, 200, false);
    }

    public static String getUrlFitScreen(String url) {
        // Fixed 800 width, with long images allowed.
        return getUrlAtWidth(url, 800);
    }


}
