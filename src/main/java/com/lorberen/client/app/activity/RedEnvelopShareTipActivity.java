/*
 * Shows a centered full-screen, dialog-style tip. Tapping the root container closes it with no
 * result. onClickShare closes it with RESULT_OK and returns the launching intent, which carries
 * the caller's data under EXTRA_OUT_DATA.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.WidgetUtil;

import java.io.Serializable;

/**
 * 红包链接分享引导对话框
 */
public class RedEnvelopShareTipActivity extends BaseActivity {

    public static final String EXTRA_OUT_DATA = "out_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelop_share_tip);

        // Applied after setContentView so the dialog styling affects the inflated layout.
        WidgetUtil.patchActivityAsDialogCenterFullscreen(this);

        findViewById(R.id.container_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 把传入的数据原样作为结果返回给调用方
     */
    public void onClickShare(View view){
        // Returning getIntent() hands the caller back exactly the extras it sent, including
        // EXTRA_OUT_DATA.
        setResult(RESULT_OK, getIntent());

        finish();
    }

    public static Intent newIntent(Context context, Serializable data){
        Intent intent = new Intent(context, RedEnvelopShareTipActivity.class);
        // The data must be Serializable so it can travel as an intent extra.
        intent.putExtra(EXTRA_OUT_DATA, data);
        return intent;
    }
}
