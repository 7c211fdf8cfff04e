/*
 * Common base for both splash screens. jump picks which splash to start. onAdHasClosed is the
 * shared exit: it opens GuideActivity and finishes the splash so it leaves the back stack.
 */
package com.lorberen.client.app.activity.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.GuideActivity;

public abstract class BaseSplashActivity extends NetActivity {

    protected void onAdHasClosed() {
        startGuideActivity();
    }

    private void startGuideActivity() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    /**
     * @param isAdmob true if we should show admob ad<br> otherwise, we will show weplant ad.
     */
    public static void jump(Context context, boolean isAdmob) {
        Intent intent = isAdmob ? new Intent(context, AdmobSplashActivity.class)
                : new Intent(context, WeplantSplashActivity.class);
        // The cast requires context to be an Activity; the caller is finished after the chosen
        // splash is started.
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
