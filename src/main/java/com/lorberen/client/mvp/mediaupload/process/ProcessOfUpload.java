/*
 * Uploads an item's media file to Qiniu cloud storage and saves the resulting URL and dimensions
 * on the item. process starts a chain of steps. First it gets the upload config, which is fetched
 * once and then reused. Next, a background thread waits until the manager reports thumbnails ready
 * and computes the thumbnail's average colour. Last, it starts the upload, passing that colour to
 * the storage key builder. Each step starts the next from its own callback. cancel sets a flag
 * that only the upload's cancellation signal reads; the earlier steps do not check it.
 */
package com.lorberen.client.mvp.mediaupload.process;

import android.os.AsyncTask;
import android.util.Log;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.mvp.mediaupload.UploadConfigSaveListener;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemModel;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerPresenter;

import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProcessOfUpload implements IMediaProcess {

    final String TAG = ProcessOfUpload.class.getSimpleName();

    private final HttpUtil httpUtil;
    private final UploadConfigSaveListener saveListener;
    private final MediaUploadManagerPresenter managerPresenter;
    /**
     * Null until a config is passed in or fetched; once set, it is kept for later process calls on
     * this instance.
     */
    private QiniuUploadConfig uploadConfig;
    /**
     * cancel writes this flag and the upload library's callback reads it, so it is volatile to
     * make the write visible across threads.
     */
    private volatile boolean canceled;

    public ProcessOfUpload(HttpUtil httpUtil, QiniuUploadConfig uploadConfig, UploadConfigSaveListener saveListener, MediaUploadManagerPresenter managerPresenter) {
        this.httpUtil = httpUtil;
        this.uploadConfig = uploadConfig;
        this.saveListener = saveListener;
        this.managerPresenter = managerPresenter;
    }

    @Override
    public void process(final MediaUploadItemModel model, final MediaProcessListener listener) {
        // Resetting here lets a canceled instance be reused; after cancel, the flag stays true
        // until the next process call.
        canceled = false;
        getQiniuUploadConfig(model, listener);
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private void getQiniuUploadConfig(final MediaUploadItemModel model, final MediaProcessListener listener) {
        if (uploadConfig == null) {
            httpUtil.go(Api.get().getQiniuUploadConfig(""), new HttpCallback<QiniuUploadConfig>() {
                @Override
                public void onSuccess(Call<QiniuUploadConfig> call, Response<QiniuUploadConfig> response) {
                    // The fetched config is cached on this instance and also passed to
                    // saveListener.
                    uploadConfig = response.body();
                    saveListener.onSaveUploadConfig(uploadConfig);
                    Log.e(TAG, "get qiniu upload config success.");
                    calcImageAverageColor(model, listener);
                }

                @Override
                public void onError(int code, String reason) {
                    // Any failure is reported with a fixed message; the server's code and reason
                    // are not passed on.
                    listener.onError("get qiniu upload config failed!");
                }
            });
        } else {
            calcImageAverageColor(model, listener);
        }
    }

    private void calcImageAverageColor(final MediaUploadItemModel model, final MediaProcessListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // 等待所有缩略图就绪
                while (!managerPresenter.isAllThumbnailOk()) {
                    Thread.yield();
                }
                return WidgetUtil.getAverageColorHex(model.thumbnail);
            }

            @Override
            protected void onPostExecute(String averageColor) {
                // Runs on the main thread once the colour is known, so the upload is started from
                // there.
                qiniuUpload(model, listener, averageColor);
            }
        }.execute();
    }

    private void qiniuUpload(final MediaUploadItemModel model, final MediaProcessListener listener, String averageColor) {
        // A compressed file recorded by an earlier step is used first; the original media path is
        // used when none was recorded.
        final String uploadPath = StringUtil.isEmpty(model.info.compressedPath) ? model.info.mediaPath : model.info.compressedPath;
        Qiniu.getUploadManager()
                .put(uploadPath, Qiniu.getMediaUploadKey(uploadPath, averageColor), uploadConfig.uptoken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    // The URL comes from the response and the config. Width and
                                    // height are read from the local file that was uploaded, so
                                    // for compressed media they describe the compressed version.
                                    String mediaUrl = Qiniu.getImageUploadedUrl(response, uploadConfig);
                                    Log.d(TAG, "upload success. url = " + mediaUrl);
                                    Size size = FileUtil.getMediaSize(uploadPath);
                                    model.saveUploadResult(mediaUrl, size.width, size.height);
                                    listener.onSuccess();
                                } else {
                                    // A cancelled upload is reported as "has canceled" instead of
                                    // the library's error text.
                                    String errorMsg = info.isCancelled() ? "has canceled" : info.error;
                                    Log.e(TAG, "upload failed! errorMsg = " + errorMsg);
                                    listener.onError(errorMsg);
                                }
                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                        Log.v(TAG, String.format(Locale.getDefault(), "QiniuUpload - progress[%f]", percent));
                                        // percent is treated as a fraction and truncated; for
                                        // example 0.456 becomes 45.
                                        listener.onProgress((int) (percent * 100));
                                    }
                                }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // Polled by the upload manager during the transfer; returning true
                                // asks it to stop.
                                return canceled;
                            }
                        }));
    }

}
