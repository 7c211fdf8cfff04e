/*
 * Downloads a file over Wi-Fi into an app directory, checks it against an expected MD5 and reports
 * the finished path to a listener. startDownload stores url, dir, md5, listener and final
 * extension in fields that the path helpers and later callbacks read. It first hashes any finished
 * file already on disk and reports a match at once; otherwise it starts a download to a .tmp file,
 * but only on Wi-Fi. After the download the temp file is hashed again, then renamed to the final
 * name or deleted. Hashing runs on a computation thread and its result comes back on the main
 * thread.
 */
package com.lorberen.client.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.MD5;
import com.lorberen.client.app.util.Stat;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DownloadAppService extends Service {
    public static final String TAG = "FileDownloadService";

    /**
     * Suffix added to the URL's file name while the download is in progress, so a partial file
     * never carries the final name.
     */
    public static final String EXT_DOWNLOAD_TEMP = ".tmp";

    private final MyBinder binder = new MyBinder();
    /**
     * Per-download state set by startDownload. A later call overwrites it, so callbacks of an
     * earlier download still in flight read the newer values.
     */
    private String url;
    private String dir;
    private String md5;
    private DownloadCompleteListener completeListener;
    private String extNameOnCompete;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Start downloading an apk into the app's external files directory
     */
    public void startDownloadApp(String url, final String md5, final DownloadCompleteListener completeListener) {

        // Files go to the DownloadApkBkg folder of the app's external files directory, and the
        // finished file gets the .apk extension.
        String dir = getExternalFilesDir("DownloadApkBkg").getAbsolutePath();
        startDownload(url, dir, md5, completeListener, ".apk");
    }

    /**
     * 开始下载（仅在 Wi-Fi 下），已下载且md5一致时直接回调
     */
    private void startDownload(String url, String dir, final String md5,
                               final DownloadCompleteListener completeListener,
                               String extNameOnCompete) {

        this.url = url;
        this.dir = dir;
        this.md5 = md5;
        this.completeListener = completeListener;
        this.extNameOnCompete = extNameOnCompete;

        // The final path is derived from the temp path. A URL ending in app.apk gives
        // dir/app.apk.tmp, and if FileUtil.getMainName returns app.apk that becomes dir/app.apk.
        final String filePath = getPathDownloadComplete(getPathDownloadTemp());
        checkMd5(filePath, md5, new CheckResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    completeListener.onComplete(true, filePath);
                } else {
                    // When the file is missing or does not match and the device is not on Wi-Fi,
                    // nothing happens and the listener is not called.
                    if (NetUtils.isWifi(DownloadAppService.this)) {
                        downloadFile();
                    }
                }
            }
        });

    }

    private void downloadFile() {

        final String tempPath = getPathDownloadTemp();
        // A temp file left by an earlier attempt is deleted so the new download starts from an
        // empty file.
        if (FileUtil.isExist(tempPath)) {
            FileUtil.remove(tempPath);
        }

        //-download file
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new FileCallBack(dir, FileUtil.getName(tempPath))//
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged. The completion listener is not called on
                        // failure.
                        L.e(TAG, "download error, msg=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // Completion is taken from onResponse, once the file is written and closed.
                        L.d(TAG, "download complete");

                        // 下载完毕，测试md5
                        onDownloadComplete(tempPath);
                    }
                });
    }

    private void onDownloadComplete(final String tempPath) {
        // md5 here is the field, so it holds the value from the most recent startDownload call.
        checkMd5(tempPath, md5, new CheckResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {

                    // 删除扩展名
                    File temp = new File(tempPath);
                    String target = getPathDownloadComplete(tempPath);
                    // If the rename fails, the verified temp file stays in place and the listener
                    // is not called.
                    if (!temp.renameTo(new File(target))) {
                        L.e(TAG, "rename failed");
                        return;
                    }

                    completeListener.onComplete(true, target);

                } else {
                    L.e(TAG, "md5 is not valid! now remove");
                    // A file that does not match is deleted so the next attempt downloads it
                    // again. The listener is not told.
                    FileUtil.remove(tempPath);

                    Stat.getInstance().recordWithDevice(StatEvent.register);
                }
            }
        });
    }

    private String getPathDownloadTemp() {
        // Only the last path segment of the URL names the file, so a query string is not part of
        // the name.
        String fileName = Uri.parse(url).getLastPathSegment();
        String pathTmp = dir + File.separator + fileName + EXT_DOWNLOAD_TEMP;

        L.d(TAG, "getFilePathDownloadTemp() = " + pathTmp);
        return pathTmp;
    }

    /**
     * Strips the last dotted suffix from the main name and appends extNameOnCompete. A main name
     * app.apk becomes app, then dir/app.apk for .apk. A name without a dot is kept whole.
     */
    private String getPathDownloadComplete(String pathTmp) {
        String name = FileUtil.getMainName(pathTmp);
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        String filePath = dir + File.separator + name + extNameOnCompete;

        L.d(TAG, "getFilePathDownloadComplete() = " + filePath);
        return filePath;
    }


    /**
     * Returns false without hashing when the file does not exist; otherwise MD5.checkMD5 compares
     * the file with the expected value. The listener runs on the main thread.
     */
    private void checkMd5(final String filePath, final String md5, final CheckResultListener listener) {

        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                L.d(TAG, "checkMd5: thread = " + Thread.currentThread().getName());

                // 文件不存在
                if (!FileUtil.isExist(filePath)) {
                    return false;
                }

                return MD5.checkMD5(md5, new File(filePath));
            }
        })//
                .subscribeOn(Schedulers.computation())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        L.d(TAG, "checkMd5: thread = " + Thread.currentThread().getName());
                        listener.onResult(b);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy");
    }


    /**
     * onBind returns this binder, so a bound client can call getService and then startDownloadApp
     * on the instance.
     */
    public class MyBinder extends Binder {
        public DownloadAppService getService() {
            return DownloadAppService.this;
        }
    }

    /**
     * Receives the final file path. This class only calls it with isSuccessful set to true.
     */
    public interface DownloadCompleteListener {
        void onComplete(boolean isSuccessful, String path);
    }

    interface CheckResultListener {
        void onResult(boolean isEq);
    }
}
