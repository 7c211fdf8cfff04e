/*
 * Holds the state of one media upload: the info record, video metadata read from the file when it
 * is a video, the media type, and a status and percent that the presenter changes. Changing status
 * or percent notifies the attached view, if there is one, and only when the value actually
 * changes. It also decides whether compression can be skipped, and which file path to preview or
 * upload.
 */
package com.lorberen.client.mvp.mediaupload.item;

import android.graphics.Bitmap;

import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.MediaUploadInfo;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.mvp.mediaupload.MediaStatus;
import com.lorberen.client.mvp.mediaupload.MediaType;
import com.lorberen.client.mvp.mediaupload.process.VideoInfo;

/**
 * 上传对象类
 */

public class MediaUploadItemModel {

    private final int id;

    private MediaUploadItemContract.View view;

    /**
     * 数据
     */
    public final MediaUploadInfo info;
    public final VideoInfo videoInfo;
    public final MediaType type;

    /**
     * 状态
     */
    private MediaStatus status = MediaStatus.WAIT;
    private int percent;

    public Bitmap thumbnail;

    /**
     * Rebuilds an item from a saved record. A non-empty url means it was already uploaded, so
     * status starts as DONE. A recorded compressed path whose file is gone is cleared, so the item
     * is compressed again instead of skipping compression.
     */
    public MediaUploadItemModel(int id, MediaUploadInfo info) {
        this.id = id;
        this.info = info;
        videoInfo = FileUtil.isVideo(info.mediaPath) ? VideoInfo.tryReadFromFile(info.mediaPath) : null;
        type = MediaType.fromMediaPath(info.mediaPath);
        status = StringUtil.isEmpty(info.url) ? MediaStatus.WAIT : MediaStatus.DONE;
        if (!StringUtil.isEmpty(info.compressedPath) && !FileUtil.isExist(info.compressedPath)) {
            info.compressedPath = "";
        }
    }

    /**
     * Builds a fresh item for a picked file, with a new info record; status keeps its field
     * default of WAIT.
     */
    public MediaUploadItemModel(int id, String mediaPath) {
        this.id = id;
        info = new MediaUploadInfo();
        info.mediaPath = mediaPath;
        type = MediaType.fromMediaPath(mediaPath);
        videoInfo = FileUtil.isVideo(mediaPath) ? VideoInfo.tryReadFromFile(mediaPath) : null;
    }

    public void saveUploadResult(String url, int width, int height) {
        info.url = url;
        info.w = width;
        info.h = height;
    }

    /**
     * 是否无需压缩
     */
    public boolean isNoNeedCompress() {
        if (!StringUtil.isEmpty(info.compressedPath)) {
            return true;
        }
        // Any non-empty compressed path returns true first. For a video, 31457280 is 30 MiB and
        // 1048576 is 1 MiB. A 50 MiB file at 800000 bps skips compression, while the same file at
        // 2000000 bps is compressed; missing metadata also skips. For other types only .gif skips,
        // so a .jpg returns false.
        if (type == MediaType.MEDIA_VIDEO) {
            // 视频的话，判断是否从微信来的
            if (info.mediaPath.contains("tencent/MicroMsg/WeiXin") || info.mediaPath.contains("qupai_video")) {
                return true;
            }
            // 文件小于30M或码率小于1M的话可以不压缩直接上传
            return videoInfo == null || videoInfo.fileSize < 31457280L || videoInfo.bitRate < 1048576L;
        } else {
            // 如果是gif，不压缩，直接上传
            return info.mediaPath.endsWith(".gif");
        }
    }

    // 清空本地文件
    public void removeCompressedFile() {
        // Clearing the path after deletion makes isNoNeedCompress and
        // getMediaPathPriorityCompressed fall back to the original file.
        if (!StringUtil.isEmpty(info.compressedPath)) {
            FileUtil.remove(info.compressedPath);
            info.compressedPath = "";
        }
    }


    public MediaStatus getStatus() {
        return status;
    }

    public void setStatus(MediaStatus status) {
        // Equal values are ignored, so repeated progress callbacks with the same number do not
        // redraw the view.
        if (this.status != status) {
            this.status = status;
            update();
        }
    }

    public void setPercent(int percent) {
        if (this.percent != percent) {
            this.percent = percent;
            update();
        }
    }

    public int getPercent() {
        return percent;
    }

    public void setView(MediaUploadItemContract.View view) {
        this.view = view;
    }

    private void update() {
        if (view != null) {
            view.update();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * 返回媒体的路径，如果有压缩文件，则返回压缩文件的路径
     * @return
     */
    public String getMediaPathPriorityCompressed() {
        // The file is checked on every call, so a deleted compressed file falls back to the
        // original media path.
        if (!StringUtil.isEmpty(info.compressedPath) && FileUtil.isExist(info.compressedPath)) {
            return info.compressedPath;
        } else {
            return info.mediaPath;
        }
    }
}
