/*
 * Registers mp4 videos left in the external "qupai_video" directory with the media store once, on
 * a background thread, and records a MiscSP flag so that later calls return at once.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.zhy.utils.L;

import java.util.List;

public class QupaiVideoUtil {

    public static final String TAG = "QupaiVideoUtil";

    /**
     * 扫描属于自己的旧版本、不在 MediaStore 中的视频
     */
    public static void scanLegacyVideosToMediaStore(final Context context) {

        // Once the flag is set, either by an empty listing or by a finished scan, later calls skip
        // all work.
        if (MiscSP.isQupaiVideoHasAddToMediaStore()) {
            return;
        }

        Thread threadScanVideos = new Thread(new Runnable() {
            @Override
            public void run() {
                // 列出 qupai_video 目录里的 mp4 文件
                List<String> videoLegacyList = FileUtil.listFiles(FileUtil.getExternalDirPath("qupai_video"), new String[]{"mp4"}, -1);
                if (CollectionUtil.isEmpty(videoLegacyList)) {
                    // 如果没有旧视频需要添加到 MediaStore 里，这里也只扫描这一次，然后打上标签
                    MiscSP.setQupaiVideoHasAddToMediaStore();
                    return;
                }
                String[] videoLegacyPathArray = new String[videoLegacyList.size()];
                videoLegacyList.toArray(videoLegacyPathArray);
                // MediaScannerConnection.scanFile takes one MIME type per path, so this array
                // matches the path array in length and order.
                String[] videoLegacyMimeTypeArray = new String[videoLegacyList.size()];
                for (int i = 0; i < videoLegacyList.size(); i++) {
                    videoLegacyMimeTypeArray[i] = "video/mp4";
                }
                MediaScannerConnection.scanFile(context, videoLegacyPathArray, videoLegacyMimeTypeArray, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        L.d(TAG, "onScanCompleted, path = " + path);
                        // The flag is set as soon as any one file finishes scanning. If no
                        // callback arrives, it stays unset and the next call lists and scans
                        // again.
                        MiscSP.setQupaiVideoHasAddToMediaStore();
                    }
                });
            }
        }
        );
        threadScanVideos.start();
    }
}
