// Stand-in for the app's Alipay helper module (Alipay SDK not served by any registry; billing is not rebuilt): only the members this app calls.
package com.alipay.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorberen.client.app.bean.PayResult;
import com.lorberen.client.app.bean.PayResultListener;

/**
 * Alipay is not available in this build: every payment ends unpaid, reported as FAILED to the
 * listener on the main thread.
 */
public class AlipayHelper {
    public static final String TAG = "AlipayHelper";

    private final PayResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AlipayHelper(Activity activity, PayResultListener listener) {
        this.listener = listener;
    }

    public void doPay(float amount, String orderId) {
        Log.w(TAG, "Alipay not available, order " + orderId + " (" + amount + ") not paid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(PayResult.FAILED);
            }
        });
    }
}
