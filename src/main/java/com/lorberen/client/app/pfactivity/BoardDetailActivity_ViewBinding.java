/*
 * Connects BoardDetailActivity's annotated fields to views in its layout, and routes clicks on
 * btnShare and btnEdit to onClickShare and onClickEdit through debouncing listeners. Binding must
 * happen before those fields are used, and unbind reverses it by nulling the fields and removing
 * the two listeners.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.CheckableImageView;

public class BoardDetailActivity_ViewBinding implements Unbinder {
    private BoardDetailActivity target;

    private View viewShare;
    private View viewEdit;

    @UiThread
    public BoardDetailActivity_ViewBinding(BoardDetailActivity target) {
        // With no explicit root, views are looked up under the activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoardDetailActivity_ViewBinding(final BoardDetailActivity target, View source) {
        this.target = target;

        View view;
        target.containerTitlebar = Utils.findRequiredViewAsType(source, R.id.containerTitlebar, "field 'containerTitlebar'", LinearLayout.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
        // btnShare and btnEdit are found once and used for two things: each is cast into its field
        // and also gets a click listener. The view is kept so unbind can remove the listener.
        view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
        target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnEdit, "field 'btnEdit' and method 'onClickEdit'");
        target.btnEdit = Utils.castView(view, R.id.btnEdit, "field 'btnEdit'", ImageView.class);
        viewEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEdit();
            }
        });
        // Each required lookup fails if the id is missing or the view has the wrong type. The
        // description string names the field involved.
        target.cbFocus = Utils.findRequiredViewAsType(source, R.id.cbFocus, "field 'cbFocus'", CheckableImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the view fields can
        // still be nulled after this.target is reset.
        BoardDetailActivity target = this.target;
        // Calling unbind twice throws instead of silently repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerTitlebar = null;
        target.btnBack = null;
        target.btnShare = null;
        target.btnEdit = null;
        target.cbFocus = null;

        // Removing the listeners drops the references they hold to the activity, which the
        // anonymous listeners captured when they were created.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewEdit.setOnClickListener(null);
        viewEdit = null;
    }
}
