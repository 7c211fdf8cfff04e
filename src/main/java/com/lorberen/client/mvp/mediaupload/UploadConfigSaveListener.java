/*
 * Single callback that hands over a QiniuUploadConfig to be saved.
 */
package com.lorberen.client.mvp.mediaupload;

import com.lorberen.client.app.bean.QiniuUploadConfig;

/**
 * 当Fragment需要接收到UploadConfig的时候，实现此接口
 */
public interface UploadConfigSaveListener {
    void onSaveUploadConfig(QiniuUploadConfig uploadConfig);
}
