/*
 * Abstract base for feed-ad callbacks that logs every SDK event at error level and reduces the
 * events to two hooks for subclasses. A received ad goes to onAdShouldAdd. A closed ad or one that
 * failed to render goes to onAdShouldRemove. Exposure, click and fetch failure only log.
 */
package com.lorberen.client.app.util;

import cn.admob.admobgensdk.ad.information.IADMobGenInformation;
import cn.admob.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;

import com.zhy.utils.L;

/**
 * ADMOB 信息流广告 监听器 基类
 */

public abstract class AdmobInfoBaseListener extends SimpleADMobGenInformationAdListener {
    public static final String TAG = "AdmobInfoBaseListener";

    @Override
    public void onADExposure(IADMobGenInformation adMobGenInformation) {
        L.e(TAG, "信息流广告展示曝光");
    }

    @Override
    public void onADClick(IADMobGenInformation adMobGenInformation) {
        L.e(TAG, "信息流广告被点击");
    }

    @Override
    public void onADFailed(String s) {
        L.e(TAG, "信息流广告数据获取失败 "+ s);
    }

    @Override
    public void onADReceiv(IADMobGenInformation adMobGenInformation) {
        L.e(TAG, "信息流广告获取成功");
        onAdShouldAdd(adMobGenInformation);
    }

    @Override
    public void onADClose(IADMobGenInformation adMobGenInformation) {
        L.e(TAG, "信息流广告关闭图标被点击");
        onAdShouldRemove(adMobGenInformation);
    }

    @Override
    public void onADRenderFailed(IADMobGenInformation adMobGenInformation) {
        L.e(TAG, "信息流广告渲染失败");
        onAdShouldRemove(adMobGenInformation);
    }

    /**
     * 需要删除该广告了
     * @param adMobGenInformation
     */
    protected abstract void onAdShouldRemove(IADMobGenInformation adMobGenInformation);

    /**
     * 应该添加该广告
     * @param adMobGenInformation
     */
    protected abstract void onAdShouldAdd(IADMobGenInformation adMobGenInformation);
}
