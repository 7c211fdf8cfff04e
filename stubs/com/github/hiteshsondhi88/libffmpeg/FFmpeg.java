// Stand-in for the hiteshsondhi88 FFmpeg-Android-Java library (not served by any registry): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * This build carries no ffmpeg binary: loading always fails through onFailure, and a command
 * fails the same way since nothing was loaded. No command is ever running.
 */
public class FFmpeg {
    private static final String NO_BINARY = "ffmpeg binary is not available in this build";

    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler responseHandler) throws FFmpegNotSupportedException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                responseHandler.onFailure();
                responseHandler.onFinish();
            }
        });
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler responseHandler)
            throws FFmpegCommandAlreadyRunningException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                responseHandler.onFailure(NO_BINARY);
                responseHandler.onFinish();
            }
        });
    }

    public boolean isFFmpegCommandRunning() {
        return false;
    }

    public boolean killRunningProcesses() {
        return false;
    }
}
