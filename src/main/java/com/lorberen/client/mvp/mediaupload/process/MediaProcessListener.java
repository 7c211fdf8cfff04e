/*
 * Callbacks a processing step uses to report completion, failure or percent progress.
 */
package com.lorberen.client.mvp.mediaupload.process;

public interface MediaProcessListener {
    void onSuccess();
    void onError(String errorMsg);
    void onProgress(int progress);
}
