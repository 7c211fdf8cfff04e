/*
 * A screen that only shows the loading_menu layout.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;

public class TestProgressBarAct extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_menu);
    }

}
