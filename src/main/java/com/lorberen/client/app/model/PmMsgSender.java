/*
 * Sends private messages over HTTP one at a time through the race queue. Every entry point marks
 * the message WAIT, saves it, appends it and calls play. onDriveCar then posts the content along
 * with the latest local message id, and the server's list reply goes to the listeners. The model
 * listener sets SENDING on start, merges the server's copy into the local message on success and
 * sets FAILED on error. No race or car listener is set, so a run starts at once and each message
 * is driven directly.
 */
package com.lorberen.client.app.model;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmSendStatus;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 私信发送 # 模型 具体
 */
public class PmMsgSender extends AbsPmSender<List<PmMessage>> {
    public static final String TAG = "PmMsgSender";

    private HttpUtil http;

    public PmMsgSender(HttpUtil http) {
        this.http = http;
    }

    public void send(List<PmMessage> msgs) {
        sendMulti(msgs);
    }

    /**
     * Uses the partner set through setChatter. The queued message is returned so the caller can
     * show it before the server replies.
     */
    public PmMessage send(String content) {
        PmMessage newMsg = new PmMessage(chatter, content);
        return sendOne(newMsg);
    }

    /**
     * Called by the file uploader after a file is uploaded: the content parser gets the URL and
     * the message content is rebuilt as HTML before it is queued.
     */
    public void sendUploaded(PmMessage msg, String urlUploaded) {
        msg.getContentParser().setUploadedUrl(urlUploaded);
        msg.content = msg.getContentParser().toHtml();
        this.sendOne(msg);
    }

    public void retry(PmMessage msg) {
        L.d(TAG, "retry");
        this.sendOne(msg);
    }

    @Override
    public void setViewListener(DriveListener<PmMessage, List<PmMessage>> listener) {
        this.resetDriveListener(modelListener, listener);
    }

    @Override
    protected void onDriveCar(final PmMessage msg, final DriveListener<PmMessage, List<PmMessage>> listener) {
        // With no connection, onError comes before onStart, so the message goes straight to FAILED
        // and the control listener moves it along.
        if (!NetUtils.isConnected(http.getContext())) {
            listener.onError(msg, "请连接网络");
            return;
        }

        L.d(TAG, "now sending...");
        listener.onStart(msg);
        // The request carries the partner's uid and PmMessage.getLatestMid(). The reply body, a
        // list of messages, becomes the score passed to onSuccess.
        http.go(Api.get().pmSendMessage(msg.chatterUid, PmMessage.getLatestMid(),
                new PostBody.SendPm(msg.content)), new HttpCallback<List<PmMessage>>() {
            @Override
            public void onSuccess(Call<List<PmMessage>> call, Response<List<PmMessage>> response) {
                listener.onSuccess(msg, response.body());
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(msg, errorMsg);
            }
        });
    }

    private PmMessage sendOne(PmMessage msg) {
        msg.status = PmSendStatus.WAIT;
        msg.save();

        // If an equal message is already queued, append refuses it and play only resumes an idle
        // queue. The message is returned either way.
        append(msg);
        play();

        return msg;
    }

    /**
     * The whole batch is queued before a single play call, so the messages are sent in list order
     * within one run.
     */
    private void sendMulti(List<PmMessage> msgs) {
        for (PmMessage msg : msgs) {
            msg.status = PmSendStatus.WAIT;
            msg.save();

            append(msg);
        }

        play();
    }

    private DriveListener<PmMessage, List<PmMessage>> modelListener = new DriveListener<PmMessage, List<PmMessage>>() {
        private final String TAG = PmMsgSender.TAG + "-ModelListener";

        @Override
        public void onStart(PmMessage msg) {
            L.d(TAG, "onStart " + msg.toString());
            msg.status = PmSendStatus.SENDING;
        }

        // The first message in the reply is taken as the server's copy of the one sent. Its id,
        // sender and times are copied in and the message is saved as DONE. For a reply of three,
        // the first is merged and the other two are saved as separate messages. An empty reply is
        // only logged, and the status stays as onStart set it.
        @Override
        public void onSuccess(PmMessage msg, List<PmMessage> newMessages) {
            L.v(TAG, "onSuccess, newMessage.size = " + (newMessages == null ? 0 : newMessages.size()));
            if (CollectionUtil.isEmpty(newMessages)) {
                L.e(TAG, "message sent hasn't get back");
                return;
            }

            PmMessage newMsg = newMessages.get(0);
            msg.mid = newMsg.mid;
            msg.status = PmSendStatus.DONE;
            msg.senderUid = newMsg.senderUid;
            msg.timeReceive = newMsg.timeReceive;
            msg.timeSend = newMsg.timeSend;
            msg.save();

            if (newMessages.size() > 1) { // 可能有其他消息滞留
                PmMessage.saveList(newMessages.subList(1, newMessages.size()));
            }
        }

        @Override
        public void onError(PmMessage msg, String errorMsg) {
            L.d(TAG, "onError " + msg.toString() + ", errorMsg = " + errorMsg);
            msg.status = PmSendStatus.FAILED;
        }

        // Sending reports no progress.
        @Override
        public void onRoad(PmMessage msg, int percent) {
        }
    };
}
