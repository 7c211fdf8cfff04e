/*
 * Records a short video as soon as this screen opens. onCreate sets the recorder's cache path
 * under the app's external directory, then posts recordVideo() to the decor view. recordVideo()
 * asks for the camera, audio, storage and phone-state permissions, and either launches the
 * recorder for a result or shows a toast and closes. When the recorder returns OK with data, the
 * video is passed to the media scanner, the OK result is passed on, and this screen finishes.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lorberen.client.R;
import com.lorberen.client.app.util.FileUtil;

import java.io.File;

import rx.functions.Action1;

// 短视频录像
public class SvcActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches before handling the recorder's reply.
     */
    public static final int REQUEST_FINISH_RECORD_VIDEO = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svc);

        // Must run before recording, because the recorder relies on the cache path set here.
        initSmallVideo();

        // Posting delays the permission request and the recorder launch until the activity's
        // window view has processed its pending work, instead of starting another activity in the
        // middle of onCreate.
        getWindow().getDecorView().post(new Runnable() {
			@Override public void run() {
				recordVideo(); }
		});
    }

    // 获取视频输出目录。
    String getVideoOutputDir() {
        String res = FileUtil.getAppExternalDir();
        // touchDir runs on the external directory first and then on the qupai_video subdirectory,
        // in that order.
        FileUtil.touchDir(res);
        res += File.separator + "qupai_video";
        FileUtil.touchDir(res);
        return res;
    }

    // 短视频 SDK 初始化。
    void initSmallVideo() {
        // 设置视频缓存路径
        JianXiCamera.setVideoCachePath(new File(getVideoOutputDir()) + "/shotvideo/");

        JianXiCamera.initialize(true,null); //不需要改变从相册选择视频的样式
    }

    private void recordVideo() {
        RxPermissions permission = new RxPermissions(this);
        permission.request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean granted) {
                // RxPermissions emits one combined value here, so a single denied permission takes
                // the toast-and-finish branch.
                if (granted) {
                    startVideoShooter();
                } else {
                    Toast.makeText(SvcActivity.this, "授权失败，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    // 开始录制视频。
    private void startVideoShooter() {
        MediaRecorderActivity.goSmallVideoRecorder(
                this,
                new MediaRecorderConfig.Buidler()
                        .smallVideoWidth(960)
                        .smallVideoHeight(960)
                        .recordTimeMin(5 * 1000)
                        .recordTimeMax(10 * 60 * 1000)
                        .maxFrameRate(25)
                        .videoBitrate(1048576)
                        .captureThumbnailsTime(1)
                        .build(),
                REQUEST_FINISH_RECORD_VIDEO);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result or null data (nothing recorded) closes this page without a result.
        if (requestCode == REQUEST_FINISH_RECORD_VIDEO && data != null) {
            if (resultCode == RESULT_OK) {
                mediaStoreAdd(data.getStringExtra("video_uri"));
                // Only an OK result is passed on. In every other case the caller sees the default
                // result when this screen finishes.
                setResult(resultCode);
            }
        }
        // Any reply from the recorder ends this screen, whether or not a video came back.
        if (requestCode == REQUEST_FINISH_RECORD_VIDEO) {
            finish();
        }
    }

    // 短视频录制完成后，存放到系统相册库中。
    private void mediaStoreAdd(String videoFile) {
        // A missing or unknown path skips the scan without error.
        if (! FileUtil.isExist(videoFile)) {
            return;
        }
        // 视频刷新到相册。
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(videoFile)));
        sendBroadcast(intent);
    }

}
