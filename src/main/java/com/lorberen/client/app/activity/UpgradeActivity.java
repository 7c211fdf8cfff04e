/*
 * Shows a dialog-style upgrade prompt built from an AppLatestInfo extra and acts on its update
 * mode: open the app market, open a download page, or download the APK with a progress bar and
 * launch the system installer. onCreate sets latestInfo and isForce, and initView renders the UI
 * from them. onClickStart either installs an already-downloaded path or starts downloadApk, whose
 * callback calls installApk. installApk installs at once, or it stores the path in apkPathSaved
 * and sends the user to allow unknown-source installs, resuming in onActivityResult.
 * downloadRequest is kept so that closing or destroying the activity cancels an unfinished
 * download.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetDialogActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.io.File;
import java.util.Locale;

import okhttp3.Call;

public class UpgradeActivity extends NetDialogActivity {
    /**
     * Matched in onActivityResult to resume installation after the unknown-app-sources settings
     * screen.
     */
    public static final int REQUEST_CODE_UNKNOWN_APP = 100;
    public static final String EXTRA_INFO = "info";
    /**
     * When present, its value goes into the title and the forced-update check in onCreate is
     * skipped.
     */
    public static final String EXTRA_MODULE_NAME = "module_name";
    public static final String EXTRA_APK_PATH_DOWNLOADED = "apk_path_downloaded";
    public static final String EXTRA_APK_AS_PLUGIN = "as_plugin";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_release_note)
    TextView tvReleaseNote;
    @BindView(R.id.btn_start)
    TextView btnStart;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.tv_percent)
    TextView tvPercent;
    @BindView(R.id.container_pb)
    LinearLayout containerPb;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    private String apkPathDownloaded;
    /**
     * Non-null only after installApk has deferred to the settings screen; this also keeps the
     * activity open when a download completes.
     */
    private String apkPathSaved = null;
    private ApiData.AppLatestInfo latestInfo;
    private boolean isForce;
    /**
     * Null until a download starts; kept so onClickClose and onDestroy can cancel it.
     */
    private RequestCall downloadRequest;
    private String moduleName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_upgrade);

        setFinishOnTouchOutside(false);// 请求更新时禁止点击屏幕其他区域关闭 Activity

        ButterKnife.bind(this);

        latestInfo = (ApiData.AppLatestInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        moduleName = getIntent().getStringExtra(EXTRA_MODULE_NAME);
        apkPathDownloaded = getIntent().getStringExtra(EXTRA_APK_PATH_DOWNLOADED);

        if (moduleName == null) {
            moduleName = "";
            // isForce is true only when no module name was passed and forceUpdateMinVersionCode is
            // above 280; otherwise it stays false.
            isForce = latestInfo.forceUpdateMinVersionCode > 280;
        }

        initView();
    }

    private void initView() {
        // 标题栏
        String title = "发现" + moduleName + "新版本 " + latestInfo.versionName;
        if (isForce) {
            title += "，请先更新";
        }
        tvTitle.setText(title);

        // 升级公告内容
        tvReleaseNote.setText(latestInfo.updateNote);

        // 底部按钮
        btnStart.setVisibility(View.VISIBLE);
        containerPb.setVisibility(View.GONE);
        // INVISIBLE keeps the close button's space in the layout while hiding it during a forced
        // update.
        ivClose.setVisibility(isForce ? View.INVISIBLE : View.VISIBLE);

        String text;
        switch (latestInfo.updateMode) {
            case open_market:
                text = "前往应用市场";
                break;
            case open_web:
                text = "前往下载页";
                break;
            default:
                text = "更新";
        }

        btnStart.setText(text);

        // A non-empty downloaded path replaces the mode label chosen above.
        btnStart.setText(isInstallWithoutDownload() ? "已有安装包，直接安装" : text);
    }

    /**
     * True whenever a path extra was supplied; the file's existence is not checked here.
     */
    private boolean isInstallWithoutDownload() {
        return !StringUtil.isEmpty(apkPathDownloaded);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super swallows only the back key, and only when isForce
        // is set; every other key goes to super.
        if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {// 强制更新时不可让用户通过 "Back" 键略过更新继续使用 APP
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.iv_close)
    public void onClickClose() {
        if (downloadRequest != null) {// 中断下载
            downloadRequest.cancel();
        }

        finish();
    }

    @OnClick(R.id.btn_start)
    public void onClickStart() {
        // Market and web modes finish right after handing off; the default mode stays open to show
        // progress or hand off to the installer.
        switch (latestInfo.updateMode) {
            case open_market:
                SettingActivity.openAppMarket(this);
                finish();
                break;
            case open_web:
                WeplantURLSpan.openUrlInApp(latestInfo.downloadUrl, this);
                finish();
                break;
            default:
                if (isInstallWithoutDownload()) {
                    installApk(apkPathDownloaded);
                } else {
                    normalDownload();
                }
                break;
        }
    }

    /**
     * 普通的本地下载 APK 并覆盖安装
     */
    private void normalDownload() {
        // Swaps the button for the progress container and resets the bar to 0 of 100 before the
        // request starts.
        btnStart.setVisibility(View.GONE);
        containerPb.setVisibility(View.VISIBLE);
        pbDownload.setProgress(0);
        pbDownload.setMax(100);

        downloadApk(latestInfo.downloadUrl);
    }


    private void downloadApk(String url) {
        // An empty URL returns before any UI beyond the progress bar changes, leaving the bar at
        // 0.
        if (StringUtil.isEmpty(url)) {
            return;
        }

        // The file name is the text after the last slash, e.g. a URL ending in /app-2.1.apk gives
        // app-2.1.apk; with no slash, lastIndexOf returns -1 and the whole URL is used.
        final String filename = url.substring(url.lastIndexOf("/") + 1);
        // Target is the app-specific external directory DownloadApk; touchDir is called so the
        // callback can write into it.
        final String dir = getExternalFilesDir("DownloadApk").getAbsolutePath();

        FileUtil.touchDir(dir);

        downloadRequest = OkHttpUtils.get()
                .url(url)
                .build();
        downloadRequest.execute(new FileCallBack(dir, filename) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);

                // progress is a fraction, e.g. 0.457 gives 45, and anything over 1 is clamped to
                // 100.
                int p = (int) (progress * 100);
                p = p > 100 ? 100 : p;

                tvPercent.setText(String.format(Locale.getDefault(), "下载中 %d%%", p));
                pbDownload.setProgress(p);
            }


            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("BaseActivity", "download apk failed, msg=" + e.getMessage());

                // Cancels from onClickClose or onDestroy also arrive here; the isCanceled check
                // keeps them from showing the failure toast or calling finish again.
                if (!call.isCanceled()) {
                    Tst.warn(getAty(), "下载失败");
                    finish();// 下载失败后关闭 Activity
                }
            }


            @Override
            public void onResponse(File response, int id) {
                // 下载完成（文件已写完并关闭）
                pbDownload.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installApk(dir + File.separator + filename);

                        if (UpgradeActivity.this.apkPathSaved == null) {
                            setResult(RESULT_OK);
                            finish();// 下载完成后关闭 Activity
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Intent without a path extra, so the start button downloads first.
     */
    public static Intent newIntent(Context context, ApiData.AppLatestInfo appLatestInfo) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(EXTRA_INFO, appLatestInfo);
        return intent;
    }

    /**
     * Carries an already-downloaded APK path, so the start button installs it directly.
     */
    public static Intent newIntent(Context context, ApiData.AppLatestInfo appLatestInfo, String apkPathDownloaded) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(EXTRA_INFO, appLatestInfo);
        intent.putExtra(EXTRA_APK_PATH_DOWNLOADED, apkPathDownloaded);
        return intent;
    }

    /**
     * @param apkPathSaved = 本地 APK 文件完整路径
     */
    private void installApk(String apkPathSaved) {
        // From Android 8.0 the app needs the user's permission to install packages;
        // canRequestPackageInstalls reports whether it has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//安装未知来源权限校验
            // 先判断手机是否有权限安装应用
            if (getPackageManager().canRequestPackageInstalls()) {// 有权限，开始安装应用程序
                prvInstallApk(apkPathSaved);
            } else {// 没有权限，跳转到设置界面
                // Remembers the path so onActivityResult can install it when the user returns from
                // settings.
                this.apkPathSaved = apkPathSaved;
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent( Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
            }
        } else {
            prvInstallApk(apkPathSaved);
        }
    }

    private void prvInstallApk(String apkPathSaved) {
        File file = new File(apkPathSaved);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容Android7.0,使用 FileProvider 获取文件 Uri 以规避 StrictMode
            uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        L.v("BaseActivity", "installApkFromFile: uri = " + uri);
        // The APK MIME type makes ACTION_VIEW resolve to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (downloadRequest != null) {// 中断下载
            downloadRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_UNKNOWN_APP:
                // apkPathSaved is set only when installApk deferred; resultCode is not consulted.
                if (apkPathSaved != null)
                    prvInstallApk(apkPathSaved);
                break;
        }
    }
}
