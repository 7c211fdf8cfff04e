/*
 * Defines the two roles for one upload item: a view that needs only an update signal, and a
 * presenter that drives compression and upload, reports to the manager listener and builds the
 * process objects it runs.
 */
package com.lorberen.client.mvp.mediaupload.item;

import com.lorberen.client.mvp.base.BasePresenter;
import com.lorberen.client.mvp.base.BaseView;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerListener;
import com.lorberen.client.mvp.mediaupload.process.IMediaProcess;

/**
 * 上传对象合同
 */

public class MediaUploadItemContract {

    public interface View extends BaseView<Presenter> {
        void update();
    }

    public interface Presenter extends BasePresenter {

        /**
         * 设置上传管理器监听
         * @param listener
         */
        void setManagerListener(MediaUploadManagerListener listener);

        /**
         * 开始上传
         */
        void start();

        /**
         * 停止上传
         */
        void stop();

        /**
         * 删除本地文件等
         */
        void remove();

        MediaUploadItemModel getModel();

        /**
         * The flag chooses a video or an image compressor; the presenter passes true only for the
         * video media type.
         */
        IMediaProcess generateCompressProcess(boolean isVideo);

        IMediaProcess generateUploadProcess();
    }
}
