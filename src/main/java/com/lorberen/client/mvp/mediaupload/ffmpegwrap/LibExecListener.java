/*
 * Progress, failure and success callbacks for one FfmpegHelper.exec run.
 */
package com.lorberen.client.mvp.mediaupload.ffmpegwrap;

public interface LibExecListener {
    void onProgress(String msg);
    void onFail(String msg);
    void onSuccess(String msg);
}
