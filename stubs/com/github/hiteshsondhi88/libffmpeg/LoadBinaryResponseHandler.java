// Stand-in for the hiteshsondhi88 FFmpeg-Android-Java library (not served by any registry): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Result of FFmpeg.loadBinary, on the main thread: onStart, then onSuccess or onFailure, then
 * onFinish.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
