/*
 * Runs the home screen's startup network calls in a fixed order through one HttpJobQueue: device
 * sign-in, loading the user, the Qiniu upload config, the app update check and the ad refresh.
 * Each job builds its own Retrofit call, and some also handle the response by updating shared
 * state or the HomeActivity kept in aty. start must run first, because the jobs read aty when they
 * execute. The caller's CompleteListener is handed to the queue.
 */
package com.lorberen.client.app.util;

import com.avos.avoscloud.AVAnalytics;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.activity.splash.WeplantSplashActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.http.Api;
import com.zhy.utils.L;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 * @see com.lorberen.client.app.activity.HomeActivity
 */
public class HomeStartupJobs {

    public static final String TAG = HomeStartupJobs.class.getSimpleName();
    private static HomeStartupJobs instance;

    public static HomeStartupJobs getInstance() {
        // Created lazily on first use. The same instance, and its job fields, are reused on every
        // start.
        if (instance == null) instance = new HomeStartupJobs();
        return instance;
    }

    private HomeStartupJobs() { }

    private HomeActivity aty;

    public void start(final HomeActivity homeActivity, HttpJobQueue.CompleteListener completeListener) {
        // The activity is stored before any job is queued, because the job callbacks below call
        // methods on it.
        this.aty = homeActivity;
        HttpJobQueue jobs = new HttpJobQueue(homeActivity);
        jobs.setCompleteListener(completeListener);
        jobs.append(signInDevice);
        jobs.append(loadMe);
        jobs.append(getQiniuUploadConfig);
        jobs.append(checkAppUpdate);
        jobs.append(updateAdvertise);
        jobs.next();
    }

    private HttpJobQueue.Job<String, String> signInDevice = new HttpJobQueue.Job<String, String>() {
        @Override
        protected void onProvideApiParam(final HttpJobQueue.ParamSetter<String> paramSetter) {

            // Before the request is built, this records the app-open event and registers for push.
            // The device token then reaches the queue through paramSetter.onSet, or the failure
            // message through onError.
            AVAnalytics.trackAppOpened(aty.getIntent());

            XGPushManager.registerPush(aty.getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object token, int flag) {
                    //token为注册成功后返回的设备token
                    L.d("xgpush", "注册成功，设备token为：" + token);
                    paramSetter.onSet((String) token);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    L.d("xgpush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    paramSetter.onError(msg);
                }
            });
        }

        @Override
        public Call<String> onProvideApi(String xgDeviceToken) {
            L.d(TAG, "deviceId = " + xgDeviceToken);
            // The push device token is the value sent in the sign-in body.
            return Api.get().signInDevice(new PostBody.SignInDevice(xgDeviceToken));
        }
    };

    private HttpJobQueue.Job<Void, ApiData.LoadMe> loadMe = new HttpJobQueue.Job<Void, ApiData.LoadMe>() {
        @Override
        public Call<ApiData.LoadMe> onProvideApi(Void v) {
            L.v(TAG, "onProvideApi of loadMe");
            return Api.get().loadMe();
        }

        @Override
        protected void onApiSuccess(Call<ApiData.LoadMe> call, Response<ApiData.LoadMe> response) {
            L.d(TAG, "apiLoadMe success");
            ApiData.LoadMe loadMe = response.body();
            // Spreads the loaded user data across the shared stores: OAuth info, name, flags, the
            // app config, the admin and VIP state, and the follow and like data in FocusDataPatch.
            ApiTools.getInstance().updateOAuthInfos(loadMe.oauthInfos);
            ApiTools.getInstance().saveUserName(loadMe.name);
            ApiTools.getInstance().saveFlowMateState(loadMe.flowmate);
            if (loadMe.checkedIn) MiscSP.setMyWalletShowBadge(true); // 决定是否在我的钱包上显示小红点
            // The user badge is updated only when there are unread messages; a count of 0 leaves
            // the stored total unchanged.
            if (loadMe.countUnreadMessage > 0) {
                PmMessage.spSetTotalUnreadCount(loadMe.countUnreadMessage);
                aty.updateUserBadge();
            }
            ApiTools.getInstance().setAppConfig(loadMe.appConfig);
            MiscSP.currentUserSetIsAdmin(loadMe.isAdmin);
            MiscSP.currentUserSetIsVIP(loadMe.isVIP);
            FocusDataPatch.getInstance().load(loadMe.focusData, loadMe.likedProductIds);
            // This reads appConfig from response.body() again, so a true clearCacheOfApi flag
            // clears the cached API data before the push account is bound.
            if (response.body().appConfig.clearCacheOfApi) {
                SettingActivity.clearCacheOfApi();
            }
            // 用于消息推送
            XGPushManager.bindAccount(aty.getApplicationContext(), String.valueOf(loadMe.uid));
        }
    };

    private HttpJobQueue.Job<Void, ApiData.Ad> updateAdvertise = new HttpJobQueue.Job<Void, ApiData.Ad>() {
        @Override
        public Call<ApiData.Ad> onProvideApi(Void v) {
            // The call is taken from the splash screen's ad request with false as its flag. No
            // success handler is set here.
            return WeplantSplashActivity.getCallOfAd(aty, false);
        }
    };

    private HttpJobQueue.Job<Void, ApiData.AppLatestInfo> checkAppUpdate = new HttpJobQueue.Job<Void, ApiData.AppLatestInfo>() {
        @Override
        public Call<ApiData.AppLatestInfo> onProvideApi(Void v) {
            return Api.get().getAppLatestInfo();
        }

        @Override
        protected void onApiSuccess(Call<ApiData.AppLatestInfo> call, Response<ApiData.AppLatestInfo> response) {
            // Only a server versionCode above 280 starts the update prompt: 281 calls
            // updateAppStart, while 280 or lower calls updateAppClear.
            if (response.body().versionCode > 280) { // 可升级
                L.d(TAG, "need update app...");
                aty.updateAppStart(response.body());
            } else {
                aty.updateAppClear();
            }
        }
    };

    private HttpJobQueue.Job<Void, QiniuUploadConfig> getQiniuUploadConfig = new HttpJobQueue.Job<Void, QiniuUploadConfig>() {
        @Override
        public Call<QiniuUploadConfig> onProvideApi(Void aVoid) {
            return Api.get().getQiniuUploadConfig("");
        }

        @Override
        protected void onApiSuccess(Call<QiniuUploadConfig> call, Response<QiniuUploadConfig> response) {
            // Copies the token and bucket domain into the shared QiniuUploadConfig instance, which
            // is separate from the response object.
            QiniuUploadConfig.getInstance().uptoken = response.body().uptoken;
            QiniuUploadConfig.getInstance().bucketDomain = response.body().bucketDomain;
        }
    };
}
