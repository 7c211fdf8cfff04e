/*
 * One step of a media upload item's pipeline, which runs asynchronously and reports through a
 * listener.
 */
package com.lorberen.client.mvp.mediaupload.process;

import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;

public interface IMediaProcess {

    void process(MediaUploadItemModel mediaUploadItemModel, MediaProcessListener mediaProcessListener);

    /** 取消 */
    void cancel();

}
