// Stand-in for the bilibili boxing library, a fork (not served by any registry): only the members this app calls.
package com.bilibili.boxing.model.config;

import java.io.Serializable;

/**
 * What the chooser lists and which tiles it shows.
 */
public class BoxingConfig implements Serializable {
    public enum Mode {
        VIDEO
    }

    private final Mode mMode;
    private int mVideoDurationRes;
    private int mCameraRes;
    private int mVideoMaxSeconds;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    /**
     * Icon drawn next to each video's duration.
     */
    public BoxingConfig withVideoDurationRes(int drawableRes) {
        mVideoDurationRes = drawableRes;
        return this;
    }

    /**
     * Shows a first tile with this icon; choosing it returns a media whose id is "camera".
     */
    public BoxingConfig needCamera(int cameraRes) {
        mCameraRes = cameraRes;
        return this;
    }

    /**
     * Longer videos are not listed; 0 lists all.
     */
    public BoxingConfig videoMaxSeconds(int seconds) {
        mVideoMaxSeconds = seconds;
        return this;
    }

    public int getVideoDurationRes() {
        return mVideoDurationRes;
    }

    public int getCameraRes() {
        return mCameraRes;
    }

    public int getVideoMaxSeconds() {
        return mVideoMaxSeconds;
    }
}
