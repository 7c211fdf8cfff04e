/*
 * Activity shown as a dialog over a transparent window background, with a helper that limits the
 * content width.
 */
package com.lorberen.client.app.UiBase;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorberen.client.app.util.ScreenTool;
import com.zhy.utils.DensityUtils;

public abstract class DialogActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colour 0 is fully transparent, so only the content view is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 *
	 * @param borderWidth to the dialog, the content subView's border length
	 */
	protected void setTransparentBorderWidth(int borderWidth) {
		// Example: with a 1080 px screen at density 3 and a 20 dp border, 1080 - 120 = 960 px,
		// which is below the 500 dp (1500 px) cap, so the content is 960 px wide.
		int displayWidth = ScreenTool.getScreenWidth(this);
		int transparentWidth = DensityUtils.dp2px(this, borderWidth) * 2;

		int maxWidth = DensityUtils.dp2px(this, 500.0F);
		int realDisplayWidth = displayWidth - transparentWidth;

		int contentWidth = realDisplayWidth <= maxWidth ? realDisplayWidth : maxWidth;

		View containerView = findViewById(android.R.id.content);
		// Only the width of the content view's existing layout params changes.
		containerView.getLayoutParams().width = contentWidth;
	}
}
