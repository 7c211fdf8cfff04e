/*
 * Defines how the upload manager's view and presenter talk: the presenter owns the queue model,
 * builds compress and upload processes for items, adds media from paths or saved upload info, and
 * relays edit events, while the view refreshes or removes grid cells for individual item
 * presenters.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import com.lorberen.client.app.util.MediaUploadInfo;
import com.lorberen.client.mvp.base.BasePresenter;
import com.lorberen.client.mvp.base.BaseView;
import com.lorberen.client.mvp.mediaupload.CompleteListener;
import com.lorberen.client.mvp.mediaupload.MediaEditEventListener;
import com.lorberen.client.mvp.mediaupload.MediaEditEventType;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;
import com.lorberen.client.mvp.mediaupload.process.IMediaProcess;

import java.util.List;

public class MediaUploadManagerContract {

    public interface View extends BaseView<Presenter> {

        void updateItem(MediaUploadItemContract.Presenter item);

        void remove(MediaUploadItemContract.Presenter item);

        /**
         * MediaUploadManagerView refreshes the whole grid and fires the listener one second later;
         * the presenter starts its next queued item from that callback.
         */
        void notifyDataSetChanged(CompleteListener listener);

    }


    public interface Presenter extends BasePresenter {
        MediaUploadManagerModel getModel();

        IMediaProcess generateCompressProcess(boolean isVideo);

        IMediaProcess generateUploadProcess();

        void addMedias(List<String> mediaPathList);

        void addMediasFromStay(List<MediaUploadInfo> infoList);

        void clearTempFiles();

        void stopBeforeExit();

        void setMediaEditEventListener(MediaEditEventListener mediaEditEventListener);

        /**
         * from and to are queue positions; the shown presenter sends ADD and DELETE with the
         * item's index and -1 as to.
         */
        void onMediaEditEvent(MediaEditEventType type, int from, int to);

        boolean isAllThumbnailOk();
    }
}
