/*
 * Classifies media urls by file extension and reads metadata encoded in the file name. Each getter
 * cuts the url down to its last path segment and runs one regex with find. It falls back to a zero
 * or empty value when the url is empty or nothing matches. isLongImage builds on getSize.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.Size;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 媒体 url 的判断与解析。上传的媒体文件名带有尺寸等信息（见 Qiniu.getMediaUploadKey）：
 * 图片 ...-{w}x{h}[-t-{平均色}].jpg，视频 ...-{w}x{h}-d-{秒数}.mp4
 */
public class UrlUtil {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "m4v", "ts", "webm", "m3u8"};
    private static final String[] SOUND_EXTENSIONS = {"mp3", "amr", "aac", "m4a", "wav", "ogg"};

    /**
     * Each pattern needs a following '-', '.' or end of name. So in "a-640x480-t-ff8000.jpg" the
     * size matches 640x480 and the tone matches ff8000, while "-640x480px" gives no size.
     */
    private static final Pattern PATTERN_SIZE = Pattern.compile("-(\\d+)x(\\d+)(?=[-.]|$)");
    private static final Pattern PATTERN_TONE = Pattern.compile("-t-([0-9a-fA-F]{6})(?=[-.]|$)");
    /**
     * For "v-720x1280-d-15.mp4" this yields 15 seconds.
     */
    private static final Pattern PATTERN_DURATION = Pattern.compile("-d-(\\d+)(?=[-.]|$)");

    /**
     * 高 / 宽 超过该值为长图
     */
    private static final float LONG_IMAGE_RATIO = 3f;

    private UrlUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 文件名部分，不含 ?query 与 #fragment
     */
    private static String getFileName(String url) {
        String path = StringUtil.stripUrlQueryParams(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * url 中的尺寸，没有时为 0x0
     */
    public static Size getSize(String url) {
        if (!StringUtil.isEmpty(url)) {
            Matcher matcher = PATTERN_SIZE.matcher(getFileName(url));
            if (matcher.find()) {
                // Digits too long for an int make parseInt throw NumberFormatException instead of
                // falling back to 0x0.
                return new Size(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
        return new Size(0, 0);
    }

    /**
     * 图片的平均色，如 "928779"，没有时为 ""
     */
    public static String getAverageColorHex(String url) {
        if (!StringUtil.isEmpty(url)) {
            Matcher matcher = PATTERN_TONE.matcher(getFileName(url));
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }

    /**
     * 视频时长（秒），没有时为 0
     */
    public static long getVideoSeconds(String url) {
        if (!StringUtil.isEmpty(url)) {
            Matcher matcher = PATTERN_DURATION.matcher(getFileName(url));
            if (matcher.find()) {
                return Long.parseLong(matcher.group(1));
            }
        }
        return 0;
    }

    public static boolean isLongImage(String url) {
        Size size = getSize(url);
        // The width check avoids dividing by zero when no size is encoded. 300x1200 (ratio 4) is
        // long; 300x900 (ratio exactly 3) is not.
        return size.width > 0 && (float) size.height / size.width > LONG_IMAGE_RATIO;
    }

    /**
     * 本地文件路径（不是 http/https）
     */
    public static boolean isLocal(String url) {
        return !StringUtil.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    public static boolean isImage(String url) {
        return hasExtension(url, IMAGE_EXTENSIONS);
    }

    /**
     * 图片，但不是 gif
     */
    public static boolean isImageStatic(String url) {
        return isImage(url) && !hasExtension(url, new String[]{"gif"});
    }

    public static boolean isVideo(String url) {
        return hasExtension(url, VIDEO_EXTENSIONS);
    }

    public static boolean isSound(String url) {
        return hasExtension(url, SOUND_EXTENSIONS);
    }

    private static boolean hasExtension(String url, String[] extensions) {
        // Only the file name is tested, so a dot in the host or the query cannot affect the
        // result.
        return !StringUtil.isEmpty(url) && FileUtil.hasExtension(getFileName(url), extensions);
    }
}
