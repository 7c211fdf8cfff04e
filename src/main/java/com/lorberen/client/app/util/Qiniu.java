/*
 * Helpers for uploading media with the Qiniu SDK: a shared UploadManager, object keys naming the
 * uploader's uid, the current time and media details, a file hash, and the public URL of an
 * uploaded object. Every key starts with "android-" and carries width and height, plus an average
 * colour for images when one is given or a duration in seconds for videos.
 */
package com.lorberen.client.app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.mvp.mediaupload.process.ProcessOfCompressImage;

import java.io.IOException;
import java.util.Locale;

import me.iwf.photopicker.utils.PhotoResize;

import org.json.JSONObject;

public class Qiniu {

    /**
     * Appended to a video URL to get a frame image; QiniuResizer leaves URLs containing it
     * untouched.
     */
    public static final String URL_PARAM_VIDEO_POSTER = "?vframe/jpg/offset/5";

    private static final String URL_PREFIX_ANDROID = "android";

    /**
     * 系统属性：上传地址（host:port/path，http），例如测试或启动时用的本地服务器；没有时按存储服务自己的地址上传
     */
    public static final String PROPERTY_UP_HOST = "weplant.qiniu.up";

    private static UploadManager uploadManager;
    private static String uploadManagerHost;

    /**
     * One manager is shared by all callers and is created on the first call, and again when the
     * up host setting changes.
     */
    public static UploadManager getUploadManager() {
        String upHost = System.getProperty(PROPERTY_UP_HOST);
        // Rebuilt whenever the property differs from the host used last, including a change to or
        // from unset; TextUtils.equals treats two nulls as equal.
        if (uploadManager == null || !TextUtils.equals(upHost, uploadManagerHost)) {
            // Without the property the SDK default configuration is used; with it, uploads go over
            // plain HTTP to that one fixed host.
            uploadManager = upHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{upHost})).useHttps(false).build());
            uploadManagerHost = upHost;
        }
        return uploadManager;
    }

    /**
     * 仅用于 图片
     * android-{userId}-{timestamp}-{width}x{height}.{extensionName}
     */
    public static String getImageUploadKey(String extensionName, int width, int height) {
        // Locale.US keeps the digits ASCII in any locale; e.g. uid 42, time T, a 640x480 png gives
        // android-42-T-640x480.png.
        return String.format(Locale.US, URL_PREFIX_ANDROID + "-%d-%d-%dx%d.%s",
                ApiTools.getInstance().getMe().uid,
                System.currentTimeMillis(),
                width,
                height,
                extensionName);
    }

    public static String getMediaUploadKey(String localPath, Bitmap thumbnail) {
        // A null thumbnail gives a null colour, which produces a key without the -t part.
        String color = thumbnail == null ? null : WidgetUtil.getAverageColorHex(thumbnail);
        return getMediaUploadKey(localPath, color);
    }

    /**
     * 图片上传，附加 平均色信息
     * android-{userId}-{timestamp}-{width}x{height}-t-ffffff.{extensionName}
     * <p/>
     * 视频上传，附加 时长信息
     * android-{userId}-{timestamp}-{width}x{height}-d-{duration}.{extensionName}
     */
    public static String getMediaUploadKey(String localPath, String averageColor) {
        long userId = ApiTools.getInstance().getMe().uid;
        long timestamp = System.currentTimeMillis();
        String extensionName = FileUtil.getExtensionName(localPath);

        if (FileUtil.isVideo(localPath)) {
            int duration = 0;
            int width = 0;
            int height = 0;

            String sDuration = "0";
            String sWidth = "0";
            String sHeight = "0";
            String sRotation = "0";

            // Metadata failures are caught and the retriever is released in every case; fields
            // that were not read keep their "0" text.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(localPath);
                sDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                sWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                sHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                /* API 17 以上才有的 属性 */
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                }

            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // extractMetadata may return null, and Integer.valueOf(null) throws
            // NumberFormatException, so parsing stops at the first bad field and the later ones
            // stay 0.
            try {
                duration = Integer.valueOf(sDuration);
                width = Integer.valueOf(sWidth);
                height = Integer.valueOf(sHeight);

                int rotation = Integer.valueOf(sRotation);
                // A rotation of 90 or 270 swaps the stored dimensions so the key carries the
                // displayed size; e.g. 1920x1080 with rotation 90 becomes 1080x1920.
                switch (rotation) {
                    case 90:
                    case 270:
                        width = Integer.valueOf(sHeight);
                        height = Integer.valueOf(sWidth);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Duration metadata is in milliseconds and is written as whole seconds, e.g. 12500
            // becomes 12.
            return String.format(Locale.US, URL_PREFIX_ANDROID + "-%d-%d-%dx%d-d-%d.%s", userId, timestamp, width, height, duration / 1000, extensionName);
        } else {
            // Both markers are removed from the extension text FileUtil returned, so they never
            // reach the key.
            if (extensionName.contains("-resized")) {
                extensionName = extensionName.replace("-resized", "");
            }

            if (extensionName.contains(ProcessOfCompressImage.SUFFIX_WATERMARK)) {
                extensionName = extensionName.replace(ProcessOfCompressImage.SUFFIX_WATERMARK, "");
            }

            /* 通过文件，解析尺寸 */
            PhotoResize.ImageSize size = PhotoResize.getImageSize(localPath, true);

            /* 有平均色值时附加到 key 中 */
            if (StringUtil.isEmpty(averageColor)) {
                return String.format(Locale.US, URL_PREFIX_ANDROID + "-%d-%d-%dx%d.%s", userId, timestamp, size.w, size.h, extensionName);
            } else {
                return String.format(Locale.US, URL_PREFIX_ANDROID + "-%d-%d-%dx%d-t-%s.%s", userId, timestamp, size.w, size.h, averageColor, extensionName);
            }
        }
    }


    public static String getFileHash(String localFilepath) {
        // Returns an empty string when the file cannot be read; otherwise Etag's content hash of
        // the file.
        String hash = "";
        try {
            hash = Etag.file(localFilepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * 获取图片上传后的 外部url
     *
     * @param jsonObject 接口返回参数
     * @param config     上传七牛时所设置的参数
     * @return 图片url外部地址
     */
    public static String getImageUploadedUrl(JSONObject jsonObject, QiniuUploadConfig config) {
        String bucketDomain = "http://media-host.example";
        if (null != config) {
            bucketDomain = config.bucketDomain;
        }
        // The key field of the upload response is joined to the bucket domain from config, or to a
        // built-in default domain when config is null.
        return bucketDomain + "/" + StringUtil.jsonGetString(jsonObject, "key");
    }

    public static String getVideoUuidFromUrl(String url) {
        return null;
    }
}
