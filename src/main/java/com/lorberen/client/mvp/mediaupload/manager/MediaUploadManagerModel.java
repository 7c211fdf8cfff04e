/*
 * Holds the ordered queue of item presenters shared by the manager presenter, view and adapter,
 * and derives queries from it: the item now compressing or uploading, image paths for preview,
 * uploaded URLs, every upload info, and whether all items are done. getQueue returns the live
 * list, so moves and removals made through it change the model itself.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import com.lorberen.client.app.util.MediaUploadInfo;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.mvp.mediaupload.MediaStatus;
import com.lorberen.client.mvp.mediaupload.MediaType;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;

import java.util.ArrayList;
import java.util.List;

public class MediaUploadManagerModel {
    /**
     * Its order is both the grid order and the order in which waiting items are started.
     */
    private List<MediaUploadItemContract.Presenter> queue = new ArrayList<>();

    public MediaUploadManagerModel() {
    }

    public List<MediaUploadItemContract.Presenter> getQueue() {
        return queue;
    }

    public void append(MediaUploadItemContract.Presenter presenter) {
        queue.add(presenter);
    }

    public void remove(MediaUploadItemContract.Presenter presenter) {
        // Removes the first element equal to the given presenter; an absent presenter leaves the
        // queue unchanged.
        queue.remove(presenter);
    }

    /**
     * Returns the first item in COMPRESSING or UPLOADING; the manager presenter reads null as
     * nothing running and only then starts another item.
     */
    public MediaUploadItemContract.Presenter getCurrent() {
        for (MediaUploadItemContract.Presenter presenter : queue) {
            MediaUploadItemModel model = presenter.getModel();
            if (model.getStatus() == MediaStatus.COMPRESSING
                    || model.getStatus() == MediaStatus.UPLOADING) {
                return presenter;
            }
        }
        return null;
    }

    public int getMediaCount() {
        return queue.size();
    }

    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaUploadItemContract.Presenter presenter : queue) {
            MediaUploadItemModel model = presenter.getModel();
            // Videos are skipped, so indexes here differ from queue positions; the adapter looks
            // up the tapped path with indexOf.
            if (model.type == MediaType.MEDIA_IMAGE) {
                paths.add(model.info.mediaPath);
            }
        }
        return paths;
    }

    public ArrayList<String> getUrls() {
        ArrayList<String> list = new ArrayList<>();
        for (MediaUploadItemContract.Presenter presenter : queue) {
            MediaUploadItemModel model = presenter.getModel();
            String url = model.info.url;
            // Items with no URL yet are skipped, so this list can be shorter than the queue and
            // its indexes need not match queue positions.
            if (!StringUtil.isEmpty(url)) {
                list.add(url);
            }
        }
        return list;
    }

    public List<MediaUploadInfo> getUploadInfos() {
        List<MediaUploadInfo> list = new ArrayList<>();
        for (MediaUploadItemContract.Presenter presenter : queue) {
            MediaUploadItemModel model = presenter.getModel();
            // Adds one entry per queued item, finished or not.
            list.add(model.info);
        }
        return list;
    }

    /**
     * An empty queue returns true.
     */
    public boolean isAllDone() {
        for (MediaUploadItemContract.Presenter presenter : queue) {
            MediaUploadItemModel model = presenter.getModel();
            if (model.getStatus() != MediaStatus.DONE) {
                return false;
            }
        }
        return true;
    }
}
