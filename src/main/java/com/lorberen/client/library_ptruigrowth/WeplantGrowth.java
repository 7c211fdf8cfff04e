/*
 * Pull-to-refresh header driven by PtrUIHandler callbacks. Pulling fades the circle image in with
 * the pull percent. Refresh begin shows and starts the frame animation and schedules the repeating
 * circle animation one second later. Refresh complete stops the frame animation, and reset hides
 * the growth image, drops any pending circle start and cancels the circle animation. The runnable
 * kept in startCircle is the only state that begin and reset share, and unlike PtrHeaderGrowth
 * there is no completion callback.
 */
package com.lorberen.client.library_ptruigrowth;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class WeplantGrowth extends FrameLayout implements PtrUIHandler {
    public static final String TAG = WeplantGrowth.class.getSimpleName();

    private ImageView ivGrowth;
    private ImageView ivCircle;
    private Animation animCircle;
    private AnimationDrawable animGrowth;
    private Runnable startCircle;

    public WeplantGrowth(Context context) {
        super(context);
        init(context, null);
    }

    public WeplantGrowth(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WeplantGrowth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_weplant_growth, this);

        ivGrowth = (ImageView) findViewById(R.id.iv_growth);
        ivCircle = (ImageView) findViewById(R.id.iv_circle);

        animCircle = AnimationUtils.loadAnimation(getContext(), R.anim.growth_circling);
        // Infinite repeat keeps the circle animation going until onUIReset cancels it.
        animCircle.setRepeatCount(Animation.INFINITE);

        // Requires the iv_growth background in the layout to be an AnimationDrawable, or
        // construction throws.
        animGrowth = (AnimationDrawable) ivGrowth.getBackground();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Log.d(TAG, "onUIReset");
        ivGrowth.setVisibility(INVISIBLE);

        // Removing the stored runnable stops a circle start that is still inside its 1000 ms
        // delay.
        ivGrowth.removeCallbacks(startCircle);
        animCircle.cancel();
        animCircle.reset();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.d(TAG, "onUIRefreshBegin");
        ivGrowth.setVisibility(VISIBLE);
        animGrowth.start();

        ivGrowth.postDelayed(startCircle = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onAnimationFinished");
                ivCircle.startAnimation(animCircle);
            }
        }, 1000);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Log.d(TAG, "onUIRefreshComplete");
        animGrowth.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        float percent = ptrIndicator.getCurrentPercent();
        // Values above 1 are skipped, so overpulling leaves the alpha at its last value up to 1,
        // such as 0.9.
        if (percent <= 1f)
            ivCircle.setAlpha(percent);
    }
}
