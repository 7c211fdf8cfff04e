/*
 * Bound service that carries private-message traffic for one chatter. A PmMsgSender and a
 * QiniuPmFileUploader share the service's HttpUtil, and the uploader also receives the sender.
 * When the network reconnects, both are resumed through play(). A client binds through MyBinder,
 * sets the chatter and view listeners, then sends text, forwarded messages or files. It calls
 * detachView when its view goes away. onDestroy cancels pending requests, unregisters the network
 * watcher, and cleans up and drops both helpers.
 */
package com.lorberen.client.app.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.model.PmMsgSender;
import com.lorberen.client.app.model.QiniuPmFileUploader;
import com.lorberen.client.app.model.TwoRoadRaceGame;
import com.lorberen.client.app.util.NetworkConnectWatcher;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PmService extends NetService {

    public static final String TAG = "PmService";

    private PmMsgSender sender;
    private QiniuPmFileUploader uploader;

    private final MyBinder binder = new MyBinder();
    private NetworkConnectWatcher connectWatcher;

    /**
     * @param sending
     * @return the sender's message if found, otherwise the uploader's lookup result
     */
    public PmMessage find(PmMessage sending) {
        // The sender is asked first. The uploader's result is returned as it is whenever the
        // sender finds nothing.
        PmMessage find = sender.find(sending);
        if (find != null) return find;
        else return uploader.find(sending);
    }

    @Override
    public void onCreate() {
        // super.onCreate creates http, so it must run before the sender and uploader are built.
        super.onCreate();

        sender = new PmMsgSender(http);
        // The sender is created first because the uploader is constructed with it.
        uploader = new QiniuPmFileUploader(http, sender);

        // register network connected event
        connectWatcher = new NetworkConnectWatcher(PmService.this, new NetworkConnectWatcher.ConnectListener() {
            @Override
            public void onConnect() {
                L.d(TAG, "Network connected. Play go on.");

                sender.play();
                uploader.play();
            }
        });
        connectWatcher.register();
    }

    public void setChatter(UserLite chatter) {

        // The sender and the uploader both receive the same chatter so their messages go to one
        // conversation.
        sender.setChatter(chatter);
        uploader.setChatter(chatter);
    }

    public PmMessage sendMsgPlainText(String content) {
        return sender.send(content);
    }

    public void sendMsgForward(List<PmMessage> forwardMsgs) {
        sender.send(forwardMsgs);
    }

    public void sendMsgForward(PmMessage forward) {
        // A single forward is wrapped in a one-element list and goes through the same sender path
        // as the list overload.
        List<PmMessage> msgs = new ArrayList<>(1);
        msgs.add(forward);
        sender.send(msgs);
    }

    /**
     * @param fail msg to resend
     */
    public void retrySend(PmMessage fail) {
        // A message whose upload is an empty object has no file part and goes back to the sender.
        // Any other message goes to the uploader.
        if (fail.getUpload().isEmptyObj()) sender.retry(fail);
        else uploader.retry(fail);
    }

    /**
     * send file messages
     */
    public List<PmMessage> uploadFiles(List<String> filePaths) {
        return uploader.upload(filePaths);
    }

    public void setMsgSenderViewListener(TwoRoadRaceGame.DriveListener<PmMessage, List<PmMessage>> listener) {
        sender.setViewListener(listener);
    }

    public void setFileUploaderViewListener(TwoRoadRaceGame.DriveListener<PmMessage, String> listener) {
        uploader.setViewListener(listener);
    }

    public void detachView() {
        sender.detachView();
        uploader.detachView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The base class cancels the tracked HTTP requests here, before the watcher is
        // unregistered and the helpers are cleaned.
        super.onDestroy();
        L.d(TAG, "onDestroy");

        connectWatcher.unregister();

        sender.clean();
        sender = null;

        // Pending uploads are cancelled before the uploader is cleaned and dropped.
        uploader.cancel();
        uploader.clean();
        uploader = null;
    }

    public class MyBinder extends Binder {
        public PmService getService() {
            return PmService.this;
        }
    }

}
