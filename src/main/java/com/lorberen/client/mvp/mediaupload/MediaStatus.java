package com.lorberen.client.mvp.mediaupload;

/**
 * Upload state of a single media item. Every item starts at WAIT; ERROR and DONE are the outcomes.
 */
public enum MediaStatus {
    WAIT, // default status
    COMPRESSING, // for video
    UPLOADING, // generic for image/video
    ERROR,
    DONE
}
