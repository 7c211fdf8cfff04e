/*
 * Callback for an OAuth attempt: success delivers the received info with the current NetActivity,
 * failure only an application context.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.OAuthOriginalInfo;

public interface OAuthCallback {

    void onSuccess(OAuthOriginalInfo info, NetActivity currentActivity);

    void onFailed(Context appContext);
}
