/*
 * Binds AddressSelectActivity's tv_create_address view so that clicks call onClickCreateAddress
 * through a debouncing listener. unbind removes that listener and drops both references.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class AddressSelectActivity_ViewBinding implements Unbinder {
    private AddressSelectActivity target;

    private View viewCreateAddress;

    @UiThread
    public AddressSelectActivity_ViewBinding(AddressSelectActivity target) {
        // Uses the activity's decor view as the root in which the bound view is looked up.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddressSelectActivity_ViewBinding(final AddressSelectActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout has no tv_create_address. The message names the
        // method that depends on it.
        view = Utils.findRequiredView(source, R.id.tv_create_address, "method 'onClickCreateAddress'");
        viewCreateAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCreateAddress();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewCreateAddress.setOnClickListener(null);
        viewCreateAddress = null;
    }
}
