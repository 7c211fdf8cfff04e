/*
 * Binds the progress bar and percent label of DownloadApkActivity by id, failing at bind time if
 * either view is missing or has the wrong type. The one-argument constructor searches from the
 * window's decor view. unbind nulls both fields and may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class DownloadApkActivity_ViewBinding implements Unbinder {
	private DownloadApkActivity target;

	@UiThread
	public DownloadApkActivity_ViewBinding(DownloadApkActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public DownloadApkActivity_ViewBinding(DownloadApkActivity target, View source) {
		this.target = target;

		target.progressDownload = Utils.findRequiredViewAsType(source, R.id.progress_download, "field 'progressDownload'", ProgressBar.class);
		target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DownloadApkActivity target = this.target;
		// Calling unbind again throws, because the target reference was already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.progressDownload = null;
		target.tvPercent = null;
	}
}
