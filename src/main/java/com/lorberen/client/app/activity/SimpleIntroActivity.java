package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.Rectangle;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.DensityUtils;

/**
 * 一个简单介绍。
 */
public class SimpleIntroActivity extends BaseActivity {

    /**
     * These keys must match between newIntent() and onCreate(). EXTRA_RECT and EXTRA_PADDING are
     * required, because initView dereferences both.
     */
    public static final String EXTRA_RECT = "extra_rect";
    public static final String EXTRA_PADDING = "extra_padding";
    public static final String EXTRA_TARGET_TEXT = "extra_target_text";
    public static final String EXTRA_TIP_TEXT = "extra_tip_text";
    public static final String EXTRA_TIP_RES = "extra_tip_res";

    // 为了照顾 padding 所以要扩展。
    public static final int TARGET_PADDING_EXPAND = 20;

    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.iv_tip) ImageView ivTip;
    @BindView(R.id.iv_arrow) ImageView ivArrow;
    @BindView(R.id.tv_button) TextView tvButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_intro);
        ButterKnife.bind(this);

        Rectangle targetRect = (Rectangle) getIntent().getSerializableExtra(EXTRA_RECT);
        Rectangle targetPadding = (Rectangle) getIntent().getSerializableExtra(EXTRA_PADDING);
        String targetText = getIntent().getStringExtra(EXTRA_TARGET_TEXT);
        String tipText = getIntent().getStringExtra(EXTRA_TIP_TEXT);
        // The default of -1 means an Intent with no image id fails the tipRes > 0 test below.
        int tipRes = getIntent().getIntExtra(EXTRA_TIP_RES, -1);

        initView(targetRect, targetPadding, targetText, tipText, tipRes);
    }

    private void initView(Rectangle targetRect, Rectangle targetPadding, String targetText, String tipText, int tipRes) {
        tvButton.setText(targetText);

        // A non-empty tip text takes priority, and the image id is then ignored. If there is
        // neither text nor a positive id, the tip keeps its layout defaults.
        if (! StringUtil.isEmpty(tipText)) {
            tvTip.setText(tipText);
        }
        else if (tipRes > 0) {
            // 有提示图片，那么隐藏箭头。
            ivArrow.setVisibility(View.INVISIBLE);
            ivTip.setImageResource(tipRes);
        }

        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 点击关联的按钮。
                setResult(Activity.RESULT_OK);
                finish(); }
        });
        // 点击非关联位置，取消并关闭。
        ((View) tvButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish(); }
        });

        // 扩展矩形的宽度，这样按钮边上 padding 周围多一些空白的位置。
        Rectangle targetRectExpand = new Rectangle(targetRect);
        // The left edge moves by half the expansion and the width grows by all of it, which splits
        // the extra space evenly. For example, if dp2px returns 40, left moves 20 px left and the
        // width grows by 40 px.
        targetRectExpand.left -= DensityUtils.dp2px(this, TARGET_PADDING_EXPAND) / 2;
        targetRectExpand.width += DensityUtils.dp2px(this, TARGET_PADDING_EXPAND);

        WidgetUtil.setViewRectInRelative(this, tvButton, targetRectExpand);
        // The padding Rectangle's width and height supply the right and bottom padding. Left and
        // right padding each add the full expansion.
        tvButton.setPadding(
                targetPadding.left + DensityUtils.dp2px(this, TARGET_PADDING_EXPAND),
                targetPadding.top,
                targetPadding.width + DensityUtils.dp2px(this, TARGET_PADDING_EXPAND),
                targetPadding.height);
    }

    /**
     * Pairs with onCreate. The caller should start it for a result to tell a tap on the button
     * (RESULT_OK) from a dismissal (RESULT_CANCELED).
     */
    public static Intent newIntent(Context context, Rectangle targetRect, Rectangle targetPadding,
                                   String targetText, String tipText, int tipRes) {
        Intent intent = new Intent(context, SimpleIntroActivity.class);
        intent.putExtra(EXTRA_RECT, targetRect);
        intent.putExtra(EXTRA_PADDING, targetPadding);
        intent.putExtra(EXTRA_TARGET_TEXT, targetText);
        intent.putExtra(EXTRA_TIP_TEXT, tipText);
        intent.putExtra(EXTRA_TIP_RES, tipRes);
        return intent;
    }

}
