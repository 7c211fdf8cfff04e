/*
 * Shows the about page and fills the version label with the installed package's versionName, read
 * through PackageManager.
 */
package com.lorberen.client.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.widget.TitleBarView;

/**
 * 关于我们：应用图标和当前版本号
 */
public class AboutUsActivity extends BaseActivity {

    private TitleBarView titlebar;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        tvVersion = (TextView) findViewById(R.id.tv_version);

        titlebar.setTitle("关于我们");
        tvVersion.setText("版本 " + getVersionName());
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label reads "版本 " with no number.
            return "";
        }
    }
}
