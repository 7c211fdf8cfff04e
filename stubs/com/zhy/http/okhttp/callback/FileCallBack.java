// Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体写入 destFileDir/destFileName。写入过程中报告 [0, 1) 的进度，
 * 文件写完并关闭后报告一次 1.0，随后 onResponse 收到该文件。
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();

        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);

        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        long sum = 0;
        int lastPercent = -1;
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is posted only when the content length is known and the whole percent
                // has changed, while the library posts it after every chunk read.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    int percent = (int) (progress * 100);
                    // 1.0 只在文件写完后报告一次
                    if (progress < 1f && percent != lastPercent) {
                        lastPercent = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            fos.flush();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }

        final long length = sum;
        handler.post(new Runnable() {
            @Override
            public void run() {
                inProgress(1f, length, id);
            }
        });
        return file;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
