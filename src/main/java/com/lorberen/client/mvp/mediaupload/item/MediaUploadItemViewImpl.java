/*
 * Forwards an item's update signal to the manager view instead of drawing anything itself, passing
 * along the item's presenter so the manager knows which item changed.
 */
package com.lorberen.client.mvp.mediaupload.item;

import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerContract;

/**
 * 媒体上传 - view
 */

public class MediaUploadItemViewImpl implements MediaUploadItemContract.View {

    MediaUploadManagerContract.View managerView;
    MediaUploadItemContract.Presenter itemPresenter;

    public MediaUploadItemViewImpl(MediaUploadManagerContract.View managerView) {
        this.managerView = managerView;
    }

    @Override
    public void update() {
        // Sends the presenter last given to setPresenter, or null if none has been set.
        managerView.updateItem(itemPresenter);
    }

    @Override
    public void setPresenter(MediaUploadItemContract.Presenter itemPresenter) {
        this.itemPresenter = itemPresenter;
    }
}
