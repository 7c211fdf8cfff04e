/*
 * Binds the crop view and title bar of CropAvatarActivity by id, failing at bind time if either
 * view is missing or has the wrong type. The one-argument constructor uses the window's decor view
 * as the search root. unbind nulls both fields and may be called only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.isseiaoki.simplecropview.CropImageView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class CropAvatarActivity_ViewBinding implements Unbinder {
	private CropAvatarActivity target;

	@UiThread
	public CropAvatarActivity_ViewBinding(CropAvatarActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CropAvatarActivity_ViewBinding(CropAvatarActivity target, View source) {
		this.target = target;

		target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'cropView'", CropImageView.class);
		target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CropAvatarActivity target = this.target;
		// A second unbind finds target already null and throws, which signals a double release of
		// the bindings.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.cropView = null;
		target.titlebar = null;
	}
}
