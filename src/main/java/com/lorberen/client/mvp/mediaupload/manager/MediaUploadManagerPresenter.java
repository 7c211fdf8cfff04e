/*
 * Runs the upload queue: each new media path or saved upload info becomes an item model with its
 * own item presenter and item view, is appended to the shared model, and is reported as an ADD
 * edit event. scheduleNext starts the first WAIT item, and nothing while an item is compressing or
 * uploading; it runs after the grid refresh callback, after each item completes and after each
 * removal. Subclasses supply the compress and upload processes, which each item presenter requests
 * through this class. Edit events go with queue positions to an optional listener.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.MediaUploadInfo;
import com.lorberen.client.mvp.mediaupload.CompleteListener;
import com.lorberen.client.mvp.mediaupload.MediaEditEventListener;
import com.lorberen.client.mvp.mediaupload.MediaEditEventType;
import com.lorberen.client.mvp.mediaupload.MediaStatus;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemPresenter;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemViewImpl;
import com.lorberen.client.mvp.mediaupload.process.IMediaProcess;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaUploadManagerPresenter implements MediaUploadManagerContract.Presenter {
    private final MediaUploadManagerModel model;
    private final MediaUploadManagerContract.View view;
    /**
     * Increases by one for each item created and is never reused after a removal, so media ids
     * stay unique and apart from the button ids.
     */
    private int id = 2; // 0 1 reserved for add image and add video
    private MediaEditEventListener editEventListener;

    public MediaUploadManagerPresenter(MediaUploadManagerModel model,
                                       MediaUploadManagerContract.View view) {
        this.model = model;
        this.view = view;
        // The view forwards this presenter to the adapter, which reports drag moves to it.
        this.view.setPresenter(this);
    }

    @Override
    public void addMedias(List<String> mediaPathList) {
        List<MediaUploadItemModel> modelList = new ArrayList<>();
        for (String mediaPath : mediaPathList) {
            // Ids follow list order, e.g. two paths on a fresh presenter get 2 and 3.
            modelList.add(new MediaUploadItemModel(id++, mediaPath));
        }
        addItemsAndSchedule(modelList);
    }

    private void addItemsAndSchedule(List<MediaUploadItemModel> modelList) {
        addItems(modelList);

        // Scheduling waits for the view's completion callback, which MediaUploadManagerView fires
        // one second after the refresh.
        view.notifyDataSetChanged(new CompleteListener() {
            @Override
            public void onComplete() {
                scheduleNext();
            }
        });
    }

    @Override
    public void addMediasFromStay(List<MediaUploadInfo> infoList) {
        List<MediaUploadItemModel> modelList = new ArrayList<>();
        for (MediaUploadInfo info : infoList) {
            // Infos whose file no longer exists are dropped without an id or an event.
            if (FileUtil.isExist(info.mediaPath)) {
                modelList.add(new MediaUploadItemModel(id++, info));
            }
        }
        addItemsAndSchedule(modelList);
    }

    private void addItems(List<MediaUploadItemModel> modelList) {
        for (MediaUploadItemModel model : modelList) {
            // Each item presenter asks this manager for its processes, so the subclass's factories
            // serve every item.
            MediaUploadItemContract.Presenter presenter = new MediaUploadItemPresenter(model) {
                @Override
                public IMediaProcess generateCompressProcess(boolean isVideo) {
                    return MediaUploadManagerPresenter.this.generateCompressProcess(isVideo);
                }

                @Override
                public IMediaProcess generateUploadProcess() {
                    return MediaUploadManagerPresenter.this.generateUploadProcess();
                }
            };
            presenter.setManagerListener(new MediaUploadManagerListener() {
                @Override
                public void onComplete(boolean success) {
                    scheduleNext();
                }

                @Override
                public void onRemove(MediaUploadItemContract.Presenter item) {
                    // The event and view.remove both locate the item by its queue index, so they
                    // run before the model removal; scheduleNext then starts a waiting item if the
                    // removed one was the running one.
                    onMediaEditEvent(MediaEditEventType.DELETE, item);
                    view.remove(item);
                    MediaUploadManagerPresenter.this.model.remove(item);
                    scheduleNext();
                }
            });

            MediaUploadItemViewImpl itemView = new MediaUploadItemViewImpl(view);
            itemView.setPresenter(presenter);
            // The item model keeps a reference to its own item view, which in turn holds the
            // manager view.
            model.setView(itemView);

            this.model.append(presenter);
            // Appending first lets the ADD event report the new index, i.e. the old queue size.
            onMediaEditEvent(MediaEditEventType.ADD, presenter);
        }
    }

    private void scheduleNext() {
        // Only one item is started per pass, and none while getCurrent finds one compressing or
        // uploading.
        if (model.getCurrent() != null) {
            return;
        }

        for (MediaUploadItemContract.Presenter presenter : model.getQueue()) {
            if (presenter.getModel().getStatus() == MediaStatus.WAIT) {
                presenter.start();
                return;
            }
        }
    }

    @Override
    public MediaUploadManagerModel getModel() {
        return model;
    }

    @Override
    public void clearTempFiles() {
        for (MediaUploadItemContract.Presenter presenter : model.getQueue()) {
            // Covers every queued item, whatever its status.
            presenter.getModel().removeCompressedFile();
        }
    }

    @Override
    public void stopBeforeExit() {
        // Only the item now compressing or uploading is stopped; waiting items are untouched.
        MediaUploadItemContract.Presenter presenter = model.getCurrent();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void setMediaEditEventListener(MediaEditEventListener mediaEditEventListener) {
        this.editEventListener = mediaEditEventListener;
    }

    @Override
    public void onMediaEditEvent(MediaEditEventType type, int from, int to) {
        if (editEventListener != null) {
            editEventListener.onMediaEditEvent(type, from, to);
        }
    }

    private void onMediaEditEvent(MediaEditEventType type, MediaUploadItemContract.Presenter item) {
        if (editEventListener != null) {
            // to is always -1 here; an item not in the queue gives -1 as from as well.
            editEventListener.onMediaEditEvent(type, model.getQueue().indexOf(item), -1);
        }
    }

    @Override
    public boolean isAllThumbnailOk() {
        // An empty queue returns true.
        for (MediaUploadItemContract.Presenter item : model.getQueue()) {
            if (item.getModel().thumbnail == null) {
                return false;
            }
        }
        return true;
    }
}
