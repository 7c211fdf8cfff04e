/*
 * Base service that creates an HttpUtil tied to the service in onCreate, and in onDestroy cancels
 * the requests that HttpUtil tracks through Api.cancelRequests.
 */
package com.lorberen.client.app.service;

import android.app.Service;

import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.app.http.Api;

public abstract class NetService extends Service {

    protected HttpUtil http;

    public NetService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Subclasses must call super.onCreate before they use http, because it is null until this
        // line runs.
        http = new HttpUtil(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Api.cancelRequests(http.getRequests());
    }
}
