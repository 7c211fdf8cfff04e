// Stand-in for the mabeijianxi small-video-record library (not served by any registry; the camera recorder is not rebuilt): only the members this app calls.
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

/**
 * Recording settings, made with MediaRecorderConfig.Buidler.
 */
public class MediaRecorderConfig implements Serializable {
    private final int smallVideoWidth;
    private final int smallVideoHeight;
    private final int recordTimeMin;
    private final int recordTimeMax;
    private final int maxFrameRate;
    private final int videoBitrate;
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler builder) {
        smallVideoWidth = builder.smallVideoWidth;
        smallVideoHeight = builder.smallVideoHeight;
        recordTimeMin = builder.recordTimeMin;
        recordTimeMax = builder.recordTimeMax;
        maxFrameRate = builder.maxFrameRate;
        videoBitrate = builder.videoBitrate;
        captureThumbnailsTime = builder.captureThumbnailsTime;
    }

    @Override
    public String toString() {
        return "MediaRecorderConfig{" + smallVideoWidth + "x" + smallVideoHeight
                + ", recordTime=" + recordTimeMin + ".." + recordTimeMax + " ms"
                + ", maxFrameRate=" + maxFrameRate + ", videoBitrate=" + videoBitrate
                + ", captureThumbnailsTime=" + captureThumbnailsTime + "}";
    }

    public static class Buidler {
        private int smallVideoWidth;
        private int smallVideoHeight;
        private int recordTimeMin;
        private int recordTimeMax;
        private int maxFrameRate;
        private int videoBitrate;
        private int captureThumbnailsTime;

        public Buidler smallVideoWidth(int width) {
            smallVideoWidth = width;
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            smallVideoHeight = height;
            return this;
        }

        public Buidler recordTimeMin(int ms) {
            recordTimeMin = ms;
            return this;
        }

        public Buidler recordTimeMax(int ms) {
            recordTimeMax = ms;
            return this;
        }

        public Buidler maxFrameRate(int fps) {
            maxFrameRate = fps;
            return this;
        }

        public Buidler videoBitrate(int bitrate) {
            videoBitrate = bitrate;
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            captureThumbnailsTime = seconds;
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
