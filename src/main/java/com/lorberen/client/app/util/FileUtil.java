package com.lorberen.client.app.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.lorberen.client.app.bean.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * 外部存储上本应用的目录名（保存图片、视频）
     */
    private static final String APP_EXTERNAL_DIR_NAME = "lorberen";

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "m4v", "ts", "webm"};

    private FileUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // ------------------------------------------------------------------ 目录

    /**
     * context.getCacheDir()/subDir，不存在时创建
     */
    public static String getCacheDirPath(Context context, String subDir) {
        File dir = new File(context.getCacheDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    @SuppressWarnings("deprecation")
    public static String getAppExternalDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_EXTERNAL_DIR_NAME;
    }

    public static void touchAppExternalDir() {
        touchDir(getAppExternalDir());
    }

    public static String getExternalDirPath(String subDir) {
        return getAppExternalDir() + File.separator + subDir;
    }

    public static void touchDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 删除目录里的全部内容，目录本身保留
     */
    public static void cleanDir(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursive(child);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * 目录下所有文件的字节数（递归）
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.isFile() ? dir.length() : 0;
        }
        for (File child : children) {
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    /**
     * dir 下扩展名属于 extensions（忽略大小写）的文件路径，maxCount 为 -1 时不限个数
     */
    public static List<String> listFiles(String dir, String[] extensions, int maxCount) {
        List<String> list = new ArrayList<>();
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return list;
        }
        for (File child : children) {
            if (maxCount >= 0 && list.size() >= maxCount) {
                break;
            }
            if (child.isFile() && hasExtension(child.getName(), extensions)) {
                list.add(child.getAbsolutePath());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ 文件

    public static boolean isExist(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static void remove(String path) {
        new File(path).delete();
    }

    public static boolean copy(File src, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * 本地图片或视频显示时的宽高（已按旋转角度交换），读取失败时为 0x0
     */
    public static Size getMediaSize(String path) {
        int width = 0;
        int height = 0;
        int rotation = 0;
        if (isVideo(path)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                width = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
            try {
                int orientation = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 90;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (rotation == 90 || rotation == 270) {
            return new Size(height, width);
        }
        return new Size(width, height);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ 文件名

    /**
     * 路径中的文件名，如 /a/b/c.apk => c.apk
     */
    public static String getName(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * 去掉最后一个扩展名的文件名，如 /a/b/c.apk.tmp => c.apk
     */
    public static String getMainName(String path) {
        String name = getName(path);
        int index = name.lastIndexOf('.');
        return index < 0 ? name : name.substring(0, index);
    }

    /**
     * 扩展名，不含点；没有时为 ""
     */
    public static String getExtensionName(String path) {
        String name = getName(path);
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }

    /**
     * 按扩展名判断
     */
    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    static boolean hasExtension(String path, String[] extensions) {
        String ext = getExtensionName(path).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (ext.equals(e.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
