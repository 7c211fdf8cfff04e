/*
 * Holds a video's path, size on disk, duration, display dimensions and bytes-per-second rate, read
 * from the file's metadata with MediaMetadataRetriever. tryReadFromFile wraps the reader and turns
 * parse or data-source failures into null.
 */
package com.lorberen.client.mvp.mediaupload.process;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;

public class VideoInfo {
    public final String videoPath;
    public final int bitRate;
    public final int durationMs;
    public final int width;
    public final int height;
    public final long fileSize;

    public VideoInfo(String mediaPath, int durationMs, int width, int height) {
        this.videoPath = mediaPath;
        this.fileSize = new File(mediaPath).length();
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        // Counts bytes per second over the exact duration. For
        // example, 5,000,000 bytes over 2500 ms gives 5,000,000 / 2.5 = 2,000,000.
        this.bitRate = (int) (fileSize / (durationMs / 1000f));
    }

    /**
     * Returns null when a metadata value is missing or not numeric, because Integer.valueOf throws
     * NumberFormatException on null. It also returns null when the retriever rejects the path or
     * its state.
     */
    public static VideoInfo tryReadFromFile(String mediaPath) {
        try {
            return readFromFile(mediaPath);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static VideoInfo readFromFile(String mediaPath) {
        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
        try {
        mdr.setDataSource(mediaPath);
        String duration = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        String rotation = "0";
        // On older releases rotation stays "0", so their dimensions are never swapped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        }

        int durationMs = Integer.valueOf(duration);
        int widthN = Integer.valueOf(width);
        int heightN = Integer.valueOf(height);
        int rotationN = Integer.valueOf(rotation);

        // Dimensions are stored as displayed: a 1920x1080 stream tagged with 90 degrees becomes
        // width 1080 and height 1920.
        if (rotationN == 90 || rotationN == 270) {
            widthN = Integer.valueOf(height);
            heightN = Integer.valueOf(width);
        }

        return new VideoInfo(mediaPath, durationMs, widthN, heightN);
        } finally {
            // The retriever is released on every path, including when parsing throws; a failure to
            // release is only logged.
            try {
                mdr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
