/*
 * Wraps the Umeng social SDK for third-party sign-in and sharing. doOAuth fetches the platform's
 * user info and hands it to an OAuthCallback. shareByType builds either a web page share or an
 * image share, and reports the outcome to the calling Activity when it implements OnShareListener.
 * Both store the SDK instance in the static mShareAPI, which is the only shared state; the
 * singleton itself holds nothing else.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.content.Context;

import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.OperationResult;
import com.lorberen.client.app.bean.OAuthOriginalInfo;
import com.lorberen.client.app.bean.ShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.Map;

/**
 * 第三方登录与分享（友盟）
 */
public class UMengUtil {

    public static final String TAG = "UMengUtil";

    /**
     * 第一次登录或分享时创建；Activity 的 onActivityResult 需要转给它
     */
    public static UMShareAPI mShareAPI;

    private static UMengUtil instance;

    /**
     * 发起分享的 Activity 实现它，可收到分享结果
     */
    public interface OnShareListener {
        /**
         * shareMediaName is the platform enum's toString. result is SUCCESS, FAILED or CANCEL, as
         * chosen by the share callback.
         */
        void onShareComplete(OperationResult result, String shareMediaName);
    }

    private UMengUtil() {
    }

    /**
     * Lazy singleton; it is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UMengUtil getInstance() {
        if (instance == null) {
            instance = new UMengUtil();
        }
        return instance;
    }

    /**
     * 获取第三方平台的用户信息，成功后交给 cb.onSuccess
     */
    public void doOAuth(final NetActivity act, SHARE_MEDIA platform, final OAuthCallback cb) {
        mShareAPI = UMShareAPI.get(act);
        // The failure paths get the application context taken here, while the success path gets
        // the activity itself.
        final Context appContext = act.getApplicationContext();
        mShareAPI.getPlatformInfo(act, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The raw key/value map from the platform is wrapped together with the platform
                // name; parsing it is left to OAuthOriginalInfo and the callback.
                cb.onSuccess(new OAuthOriginalInfo(data, platform.toString()), act);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                L.e(TAG, "oauth error: " + platform + " " + t.getMessage());
                cb.onFailed(appContext);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                L.d(TAG, "oauth cancel: " + platform);
                // A cancel is treated the same as an error: both go to onFailed.
                cb.onFailed(appContext);
            }
        });
    }

    /**
     * 分享网页（标题、摘要、链接、缩略图）；没有标题且链接是图片时分享图片。
     * act 实现了 OnShareListener 时回调分享结果。
     */
    public void shareByType(final Activity act, SHARE_MEDIA platform, ShareInfo info) {
        mShareAPI = UMShareAPI.get(act);

        ShareAction action = new ShareAction(act).setPlatform(platform);
        // An image share sends only the target url, as an image. Otherwise a web card is built
        // with the title, the HTML-stripped content as its description, and a thumbnail.
        if (info.isShareImage()) {
            action.withMedia(new UMImage(act, info.targetUrl));
        } else {
            UMWeb web = new UMWeb(info.targetUrl);
            web.setTitle(info.title);
            web.setDescription(StringUtil.extractTextFromHtml(info.content));
            web.setThumb(new UMImage(act, info.getThumbnail(false)));
            action.withMedia(web);
            // On Sina Weibo the title is also attached as text alongside the web card.
            if (platform == SHARE_MEDIA.SINA) {
                // 微博以文字为主
                action.withText(info.title);
            }
        }

        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                notifyResult(act, OperationResult.SUCCESS, platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                L.e(TAG, "share error: " + platform + " " + t.getMessage());
                // Only errors show a toast; success and cancel are reported silently.
                Tst.warn(act, "分享失败");
                notifyResult(act, OperationResult.FAILED, platform);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                notifyResult(act, OperationResult.CANCEL, platform);
            }
        }).share();
    }

    private static void notifyResult(Activity act, OperationResult result, SHARE_MEDIA platform) {
        // Activities that do not implement OnShareListener get no result.
        if (act instanceof OnShareListener) {
            ((OnShareListener) act).onShareComplete(result, platform.toString());
        }
    }
}
