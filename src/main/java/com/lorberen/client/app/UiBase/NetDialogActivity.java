/*
 * Dialog activity that owns an HttpUtil for its requests and cancels them on destroy.
 */
package com.lorberen.client.app.UiBase;

import android.os.Bundle;

import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.MyToast;
import com.lorberen.client.app.util.MyWaitDialog;

public class NetDialogActivity extends DialogActivity {

    public HttpUtil http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so http is null before it runs.
        http = new HttpUtil(this, new MyWaitDialog(this), new MyToast(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels every request HttpUtil tracked for this activity once it is destroyed.
        Api.cancelRequests(http.getRequests());
    }
}
