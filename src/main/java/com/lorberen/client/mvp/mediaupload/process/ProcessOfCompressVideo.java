/*
 * Transcodes a video with FFmpeg into a new mp4 under the app cache and stores that path on the
 * item. process chooses the output path and loads the FFmpeg library through the shared
 * FfmpegHelper. Only after a successful load does it run the command built from the item's path
 * and video dimensions. Progress comes from the time stamps FFmpeg prints, measured against the
 * item's known duration. cancel stops the helper's current run.
 */
package com.lorberen.client.mvp.mediaupload.process;

import android.util.Log;

import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.ReUtil;
import com.lorberen.client.mvp.mediaupload.ffmpegwrap.FfmpegCommandConfig;
import com.lorberen.client.mvp.mediaupload.ffmpegwrap.FfmpegHelper;
import com.lorberen.client.mvp.mediaupload.ffmpegwrap.LibExecListener;
import com.lorberen.client.mvp.mediaupload.ffmpegwrap.LibLoadListener;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;

import java.io.File;
import java.util.List;

public class ProcessOfCompressVideo implements IMediaProcess {

    public static final String TAG = ProcessOfCompressVideo.class.getSimpleName();
    /**
     * Set at the start of each process call and read both when the command is built and on
     * success, so one instance should run only one compression at a time.
     */
    private String compressedPath;

    public ProcessOfCompressVideo() {
    }

    @Override
    public void process(MediaUploadItemModel model, final MediaProcessListener listener) {
        compressedPath = getCompressedPath();

        FfmpegHelper.getInstance().load(new LibLoadListener() {
            @Override
            public void onSuccess() {
                doCompress(model, listener);
            }

            @Override
            public void onFail(String message) {
                Log.e(TAG, "libLoad onFail, reason = " + message);
                listener.onError(message);
            }
        });
    }

    @Override
    public void cancel() {
        FfmpegHelper.getInstance().cancel();
    }

    private void doCompress(final MediaUploadItemModel model, final MediaProcessListener listener) {
        FfmpegHelper.getInstance().exec(getCommand(model), new LibExecListener() {
            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "libExec onSuccess, message = " + message);
                // The model points at the new file only on success; on failure it keeps its
                // earlier compressed path.
                model.info.compressedPath = compressedPath;
                listener.onSuccess();
            }

            @Override
            public void onFail(String message) {
                Log.e(TAG, "libExec onFail, reason = " + message);
                listener.onError(message);
            }

            @Override
            public void onProgress(String message) {
                Log.v(TAG, "libExec onProgress, message = " + message);
                // Messages without a parsable time give 0 and are skipped. For example,
                // time=00:01:23.45 gives 83450 ms; on a 100000 ms video that is 0.8345 and is
                // reported as 83. Values past the duration are clamped to 100.
                int ms = getCurrentMs(message);
                if (ms > 0) {
                    float rate = ms / (float) model.videoInfo.durationMs;
                    rate = (rate > 1) ? 1 : rate;
                    listener.onProgress((int) (rate * 100));
                }
            }
        });
    }

    private String getCompressedPath() {
        // The millisecond timestamp keeps the file names distinct between runs in the same cache
        // folder.
        return FileUtil.getCacheDirPath(WeplantApplication.getInstance(), "video_compressed")
                + File.separator + System.currentTimeMillis() + ".mp4";
    }

    private String getCommand(MediaUploadItemModel model) {
        return new FfmpegCommandConfig(model.info.mediaPath, compressedPath,
                model.videoInfo.width, model.videoInfo.height).build();
    }

    public static int getCurrentMs(String message) {
        // Only times under one hour match, because the hour field must be 00. The three groups are
        // minutes, seconds and hundredths of a second.
        String regex = "time=00:(\\d{2}):(\\d{2})\\.(\\d{2})";
        List<String> groups = ReUtil.getMatchGroups(regex, message);
        if (CollectionUtil.isEmpty(groups)) {
            return 0;
        } else {
            return Integer.valueOf(groups.get(0)) * 60 * 1000
                    + Integer.valueOf(groups.get(1)) * 1000
                    + Integer.valueOf(groups.get(2)) * 10;
        }
    }
}
