/*
 * Shows a dialog-style reward popup with an advertiser's icon and name and an amount, animated in
 * with a bounce. newIntent stores the AdCompany and the float amount; onCreate reads them back and
 * passes them to initView. Tapping OK closes the popup and opens the advertiser's link in the app,
 * while tapping the outer popup only closes it.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.AdCompany;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;

public class RewardActivity extends BaseActivity {

    @BindView(R.id.popup_reward)
    FrameLayout popupReward;
    @BindView(R.id.iv_user_logo)
    SimpleDraweeView ivUserLogo;
    @BindView(R.id.tv_ad_name)
    TextView tvAdName;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.container_red_envelope)
    LinearLayout containerRedEnvelope;

    /**
     * Extra keys shared by newIntent and onCreate; both sides must use the same constants.
     */
    public static final String EXTRA_AD_COMPANY = "adCompany";
    public static final String EXTRA_LUCKY_AMOUNT = "amount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        ButterKnife.bind(this);
        // Dialog styling is applied after binding, once the layout is inflated.
        WidgetUtil.patchActivityAsDialogCenterFullscreen(this);

        AdCompany adCompany = (AdCompany) getIntent().getSerializableExtra(EXTRA_AD_COMPANY);
        // A missing amount defaults to 0 before niceFormat turns it into display text.
        String amount = StringUtil.niceFormat(getIntent().getFloatExtra(EXTRA_LUCKY_AMOUNT, 0));

        initView(amount, adCompany);

        // The 800 ms bounce runs after the views are filled, so the envelope appears with its
        // content.
        YoYo.with(Techniques.BounceIn)
                .duration(800)
                .playOn(findViewById(R.id.container_red_envelope));
    }

    private void initView(String amount, final AdCompany adCompany) {
        // The icon string is parsed into a Uri for the image view.
        ivUserLogo.setImageURI(Uri.parse(adCompany.icon));
        tvAdName.setText(adCompany.name);
        tvMoney.setText(amount);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK listener captures adCompany, which is why the parameter is final; it
                // closes the popup, then opens the link.
                finish();
                WeplantURLSpan.openUrlInApp(adCompany.link, RewardActivity.this);
            }
        });

        // A tap on the outer popup dismisses it without opening the link.
        popupReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static Intent newIntent(Context context, AdCompany adCompany, float amount) {
        Intent intent = new Intent(context, RewardActivity.class);
        // The amount is stored as a float, matching the getFloatExtra read in onCreate.
        intent.putExtra(EXTRA_LUCKY_AMOUNT, amount);
        intent.putExtra(EXTRA_AD_COMPANY, adCompany);
        return intent;
    }
}
