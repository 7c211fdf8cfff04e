/*
 * Drives one item through compression and upload. Start chooses compression or a direct upload,
 * and a single process listener chains a successful compression into the upload by checking the
 * model's current status. Subclasses supply the actual compress and upload processes. Success or
 * failure is reported to the manager listener, which must be set before start or remove because it
 * is used without a null check.
 */
package com.lorberen.client.mvp.mediaupload.item;

import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.mvp.mediaupload.MediaStatus;
import com.lorberen.client.mvp.mediaupload.MediaType;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerListener;
import com.lorberen.client.mvp.mediaupload.process.IMediaProcess;
import com.lorberen.client.mvp.mediaupload.process.MediaProcessListener;

/**
 * 媒体上传 - presenter
 */

public abstract class MediaUploadItemPresenter implements MediaUploadItemContract.Presenter {

    private MediaUploadItemModel model;
    private MediaUploadManagerListener managerListener;

    private IMediaProcess currentProcess;

    // 处理过程的监听
    private MediaProcessListener processListener = new MediaProcessListener() {

        @Override
        public void onSuccess() {
            // Branching on status is what chains the steps. Success while COMPRESSING starts the
            // upload, success while UPLOADING finishes the item, and a success in any other status
            // is ignored.
            if (model.getStatus() == MediaStatus.COMPRESSING) {
                doUpload();
            } else if (model.getStatus() == MediaStatus.UPLOADING) {
                model.setStatus(MediaStatus.DONE);
                managerListener.onComplete(true);
            }
        }

        @Override
        public void onError(String msg) {
            // An error from either step ends the item as ERROR and reports false; nothing here
            // retries.
            model.setStatus(MediaStatus.ERROR);
            managerListener.onComplete(false);
        }

        @Override
        public void onProgress(int percent) {
            model.setPercent(percent);
        }
    };

    public MediaUploadItemPresenter(MediaUploadItemModel model) {
        this.model = model;
    }

    @Override
    public void setManagerListener(MediaUploadManagerListener managerListener) {
        this.managerListener = managerListener;
    }

    @Override
    public void start() {
        if (model.isNoNeedCompress()) {
            doUpload();
        } else {
            doCompress();
        }
    }

    @Override
    public void stop() {
        // Status is left unchanged; only the running process is cancelled and dropped.
        if (currentProcess != null) {
            currentProcess.cancel();
        }
        currentProcess = null;
    }

    @Override
    public void remove() {
        stop();
        model.removeCompressedFile();
        managerListener.onRemove(MediaUploadItemPresenter.this);
    }

    @Override
    public MediaUploadItemModel getModel() {
        return model;
    }

    private void doCompress() {
        currentProcess = generateCompressProcess(model.type == MediaType.MEDIA_VIDEO);
        // Status is set before process runs, because a process that calls back at once would
        // otherwise reach onSuccess under the old status.
        model.setStatus(MediaStatus.COMPRESSING);
        currentProcess.process(model, processListener);
    }

    private void doUpload() {
        // An item that already has a url completes at once, without running an upload process.
        if (!StringUtil.isEmpty(model.info.url)) {
            model.setStatus(MediaStatus.DONE);
            managerListener.onComplete(true);
        } else {
            currentProcess = generateUploadProcess();
            model.setStatus(MediaStatus.UPLOADING);
            currentProcess.process(model, processListener);
        }
    }
}
