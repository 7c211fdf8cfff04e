/*
 * Binds the four view fields of SelectCropActivity from its layout and clears them on unbind. The
 * one-argument constructor searches the window's decor view. Each lookup fails at bind time if the
 * id is missing or the view is of another type. unbind may run once; a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.ClearEditText;
import com.github.zaldetra.library.seedView.SeedGridLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class SelectCropActivity_ViewBinding implements Unbinder {
    private SelectCropActivity target;

    @UiThread
    public SelectCropActivity_ViewBinding(SelectCropActivity target) {
        // Delegates with the decor view, so ids anywhere in the activity layout are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectCropActivity_ViewBinding(SelectCropActivity target, View source) {
        this.target = target;

        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
        target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", ClearEditText.class);
        // The grid container must be a SeedGridLayout, which the activity wraps in its
        // RadioGroupDelegate.
        target.containerHots = Utils.findRequiredViewAsType(source, R.id.container_hots, "field 'containerHots'", SeedGridLayout.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCropActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated call fails the null check above.
        this.target = null;

        target.titlebar = null;
        target.etKeyword = null;
        target.containerHots = null;
        target.tvTip = null;
    }
}
