/*
 * Process-wide wrapper around the FFmpeg binary library: load installs the binary, exec runs one
 * command at a time and cancel kills it. Each method forwards the library's asynchronous callbacks
 * to a small listener, and records a device stat when load or exec fails. Only one instance
 * exists, built on first use from the application context.
 */
package com.lorberen.client.mvp.mediaupload.ffmpegwrap;

import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.util.Stat;

public class FfmpegHelper {
    public static final String TAG = FfmpegHelper.class.getSimpleName();
    private FFmpeg lib;

    private static final FfmpegHelper ourInstance = new FfmpegHelper();

    public static FfmpegHelper getInstance() {
        return ourInstance;
    }

    private FfmpegHelper() {
        // Runs when the class is first used, so WeplantApplication.getInstance() must already
        // return the application by then.
        lib = FFmpeg.getInstance(WeplantApplication.getInstance());
    }

    /**
     * Call this and wait for onSuccess before exec. On an unsupported CPU ABI a stat is
     * recorded and the listener gets onFail.
     */
    public void load(final LibLoadListener listener) {
        try {
            lib.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    listener.onFail("incompatible with this device");
                    Stat.getInstance().recordWithDevice(StatEvent.FFMPEG_FAILED_LOAD_LIB);
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            // Caught on the calling thread, so here onFail runs before load returns rather than
            // through a callback.
            Stat.getInstance().recordWithDevice(StatEvent.FFMPEG_FAILED_EABI_NOT_SUPPORT);
            listener.onFail("CPU ABI not supported on this device");
        }
    }

    public void exec(final String command, final LibExecListener listener) {
        try {
            Log.d(TAG, "libExec: command = " + command);
            // Each single space separates arguments, so a double space yields an empty argument
            // and a path with a space breaks into two.
            lib.execute(command.split(" "), new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                    // Can be called many times during one run.
                    listener.onProgress(message);
                }

                @Override
                public void onFailure(String message) {
                    listener.onFail(message);
                    // Exec failures are counted per device alongside the two load failure stats.
                    Stat.getInstance().recordWithDevice(StatEvent.FFMPEG_FAILED_EXEC_COMMAND);
                }

                @Override
                public void onSuccess(String message) {
                    listener.onSuccess(message);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // An exec issued while another command runs is dropped here. Its listener gets
            // onFail.
            e.printStackTrace();
            listener.onFail("another ffmpeg command is already running");
        }
    }

    public void cancel() {
        // When no command is running this does nothing, so it can be called at any time.
        if (lib.isFFmpegCommandRunning()) {
            lib.killRunningProcesses();
        }
    }
}
