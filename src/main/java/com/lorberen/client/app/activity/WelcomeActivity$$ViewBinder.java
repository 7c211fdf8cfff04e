/*
 * Connects WelcomeActivity's view fields and its click handler to the inflated layout through
 * ButterKnife. bind looks up each id in source and casts it into the target's field. For the
 * countdown text and the ad container, it also installs listeners that forward to the single
 * onClick method; unbind nulls the same four fields.
 */
package com.lorberen.client.app.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted text names the
        // field in that failure message.
        view = finder.findRequiredView(source, R.id.sdv_ad_pic, "field 'sdvAdPic'");
        target.sdvAdPic = finder.castView(view, R.id.sdv_ad_pic, "field 'sdvAdPic'");
        view = finder.findRequiredView(source, R.id.tv_count_down, "field 'tvCountDown' and method 'onClick'");
        target.tvCountDown = finder.castView(view, R.id.tv_count_down, "field 'tvCountDown'");
        // The debouncing listener ignores a click that follows another too quickly, so a fast
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                                         ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_container_ad, "field 'rlContainerAd' and method 'onClick'");
        target.rlContainerAd = finder.castView(view, R.id.rl_container_ad, "field 'rlContainerAd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                                         ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.container, "field 'rootView'");
        target.rootView = finder.castView(view, R.id.container, "field 'rootView'");
    }

    /**
     * After this the activity's view fields are null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.sdvAdPic = null;
        target.tvCountDown = null;
        target.rlContainerAd = null;
        target.rootView = null;
    }
}
