// Stand-in for the hiteshsondhi88 FFmpeg-Android-Java library (not served by any registry): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Result of FFmpeg.execute, on the main thread: onStart, onProgress per output line, then
 * onSuccess or onFailure with the output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
