/*
 * Shows a full-screen splash ad from the ADMobGen SDK and moves on to the guide screen once the ad
 * closes or fails to load. onCreate builds an inner AdManager, applies the SDK's full-screen call,
 * sets the layout and only then calls init, which needs the layout's container to attach the ad
 * view. init first asks for any missing runtime permissions. The ad then loads either straight
 * away or from onRequestPermissionsResult. Back and home key codes are consumed while this screen
 * is up.
 */
package com.lorberen.client.app.activity.splash;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.admob.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.admob.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.admob.admobgensdk.common.ADMobGenSDK;

import com.lorberen.client.R;
import com.lorberen.client.app.util.IAdManager;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏页
 */
public class AdmobSplashActivity extends BaseSplashActivity {

    public static final String TAG = "AdmobSplashActivity";


    /**
     * Created in onCreate and used again by onDestroy and onRequestPermissionsResult; it holds the
     * only reference to the ad view.
     */
    private AdManager adman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adman = new AdManager(this);
        adman.setFullscreen(this);
        setContentView(R.layout.activity_admob_splash);
        // Must follow setContentView: init looks up flContainer in the inflated layout and adds
        // the ad view to it.
        adman.init();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before teardown; destroy checks for null, so this also works when
        // no ad view exists.
        adman.destroy();
        super.onDestroy();
    }

    //按下back或者home键都不响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so these two key codes do not reach the default
        // handling; every other key does.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one init passes; the ad loads whether the user granted or denied
        // the permissions.
        if (requestCode == 1) adman.loadData();
    }

    private class AdManager implements IAdManager {

        /**
         * Runtime permissions checked by addPermissions; only the ones not yet granted are
         * requested.
         */
        private final String[] PERMISSIONS = {
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_COARSE_LOCATION"};

        private ADMobGenSplashView adMobGenSplashView;
        private Activity activity;
        /**
         * Filled by addPermissions; left empty, init skips the request and loads the ad at once.
         */
        private List<String> permissionList = new ArrayList<>();

        public AdManager(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void destroy() {
            if (adMobGenSplashView != null) {
                adMobGenSplashView.destroy();
                adMobGenSplashView = null;
            }
        }

        @Override
        public void loadData() {
            // Requires init to have run first, since adMobGenSplashView is only created there.
            adMobGenSplashView.loadAd();
        }

        @Override
        public void init() {
            adMobGenSplashView = new ADMobGenSplashView(activity, -1.0, 0);
            adMobGenSplashView.setImmersive(false);
            adMobGenSplashView.setListener(new ADMobGenSplashAdListener() {

                @Override
                public void onADReceiv() {
                    L.d(TAG, "onADReceiv");
                }

                @Override
                public void onADExposure() {
                    L.d(TAG, "onADExposure");
                }

                @Override
                public void onADClick() {
                    L.d(TAG, "onADClick");
                }

                @Override
                public void onADFailed(String errorMsg) {
                    L.d(TAG, "onADFailed, errorMsg=" + errorMsg);
                    // A failed load takes the same exit as a closed ad, so the user still moves on
                    // to the guide screen.
                    onAdHasClosed();
                }

                @Override
                public void onAdClose() {
                    L.d(TAG, "onAdClose");
                    onAdHasClosed();
                }
            });

            FrameLayout container = (FrameLayout) activity.findViewById(R.id.flContainer);
            container.addView(adMobGenSplashView);
            addPermissions();

            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        permissionList.toArray(new String[permissionList.size()]), 1);
            } else {
                adMobGenSplashView.loadAd();
            }
        }

        private void addPermissions() {
            // Below API 23 permissions are granted at install time, so the list stays empty and
            // init loads the ad directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return; // >=23
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(activity,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
        }

        /**
         * Called from onCreate before setContentView.
         */
        public void setFullscreen(Activity activity) {
            ADMobGenSDK.instance().fullScreen(activity);
        }
    }
}
