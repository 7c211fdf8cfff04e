/*
 * Uploads message files to Qiniu cloud storage. The constructor installs two checks. The first is
 * a run check that fails the whole queue when the shared upload config has no token. The second is
 * a per-message step that makes a thumbnail for static images. onDriveCar checks the network and
 * the file, puts the file under a key built from its path and that thumbnail, and reports progress
 * and the uploaded URL. The thumbnail is kept in a field between entering and driving a message,
 * which works because the queue drives one message at a time.
 */
package com.lorberen.client.app.model;

import android.graphics.Bitmap;

import com.github.zaldetra.library.seed.http.HttpUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;

import me.iwf.photopicker.utils.PhotoResize;

import org.json.JSONObject;

/**
 * 私信文件 / 七牛云 模型
 */
public class QiniuPmFileUploader extends PmFileUploader {
    public static final String TAG = "QiniuPmFileUploader";

    /**
     * Shared config; it supplies the upload token and is used to build the uploaded URL.
     */
    private QiniuUploadConfig qiniuConfig;
    private HttpUtil http;
    /**
     * Returned by the cancellation signal passed with each upload, so setting it asks the upload
     * manager to stop the transfer.
     */
    private boolean canceled;
    private Bitmap bmpThumbnail;

    public QiniuPmFileUploader(HttpUtil http, PmMsgSender sender) {
        this.http = http;
        this.sender = sender;

        // Both listeners are set before any play, because prepareRace looks for a race listener
        // when deciding whether to run the run check.
        this.setRaceListener(newRace());
        this.setCarListener(newCar());

        qiniuConfig = QiniuUploadConfig.getInstance();
    }

    public void cancel() {
        L.v(TAG, "cancel");
        canceled = true;
    }

    private EnterExitListener<PmMessage> newCar() {
        return new EnterExitListener<PmMessage>() {
            @Override
            public void onEnter(PmMessage msg, CompleteListener listener) {
                // Cleared first so a previous message's thumbnail is never used in this message's
                // key. Non-image files upload with a null thumbnail.
                bmpThumbnail = null;

                if (UrlUtil.isImageStatic(msg.getUpload().path)) {
                    bmpThumbnail = PhotoResize.resizeToBitmap(http.getContext(),
                            msg.getUpload().path, 200);
                }
                // Entry always succeeds, even when no thumbnail was made.
                listener.onSuccess();
            }

            @Override
            public void onExit(PmMessage msg, boolean isSuccess) {
            }
        };
    }

    private EnterExitListener<PmMessage> newRace() {
        return new EnterExitListener<PmMessage>() {
            @Override
            public void onEnter(PmMessage msg, CompleteListener listener) {
                // An empty token fails the whole run: the base class moves every queued message to
                // the waiting road and reports this error for each one. After one success the
                // check is not run again for this instance.
                if (StringUtil.isEmpty(qiniuConfig.uptoken)) {
                    listener.onError("上传参数错误");
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onExit(PmMessage msg, boolean isSuccess) {
            }
        };
    }

    @Override
    protected void onDriveCar(final PmMessage msg, final DriveListener<PmMessage, String> listener) {
        if (!NetUtils.isConnected(http.getContext())) {
            listener.onError(msg, "请连接网络");
            return;
        }

        listener.onStart(msg);
        qiniuUpload(msg, listener);
    }

    private void qiniuUpload(final PmMessage msg, final DriveListener<PmMessage, String> listener) {
        // A missing file fails only this message. It then goes to the waiting road, or ends the
        // run if it was already retried from there.
        if (!FileUtil.isExist(msg.getUpload().path)) {
            listener.onError(msg, "咦！找不到文件了");
            return;
        }

        // Only a progress handler and a cancellation signal are given as upload options.
        Qiniu.getUploadManager().put(msg.getUpload().path,
                Qiniu.getMediaUploadKey(msg.getUpload().path, bmpThumbnail),
                qiniuConfig.uptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isCancelled()) {
                            L.v(TAG, "upload canceled !");
                        } else {
                            L.v(TAG, "upload finish, result = " + info.isOK());
                        }

                        if (listener == null) {
                            L.e(TAG, "listener isNull !");
                            return;
                        }

                        // A cancelled upload reports an empty error text; any other failure passes
                        // on the SDK's error.
                        if (info.isOK()) {
                            listener.onSuccess(msg, Qiniu.getImageUploadedUrl(response, qiniuConfig));
                        } else {
                            listener.onError(msg, info.isCancelled() ? "" : info.error);
                        }
                    }
                }, new UploadOptions(null, null,
                false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (listener == null) {
                    L.e(TAG, "upload progress report, listener isNull !");
                    return;
                }
                L.v(TAG, "upload progress report, p = " + percent);
                // The fraction is scaled and truncated: 0.456 becomes (int) 45.6, which is 45.
                listener.onRoad(msg, (int) (percent * 100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return canceled;
            }
        }));
    }

}
