/*
 * Downloads an upgrade APK from the URL passed in the intent and shows the progress in a
 * dialog-styled activity. The file goes to the app's external files folder "DownloadApk" under the
 * last segment of the URL. The download starts from a Runnable posted in onCreate. Progress
 * callbacks map the library's 0 to 1 fraction onto a 0 to 100 bar and a percent label. On failure
 * the user sees a warning toast and the screen closes.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.CenterNetDialogActivity;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.utils.Tst;

import java.io.File;
import java.util.Locale;

import okhttp3.Call;

/**
 * 下载升级安装包
 */
public class DownloadApkActivity extends CenterNetDialogActivity {
    public static final String TAG = DownloadApkActivity.class.getSimpleName();

    public static final String EXTRA_APK_DOWNLOAD_URL = "download_url";

    @BindView(R.id.progress_download)
    ProgressBar progressDownload;
    @BindView(R.id.tv_percent)
    TextView tvPercent;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_apk);
        ButterKnife.bind(this);

        // Posting defers the download until onCreate has returned, with the content view already
        // set and bound.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        });
    }

    private void downloadApk() {
        String downloadUrl = getIntent().getStringExtra(EXTRA_APK_DOWNLOAD_URL);
        // Without a URL nothing happens and the activity stays open with an empty bar.
        if (StringUtil.isEmpty(downloadUrl)) return;

        // A URL ending in /files/app.apk gives app.apk; with no slash, lastIndexOf returns -1 and
        // the whole string is used.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String targetDir = getExternalFilesDir("DownloadApk").getAbsolutePath();

        // The bar works in whole percent, so its max is 100 to match the value computed in
        // inProgress.
        progressDownload.setProgress(0);
        progressDownload.setMax(100);

        OkHttpUtils.get().url(downloadUrl)
                .build()
                .execute(new FileCallBack(targetDir, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);

                        // The cast truncates, so a progress of 0.456 shows as 45; the clamp stops
                        // a value past 1.0 from showing more than 100.
                        int percent = (int) (progress * 100.0f);
                        if (percent > 100) percent = 100;
                        tvPercent.setText(String.format(Locale.getDefault(), "进度 %d%%", percent));
                        // progress 是 float 型的 [0 ~ 1.0]
                        progressDownload.setProgress(percent);

                        // At full progress the percent label is replaced by an initialization
                        // message.
                        if (progress >= 1.0f) {
                            tvPercent.setText("组件初始化中，请稍候...");
                            progressDownload.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 800);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any download error ends the activity after the toast, so there is no
                        // retry from this screen.
                        Tst.warn(getAty(), "下载失败");
                        finish();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                    }
                });
    }

    /**
     * Builds the launch intent carrying the download URL read by downloadApk.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, DownloadApkActivity.class);
        intent.putExtra(EXTRA_APK_DOWNLOAD_URL, url);
        return intent;
    }
}
