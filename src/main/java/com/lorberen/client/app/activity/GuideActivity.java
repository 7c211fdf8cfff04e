/*
 * Checks the saved login state and either forwards a signed-in user straight to HomeActivity or
 * shows a paged guide with one indicator dot per page and register and sign-in buttons. The
 * instance on screen is published in a static weak reference, which is set after its views are
 * bound and cleared in onDestroy. The static Finish() reads that reference, so it only has
 * something to close while a guide is alive.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.adapter.GuidesAdapter;
import com.lorberen.client.app.util.ApiTools;
import com.zhy.utils.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * 引导页：闪屏之后的第一屏。未登录时显示引导图和注册、登录按钮；已登录直接进入首页。
 * 登录或注册流程结束后，HomeActivity 通过 Finish() 关闭留在栈里的引导页。
 */
public class GuideActivity extends BaseActivity {
    public static final String TAG = "GuideActivity";

    /**
     * 当前显示中的引导页，只在 onCreate 和 onDestroy 中改变
     */
    private static WeakReference<GuideActivity> sInstance;

    @BindView(R.id.vp_guides)
    ViewPager vpGuides;
    @BindView(R.id.ll_guide_indicator)
    LinearLayout llGuideIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已登录的用户不看引导，直接进入首页
        ApiTools.getInstance().reloadLoginData();
        // The login data is reloaded just before the check. This early return skips setContentView
        // and binding, so sInstance is never set on this path and Finish() has nothing to close.
        if (!ApiTools.getInstance().isNeedLogin()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        // This is set only after ButterKnife.bind, so any instance reachable through sInstance
        // already has its views bound.
        sInstance = new WeakReference<>(this);

        initGuides();
    }

    private void initGuides() {
        GuidesAdapter adapter = new GuidesAdapter(this);
        vpGuides.setAdapter(adapter);

        // 每页一个圆点，选中的圆点对应当前页
        int margin = DensityUtils.dp2px(this, 4);
        // Dots are created from adapter.getCount(), so adding guide pages adds dots with no change
        // here. Each dot gets a 4dp margin on its left and right.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.selector_guide_indicator);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            llGuideIndicator.addView(dot, lp);
        }
        // The first page needs its dot selected here, because the listener below only reports
        // later page changes.
        selectIndicator(0);

        vpGuides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    private void selectIndicator(int position) {
        // Child index i matches page i only because the indicator row holds nothing but the dots
        // added in initGuides. A position past the last dot leaves every dot unselected.
        for (int i = 0; i < llGuideIndicator.getChildCount(); i++) {
            llGuideIndicator.getChildAt(i).setSelected(i == position);
        }
    }

    @OnClick(R.id.btn_reg)
    public void setBtnRegOnclick() {
        startActivity(new Intent(this, SignUpVerifyActivity.class));
    }

    @OnClick(R.id.btn_login)
    public void setBtnLoginOnclick() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance being destroyed late from clearing the
        // reference to a newer guide.
        if (sInstance != null && sInstance.get() == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * 关闭仍在栈中的引导页（进入首页时调用），没有时什么也不做
     */
    public static void Finish() {
        GuideActivity guide = sInstance == null ? null : sInstance.get();
        if (guide != null && !guide.isFinishing()) {
            guide.finish();
        }
        // The reference is cleared even when nothing was finished, so a second call does nothing.
        sInstance = null;
    }
}
