/*
 * Result callbacks for FfmpegHelper.load, with a message on failure.
 */
package com.lorberen.client.mvp.mediaupload.ffmpegwrap;

public interface LibLoadListener {
    void onFail(String msg);
    void onSuccess();
}
