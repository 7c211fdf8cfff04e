/*
 * Decides which splash screen to show from the ad configuration. It requests the ad data through
 * WeplantSplashActivity's cache-only call and passes admobConfig.startupSplash to
 * BaseSplashActivity.jump, which starts the chosen splash and finishes this activity.
 */
package com.lorberen.client.app.activity.splash;

import android.os.Bundle;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.zhy.utils.L;

import retrofit2.Call;
import retrofit2.Response;

public class EntryActivity extends NetActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        fetchAdConfigFromCache();
    }

    private void fetchAdConfigFromCache() {
        final long startMs = System.currentTimeMillis();
        http.go(WeplantSplashActivity.getCallOfAd(this, true), new HttpCallback<ApiData.Ad>() {
            @Override
            public void onSuccess(Call<ApiData.Ad> call, Response<ApiData.Ad> response) {
                // Both outcomes log the time from the request to the reply, measured from startMs,
                // which is captured just before the call.
                L.v("fetchAdConfigFromCache", "success, usedMs=" + (System.currentTimeMillis() - startMs));
                ApiData.Ad ad = response.body();
                BaseSplashActivity.jump(EntryActivity.this, ad.admobConfig.startupSplash);
            }

            @Override
            public void onError(int status, String errMsg) {
                L.v("fetchAdConfigFromCache", "failed, usedMs=" + (System.currentTimeMillis() - startMs));
                // Any error falls back to WeplantSplashActivity.
                BaseSplashActivity.jump(EntryActivity.this, false);
            }
        });
    }
}
