// Stand-in for the mabeijianxi small-video-record library (not served by any registry; the camera recorder is not rebuilt): only the members this app calls.
package com.mabeijianxi.smallvideorecord2;

import android.util.Log;

/**
 * Recorder settings: where videos are written, and debug logging.
 */
public class JianXiCamera {
    public static final String TAG = "JianXiCamera";

    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static void initialize(boolean debug, String logPath) {
        if (debug) {
            Log.d(TAG, "initialize: video cache path = " + videoCachePath + ", log path = " + logPath);
        }
    }
}
