/*
 * Builds the argument string for an ffmpeg run that re-encodes a video with libx264 and AAC audio,
 * scaling it so its longer side is at most 720 pixels. The constructor fixes the input path,
 * output path and source size. The crf and preset calls can be chained before build, which formats
 * everything into one space-separated string for FfmpegHelper.exec.
 */
package com.lorberen.client.mvp.mediaupload.ffmpegwrap;

import java.util.Locale;

public class FfmpegCommandConfig {
    public static final int BITRATE_IN_KB = 2048;
    private static final int MAX_SIZE = 720;
    private static final String COMMAND_AUDIO = "-b:a 96k -strict -2 -acodec aac -ar 44100 -ac 2";

    private String mediaPathInput;
    private String mediaPathOutput;

    private PresetType presetType = PresetType.ultrafast;
    private int crf = 25;
    private int videoWidth;
    private int videoHeight;

    /**
     * Names are lowercase because build prints them unchanged after -preset; the enum is
     * package-private, so only this package can pass one to preset.
     */
    enum PresetType {
        ultrafast, superfast, veryfast, fast, medium, slow, slower, veryslow, placebo
    }

    public FfmpegCommandConfig(String mediaPathInput, String mediaPathOutput, int videoWidth, int videoHeight) {
        this.mediaPathInput = mediaPathInput;
        this.mediaPathOutput = mediaPathOutput;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public FfmpegCommandConfig crf(int crf) {
        this.crf = crf;
        return this;
    }

    public FfmpegCommandConfig preset(PresetType presetType) {
        this.presetType = presetType;
        return this;
    }

    /**
     * Paths go in unquoted and exec splits on spaces, so they must contain no spaces; with
     * defaults the string holds -maxrate 2048K -bufsize 4M -crf 25 -preset ultrafast.
     */
    public String build() {
        return String.format(Locale.US
                , "-y -i %s %s -c:v libx264 -maxrate %dK -bufsize %dM -vf scale=%s -crf %d -tune zerolatency -preset %s %s"
                , mediaPathInput
                , COMMAND_AUDIO
                , BITRATE_IN_KB
                , getBufferSizeInMB()
                , getResizeParam(videoWidth, videoHeight)
                , crf, presetType
                , mediaPathOutput);
    }

    public static String getResizeParam(int inputWidth, int inputHeight) {
        int outputWidth;
        int outputHeight;
        // Each division below uses a side of at least 720 as the divisor, so zero sizes never
        // divide by zero.
        if (inputWidth > inputHeight) {
            // scale the longer side down to MAX_SIZE, keeping the other side even
            if (inputWidth >= MAX_SIZE) {
                // Example: 1920x1080 gives 1080 / 2.667 = 405, made even as 404, so the result is
                // 720:404.
                outputHeight = (int) (inputHeight / ((float) inputWidth / MAX_SIZE));
                if (outputHeight % 2 > 0) {
                    outputHeight--;
                }
                outputWidth = MAX_SIZE;
            } else {
                outputWidth = inputWidth;
                outputHeight = inputHeight;
            }
        } else {
            if (inputHeight >= MAX_SIZE) {
                // Example: 1080x1920 gives 1080 * 720 / 1920 = 405, evened to 404:720; a square
                // 720x720 lands here and stays 720:720.
                outputWidth = (int) ((float) inputWidth * MAX_SIZE / inputHeight);
                if (outputWidth % 2 > 0) {
                    outputWidth--;
                }
                outputHeight = MAX_SIZE;
            } else {
                // Sources below 720 on the longer side keep their size, odd sides included.
                outputWidth = inputWidth;
                outputHeight = inputHeight;
            }
        }
        return String.format(Locale.US, "%d:%d", outputWidth, outputHeight);
    }

    private int getBufferSizeInMB() {
        return BITRATE_IN_KB * 2 / 1024;
    }
}
