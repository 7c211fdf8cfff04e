/*
 * Builds the settings screen. Five toggle rows are loaded from and written back to preference
 * helpers, other rows open further screens or the app market, and one row shows the cache size and
 * clears the cache. The cache size is summed on a worker thread from the Fresco disk cache, the
 * video cache directory and the WebView cache, then posted back to the UI thread. Logout clears
 * login data and API caches off the main thread, then restarts the task at the guide screen.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WebViewUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import java.io.File;
import java.util.Locale;

/**
 * 我的--设置
 *
 */
public class SettingActivity extends BaseActivity {

	@BindView(R.id.titlebar) TitleBarView titleBarView;

	@BindView(R.id.srv_switch_locate) SettingRowView switchLocate;
	@BindView(R.id.srv_switch_timeline_topic) SettingRowView switchTimelineTopic;
	@BindView(R.id.srv_switch_sound) SettingRowView switchSound;
	@BindView(R.id.srv_switch_watermark) SettingRowView switchWatermark;
	@BindView(R.id.srv_switch_notify) SettingRowView switchNotify;
	@BindView(R.id.srv_cache_size) SettingRowView srvCacheSize;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
		ButterKnife.bind(this);
		// initView reads the rows bound on the line above, so it must come after ButterKnife.bind
		// or it would hit null fields.
		initView();
	}

	private void initView() {
		// 设置开关初始值
		switchLocate.setChecked(isHideLocateSwitchOn());
		// Initial states are set before any listener is attached further down, so restoring them
		// writes nothing back to preferences.
		switchTimelineTopic.setChecked(isTimelineTopicSwitchOn());
		switchNotify.setChecked(isNotifySwitchOn());
		switchSound.setChecked(MiscSP.settingIsSoundSwitchOn());
		switchWatermark.setChecked(MiscSP.settingIsWatermarkSwitchOn());
		// 设置开关监听器
		switchLocate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved as soon as it changes, under the same key the matching
				// static getter reads, e.g. "setting_switch_locate" is read by
				// isHideLocateSwitchOn.
				SPUtils.getInstance().put("setting_switch_locate", isChecked);
			}
		});
		switchTimelineTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtils.getInstance().put("setting_switch_timeline_topic", isChecked);
			}
		});
		switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtils.getInstance().put("setting_switch_sound", isChecked);
			}
		});
		switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtils.getInstance().put("setting_switch_notify", isChecked);
			}
		});
		switchWatermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtils.getInstance().put("setting_switch_watermark", isChecked);
			}
		});

		// This WebView is never shown; it is kept so that clearCache can call clearCache(true) on
		// it.
		webView = new WebView(this);

		// Returns at once; the row's size text is filled in later by a background thread.
		displayCacheSize();
	}


	@OnClick(R.id.srv_edit_info)
	void editInfo() {
		startActivity(new Intent(this, ChangeUserInfoActivity.class));
	}

	@OnClick(R.id.srv_manage_account)
	void manageAccount() {
		startActivity(new Intent(this, ManageAccountActivity.class));
	}

	@OnClick(R.id.srv_feedback)
	void feedback() {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	@OnClick(R.id.srv_mark)
	void toMark() {
		openAppMarket(this);
	}

	public static void openAppMarket(Activity ctx)
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + ctx.getPackageName()));
		// resolveActivity returns null when no installed app handles market URIs; checking first
		// shows a warning instead of letting startActivity throw ActivityNotFoundException.
		if (marketIntent.resolveActivity(ctx.getPackageManager()) != null) {
			ctx.startActivity(marketIntent);
		} else {
			Tst.warn(ctx, "您的系统中没有安装应用市场");
		}
	}
	@OnClick(R.id.srv_about_us)
	void aboutUs() {
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	@OnClick(R.id.tv_logout)
	void logout() {
		// The wait dialog is opened here on the UI thread and closed inside runOnUiThread below,
		// once all cleanup on the worker thread has returned.
		openWaitDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiTools.getInstance().clearLoginData(getAty());
				clearCacheOfApi();
				FocusDataPatch.getInstance().unload();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeWaitDialog();
						Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
						// CLEAR_TASK together with NEW_TASK finishes every activity in the current
						// task, this one included, so Back cannot return to logged-in screens.
						intent.setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
		}).start();
	}


/* 开关设置 begin */
	public static boolean isHideLocateSwitchOn() {
		// An unset key yields the Boolean default false; the cast unboxes the stored value.
		return (Boolean) SPUtils.getInstance().get("setting_switch_locate", false);
	}

	public static boolean isTimelineTopicSwitchOn() {
		return (Boolean) SPUtils.getInstance().get("setting_switch_timeline_topic", false);
	}

	public static boolean isNotifySwitchOn() {
		// Unlike the other switches, notifications default to on when the key was never written.
		return (Boolean) SPUtils.getInstance().get("setting_switch_notify", true);
	}
/* 开关设置 end */

	@OnClick(R.id.srv_cache_size)
	void onClickClearCache() {
		Msgbox.showOkCancel(this, "确定清除缓存吗？", new Msgbox.OnOkListener() {
			@Override
			public void onOk() {
				// Runs synchronously on the UI thread inside the dialog's OK callback.
				clearCache();

				// 稍微延后，然后再更新到界面
				srvCacheSize.postDelayed(new Runnable() {
					@Override
					public void run() {
						// displayCacheSize recomputes on its own worker thread, so the row
						// reflects the sizes after clearing.
						displayCacheSize();
					}
				}, 500);
			}
		});
	}

	/**
	 * Static so that logout can call it from its worker thread as well as clearCache here.
	 */
	public static void clearCacheOfApi() {
		PmMessage.clean();
		Api.clearCache();
	}
	private void clearCache() {
		clearCacheOfApi();
		Fresco.getImagePipeline().clearDiskCaches();
		Tst.done(this, "缓存已清除");
		FileUtil.cleanDir(FileUtil.getCacheDirPath(this, "video_cache"));

		webView.clearCache(true);
	}

	private long calcCacheSize() {
        final long cacheSizeByte;

        // Fresco 的图片缓存
        ImagePipelineFactory factory = Fresco.getImagePipelineFactory();
        // A negative size is clamped to 0 so it cannot lower the total.
        long frescoSize = factory.getMainFileCache().getSize();
        if (frescoSize < 0) {
            frescoSize = 0;
        }

        // 自定义的视频缓存
        File videoCacheFile = new File(FileUtil.getCacheDirPath(this, "video_cache"));
        long videoSize = FileUtil.getDirSize(videoCacheFile);

        // WebView 缓存
		long webViewSize = WebViewUtil.getCacheSize(this);

		L.d("BaseActivity", String.format(Locale.getDefault(),
				"cache size: fresco = %d, video = %d, webView = %d",
				frescoSize, videoSize, webViewSize));

		// All three parts are in bytes, e.g. 3 MB of Fresco plus 2 MB of video plus 0 of WebView
		// gives 5,242,880 bytes.
		cacheSizeByte = frescoSize + videoSize + webViewSize;
		return cacheSizeByte;
    }

	/**
	 * 获取计算缓存总大小，并显示出来
	 */
	private void displayCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long size = calcCacheSize();
				getAty().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Converts bytes to megabytes as a float, e.g. 5,242,880 / 1024 / 1024 =
						// 5.0, which niceFormat renders before " MB" is appended.
						srvCacheSize.setMinorText(
								String.format("%s MB",
										StringUtil.niceFormat(size/1024f/1024)));
					}
				});
			}
		}).start();
	}
}
