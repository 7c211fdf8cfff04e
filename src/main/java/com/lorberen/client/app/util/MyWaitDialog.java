/*
 * Puts one lazily created, non-cancelable ProgressDialog behind the IWaitDialog show and dismiss
 * pair, reusing it across calls and skipping show once the hosting Activity is finishing.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.github.zaldetra.library.seed.util.IWaitDialog;

/**
 * 不可取消的等待框；所在 Activity 正在结束时不再显示
 */
public class MyWaitDialog implements IWaitDialog {

    private Context context;
    private ProgressDialog dialog;

    public MyWaitDialog(Context ctx) {
        context = ctx;
    }

    @Override
    public void show(String message) {
        if (isFinishing()) {
            return;
        }
        // Created on the first show and kept, so later show calls only swap the message.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isFinishing() {
        // A context that is not an Activity is never treated as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
