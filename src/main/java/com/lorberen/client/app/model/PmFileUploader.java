/*
 * Uploads local files as private messages. Each path becomes a saved FileUpload and a saved, empty
 * PmMessage linked to it, and the messages go through the upload queue. A subclass does the actual
 * transfer in onDriveCar and must set sender. The model listener tracks status and progress on
 * each message, and once a file's URL comes back it passes the message to that PmMsgSender, which
 * fills in the content and sends it.
 */
package com.lorberen.client.app.model;

import com.lorberen.client.app.bean.FileUpload;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmSendStatus;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信文件 异步上传模型
 */
public abstract class PmFileUploader extends AbsPmSender<String> {
    public static final String TAG = "PmFileUploader";

    protected PmMsgSender sender;

    /**
     * Empty paths are skipped. Every record is saved before any message is queued, and play runs
     * once for the whole batch. An empty or all-blank list returns an empty list.
     */
    public List<PmMessage> upload(List<String> fullPathList) {
        List<PmMessage> uploadingList = new ArrayList<>();

        for (String path : fullPathList) {
            if (StringUtil.isEmpty(path)) {
                continue;
            }

            FileUpload newUpload = new FileUpload(path);
            newUpload.save();

            PmMessage newMessage = new PmMessage(chatter, "");
            newMessage.uploadId = newUpload.rid;
            newMessage.save();

            uploadingList.add(newMessage);
        }

        for (PmMessage msg : uploadingList) {
            this.append(msg);
        }
        this.play();

        return uploadingList;
    }

    /**
     * If the message is still queued, append refuses it and only play is called. Play does nothing
     * while a run is active.
     */
    public void retry(PmMessage msg) {
        L.d(TAG, "retry");
        msg.status = PmSendStatus.WAIT;
        msg.getUpload().progress = 0;

        if (this.append(msg)) {
            L.d(TAG, "append new !");
        }

        play();
    }

    @Override
    public void setViewListener(DriveListener<PmMessage, String> listener) {
        this.resetDriveListener(modelListener, listener);
    }

    /**
     * It is registered ahead of the view listener, so status and progress are already set on the
     * message when the view is told.
     */
    private DriveListener<PmMessage, String> modelListener = new DriveListener<PmMessage, String>() {
        public final String TAG = PmFileUploader.TAG + "-ModelListener";

        @Override
        public void onStart(PmMessage msg) {
            L.d(TAG, "onStart " + msg.toString());
            msg.status = PmSendStatus.UPLOADING;
        }

        @Override
        public void onRoad(PmMessage msg, int percent) {
            L.v(TAG, "onRoad " + msg.toString() + ", percent = " + percent);
            msg.getUpload().progress = percent;
        }

        @Override
        public void onSuccess(PmMessage msg, String urlUploaded) {
            L.d(TAG, "onSuccess " + msg.toString() + ", urlUploaded = " + urlUploaded);
            msg.getUpload().progress = 100;

            msg.status = PmSendStatus.SENDING;
            sender.sendUploaded(msg, urlUploaded);
        }

        @Override
        public void onError(PmMessage msg, String errorMsg) {
            msg.status = PmSendStatus.FAILED;
        }
    };
}
