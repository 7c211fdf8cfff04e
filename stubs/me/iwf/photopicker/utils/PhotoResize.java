// Stand-in for the me.iwf PhotoPicker library, a fork (not served by any registry): only the members this app calls.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Decoding, sizing and re-encoding of local image files.
 */
public class PhotoResize {
    public static final String SUFFIX_RESIZED = "-resized";

    /**
     * Tried in order by resizeToPath when no configs are given.
     */
    private static final QualityConfig[] DEFAULT_CONFIGS = new QualityConfig[]{
            new QualityConfig(2048, 90), new QualityConfig(1280, 80),
    };

    public static class ImageSize {
        public int w;
        public int h;

        public ImageSize(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Longest side in pixels and JPEG quality (0-100) of a re-encoded image.
     */
    public static class QualityConfig {
        public final int maxSidePx;
        public final int quality;

        public QualityConfig(int maxSidePx, int quality) {
            this.maxSidePx = maxSidePx;
            this.quality = quality;
        }
    }

    /**
     * Size as stored in the file; 0x0 when the file is not a readable image.
     */
    public static ImageSize getImageSize(String path) {
        return getImageSize(path, false);
    }

    /**
     * @param applyExifRotation true swaps w and h for photos whose EXIF orientation turns them by 90
     *                          or 270 degrees, giving the size they are shown at.
     */
    public static ImageSize getImageSize(String path, boolean applyExifRotation) {
        BitmapFactory.Options options = decodeBounds(path);
        ImageSize size = new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
        if (applyExifRotation && getExifDegrees(path) % 180 != 0) {
            size = new ImageSize(size.h, size.w);
        }
        return size;
    }

    /**
     * Average colour of a small thumbnail as six lower-case hex digits, for example "979186"; ""
     * when the file cannot be decoded.
     */
    public static String getAvgColorThumbnail(String path) {
        Bitmap thumbnail = getBitmap(path, 32, 32);
        if (thumbnail == null) {
            return "";
        }
        int w = thumbnail.getWidth();
        int h = thumbnail.getHeight();
        int[] pixels = new int[w * h];
        thumbnail.getPixels(pixels, 0, w, 0, 0, w, h);
        thumbnail.recycle();
        long r = 0, g = 0, b = 0;
        for (int pixel : pixels) {
            r += (pixel >> 16) & 0xff;
            g += (pixel >> 8) & 0xff;
            b += pixel & 0xff;
        }
        int count = Math.max(pixels.length, 1);
        return String.format(Locale.US, "%02x%02x%02x", r / count, g / count, b / count);
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps both sides at least reqW x reqH,
     * turned upright by the EXIF orientation. Null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int reqW, int reqH) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degrees = getExifDegrees(path);
        // The requested size is for the upright image, the file holds it unturned.
        int fileReqW = degrees % 180 == 0 ? reqW : reqH;
        int fileReqH = degrees % 180 == 0 ? reqH : reqW;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= fileReqW
                && options.outHeight / (options.inSampleSize * 2) >= fileReqH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return rotate(bitmap, degrees);
    }

    /**
     * Decoded and scaled so the longer side is at most maxSide (never enlarged), upright.
     */
    public static Bitmap resizeToBitmap(Context context, String path, int maxSide) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return rotate(bitmap, getExifDegrees(path));
    }

    /**
     * Re-encodes the image as JPEG, trying the configs in order (the defaults when null) until the
     * result is smaller than the source file. GIFs and files that cannot be decoded are left alone.
     *
     * @param overwrite true writes the result over the source; false writes it to the cache
     *                  directory as "&lt;file name&gt;-resized".
     * @return the path holding the result, or the source path when nothing smaller was written
     */
    public static String resizeToPath(Context context, String path, QualityConfig[] configs, boolean overwrite) {
        BitmapFactory.Options bounds = decodeBounds(path);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || "image/gif".equals(bounds.outMimeType)) {
            return path;
        }
        File src = new File(path);
        File out;
        if (overwrite) {
            out = new File(path + SUFFIX_RESIZED);
        } else {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            out = new File(dir, src.getName() + SUFFIX_RESIZED);
        }
        for (QualityConfig config : configs != null ? configs : DEFAULT_CONFIGS) {
            Bitmap bitmap = resizeToBitmap(context, path, config.maxSidePx);
            if (bitmap == null) {
                return path;
            }
            boolean written = writeJpeg(bitmap, out, config.quality);
            bitmap.recycle();
            if (written && out.length() < src.length()) {
                if (!overwrite) {
                    return out.getAbsolutePath();
                }
                if (out.renameTo(src)) {
                    return path;
                }
                break;
            }
        }
        out.delete();
        return path;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Clockwise turn stored in the EXIF orientation tag; 0 when there is none.
     */
    static int getExifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
