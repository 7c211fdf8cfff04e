/*
 * Resizes a picked image, can stamp a text watermark in its bottom-right corner, and records the
 * resulting file as the item's compressed path. process runs both steps on an AsyncTask background
 * thread and reports success on the main thread. In the shown code it never calls onError or
 * onProgress, and cancel does nothing. ensureExtensionJpg renames a .webp output to .jpg after
 * each step. imageAddWatermark is static, so it can be called without an instance.
 */
package com.lorberen.client.mvp.mediaupload.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;
import com.zhy.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import me.iwf.photopicker.utils.PhotoResize;

@SuppressWarnings("FieldCanBeLocal, WeakerAccess")
public class ProcessOfCompressImage implements IMediaProcess {

    public static final String TAG = ProcessOfCompressImage.class.getSimpleName();
    /**
     * Appended to the source path to name the watermarked copy when the source is not overwritten;
     * for example a.jpg-resized becomes a.jpg-resized-wartermark.
     */
    public static final String SUFFIX_WATERMARK = "-wartermark";

    public ProcessOfCompressImage() {
    }

    @Override
    public void process(final MediaUploadItemModel model, final MediaProcessListener listener) {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // 缩放图
                String outputPath = PhotoResize.resizeToPath(WeplantApplication.getInstance(),
                        model.info.mediaPath, null, false);

                // The compressed path is set only when the resizer returned a name ending in
                // -resized; otherwise outputPath keeps the returned value and the model keeps its
                // previous compressed path.
                if (outputPath.endsWith("-resized")) {
                    outputPath = ensureExtensionJpg(outputPath);
                    model.info.compressedPath = outputPath;
                }

                // 添加水印
                if (MiscSP.settingIsWatermarkSwitchOn()) {
                    File src = new File(outputPath);
                    // Watermark text is a fixed prefix followed by @ and the current user's name.
                    final String nickname = "\u6211\u4f1a\u79cd @" + ApiTools.getInstance().getMe().name;
                    File watermark = imageAddWatermark(WeplantApplication.getInstance().getApplicationContext(), src, nickname, false);
                    if (watermark != null) {
                        outputPath = watermark.getAbsolutePath();
                        outputPath = ensureExtensionJpg(outputPath);
                        model.info.compressedPath = outputPath;
                    }
                }
                // The listener always sees success, even when neither step produced a new file.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                listener.onSuccess();
            }

        }.execute();
    }

    @Override
    public void cancel() {

    }

    @NonNull
    private String ensureExtensionJpg(String outputPath) {
        // Only the .webp occurrence is replaced; for example a.webp-resized is renamed to
        // a.jpg-resized. If renameTo fails, the unrenamed path is returned, so callers keep the
        // name the file still has.
        if (outputPath.contains(".webp")) {
            String to = outputPath.replace(".webp", ".jpg");
            boolean ret = new File(outputPath).renameTo(new File(to));
            L.d(TAG, String.format(Locale.getDefault(), "rename ret = %s, from=%s, to=%s", ret, outputPath, to));
            if (ret) {
                outputPath = to;
            }
        }
        return outputPath;
    }

    /** @return 绘制后的图片文件 */
    public static File imageAddWatermark(Context context, File src, String text, boolean selfIsTarget) {
        if (src != null) {
            String sourcePath = src.getAbsolutePath();
            // 只支持静态图
            if (UrlUtil.isImageStatic(sourcePath)) {
                Bitmap bitmapSrc = BitmapFactory.decodeFile(sourcePath);
                if (bitmapSrc == null) {
                    return null;
                }

                // RGB_565 has no alpha channel, so any transparency in the source is lost in the
                // copy.
                Bitmap bitmapDst = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmapDst);
                canvas.drawBitmap(bitmapSrc, 0, 0, null);

                // Text size and padding scale with the width by integer division; a
                // 1080-pixel-wide image gets 36-pixel text and 10-pixel padding.
                float textSize = bitmapSrc.getWidth() / 30;
                int textPadding = bitmapSrc.getWidth() / 100;
                L.d(TAG, "textSize = " + textSize);
                Paint paint = new Paint();
                Rect rect = new Rect();
                paint.setColor(Color.argb(208, 255, 255, 255));
                paint.setTextSize(textSize);
                // The text is measured first so that it can be right-aligned on the next line.
                paint.getTextBounds(text, 0, text.length(), rect);
                // x subtracts the measured width so the text ends padding pixels from the right
                // edge; y is the baseline, padding pixels above the bottom.
                canvas.drawText(text, bitmapDst.getWidth() - textPadding - rect.width(), bitmapDst.getHeight() - textPadding, paint);    // 底部右侧

                FileOutputStream out = null;
                try {
                    File outputPath;
                    if (selfIsTarget) {
                        outputPath = src;
                        // Deleting src here is possible because its pixels are already held in
                        // bitmapSrc.
                        outputPath.delete();
                    } else {
                        outputPath = new File(src.getAbsolutePath() + SUFFIX_WATERMARK);
                        outputPath.delete(); // maybe exist
                    }

                    // The stream opens in append mode, so the deletes above are needed; without
                    // them, an old file at the target would get the new JPEG added after its
                    // bytes.
                    out = new FileOutputStream(outputPath, true);
                    // The output is always JPEG at maximum quality, whatever the source format
                    // was.
                    bitmapDst.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    return outputPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return null;
    }

}
