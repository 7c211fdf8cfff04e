/*
 * Adapts the IToast interface to Tst calls, passing the context given at construction: info shows
 * a normal toast, warn a warning toast and done a done toast.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.github.zaldetra.library.seed.util.IToast;
import com.zhy.utils.Tst;

public class MyToast implements IToast {

    private Context context;

    public MyToast(Context ctx) {
        context = ctx;
    }

    @Override
    public void info(String msg) {
        Tst.normal(context, msg);
    }

    @Override
    public void warn(String msg) {
        Tst.warn(context, msg);
    }

    @Override
    public void done(String msg) {
        Tst.done(context, msg);
    }
}
