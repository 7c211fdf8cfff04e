/*
 * Pull-to-refresh header that fades a circle image in as the user pulls, then plays a frame
 * animation and, one second later, a repeating circle animation while refreshing. The ptr frame
 * drives it through PtrUIHandler callbacks: position changes set the circle's alpha, refresh begin
 * starts both animations, refresh complete stops the frame animation and marks the cycle done, and
 * reset hides and cancels everything. The isPtrDone flag carries completion over to reset, where
 * the done listener fires once per completed refresh.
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

public class PtrHeaderGrowth extends FrameLayout implements PtrUIHandler {
    public static final String TAG = PtrHeaderGrowth.class.getSimpleName();

    private ImageView ivGrowth;
    private ImageView ivCircle;
    private Animation animCircle;
    private AnimationDrawable animGrowth;
    private Runnable circleStarter;
    /**
     * Set by onUIRefreshComplete and cleared by onUIReset just before the listener runs; a reset
     * with no completed refresh before it leaves this false and fires nothing.
     */
    private boolean isPtrDone;

    private SimpleListener ptrDoneListener;

    public PtrHeaderGrowth(Context context) {
        super(context);
        init(context, null);
    }

    public PtrHeaderGrowth(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PtrHeaderGrowth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_weplant_growth, this);

        ivGrowth = (ImageView) findViewById(R.id.iv_growth);
        ivCircle = (ImageView) findViewById(R.id.iv_circle);

        animCircle = AnimationUtils.loadAnimation(getContext(), R.anim.growth_circling);
        animCircle.setRepeatCount(Animation.INFINITE);

        // The layout's iv_growth background must be an AnimationDrawable, or this cast throws when
        // the view is built.
        animGrowth = (AnimationDrawable) ivGrowth.getBackground();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Log.v(TAG, "onUIReset");
        ivGrowth.setVisibility(INVISIBLE);

        // Drops a circle start still waiting out its 1000 ms delay, so the circle animation does
        // not begin after the reset.
        ivGrowth.removeCallbacks(circleStarter);
        animCircle.cancel();
        animCircle.reset();

        // With no listener set, the flag stays true and the callback fires on a later reset once a
        // listener is set.
        if (isPtrDone && ptrDoneListener != null) {
            isPtrDone = false;
            ptrDoneListener.callback();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.v(TAG, "onUIRefreshBegin");
        ivGrowth.setVisibility(VISIBLE);
        animGrowth.selectDrawable(1);
        animGrowth.start();

        ivGrowth.postDelayed(circleStarter = new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "growth animation stop, now play circle animation");
                ivCircle.startAnimation(animCircle);
            }
        }, 1000);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Log.v(TAG, "onUIRefreshComplete");
        isPtrDone = true;
        animGrowth.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        float percent = ptrIndicator.getCurrentPercent();
        // Only values up to 1 are applied, so past a full pull the alpha keeps its last value:
        // jumping from 0.9 to 1.3 leaves it at 0.9.
        if (percent <= 1f)
            ivCircle.setAlpha(percent);
    }

    public void setPtrDoneListener(SimpleListener ptrDoneListener) {
        this.ptrDoneListener = ptrDoneListener;
    }

}
