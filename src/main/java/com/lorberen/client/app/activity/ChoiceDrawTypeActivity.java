/*
 * Shows the cash-withdrawal method screen, where tapping the account row opens DrawCashActivity
 * with the wallet balance taken from this screen's launching intent. newIntent is how callers
 * supply that balance. When the withdrawal screen returns OK, this screen passes RESULT_OK to its
 * own caller and closes, so the caller can refresh.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;

/**
 * 选择提现方式界面。
 */
public class ChoiceDrawTypeActivity extends BaseActivity {

    public static final String EXTRA_WALLET_BALANCE = "balance";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_draw_type);

        findViewById(R.id.account_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to 0f when the launching intent carries no balance extra.
                float balance = getIntent().getFloatExtra(EXTRA_WALLET_BALANCE, 0f);
                // Request code 2 is the only one handled in onActivityResult.
                startActivityForResult(DrawCashActivity.newIntent(ChoiceDrawTypeActivity.this, balance), 2);
            }
        });
    }

    public static Intent newIntent(Context context, float balance) {
        Intent intent = new Intent(context, ChoiceDrawTypeActivity.class);
        intent.putExtra(EXTRA_WALLET_BALANCE, balance);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled withdrawal leaves this screen open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2:
                // Forwards success to this screen's caller before closing.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

}
