/*
 * Callbacks an item presenter sends to the manager when its processing ends or it asks to be
 * removed.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;

public interface MediaUploadManagerListener {
    void onComplete(boolean success);
    void onRemove(MediaUploadItemContract.Presenter item);
}
