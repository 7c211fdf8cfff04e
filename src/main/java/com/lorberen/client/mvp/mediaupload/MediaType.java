/*
 * Sorts a media path by extension: .mp4, .avi, .m4v or .mov mean video, anything else image.
 */
package com.lorberen.client.mvp.mediaupload;

public enum MediaType {
    MEDIA_IMAGE,
    MEDIA_VIDEO;

    public static MediaType fromMediaPath(String mediaPath) {
        // Matching is case-sensitive, so "a.MP4" counts as an image.
        if (mediaPath.endsWith(".mp4") ||
            mediaPath.endsWith(".avi") ||
            mediaPath.endsWith(".m4v") ||
            mediaPath.endsWith(".mov")) {
            return MEDIA_VIDEO;
        }
        return MEDIA_IMAGE;
    }
}
