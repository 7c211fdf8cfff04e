/*
 * Connects the activity's annotated view fields to views in a layout and disconnects them again.
 * Each constructor looks up the six required views by id under the given root view and casts them
 * to the field types; the one-argument form uses the activity window's decor view. unbind clears
 * the stored target and all six fields.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class PayStickyActivity_ViewBinding implements Unbinder {

    private PayStickyActivity target;

    @UiThread
    public PayStickyActivity_ViewBinding(PayStickyActivity target) {
        // The decor view is the window's root, so every view set by setContentView can be found
        // under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayStickyActivity_ViewBinding(PayStickyActivity target, View source) {
        this.target = target;

        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
        target.ivHeadimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'ivHeadimg'", SimpleDraweeView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.vsLocalItem = Utils.findRequiredViewAsType(source, R.id.vs_local_item, "field 'vsLocalItem'", ViewStub.class);
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
        target.tvSelCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'tvSelCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayStickyActivity target = this.target;
        // A second unbind finds the target already cleared and throws instead of nulling the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.ivHeadimg = null;
        target.tvTip = null;
        target.vsLocalItem = null;
        target.tvAmount = null;
        target.tvSelCount = null;
    }
}
