/*
 * Shows a red-envelope widget made of an envelope image, a lock icon and a tip text. These switch
 * between opened and unopened, and between locked and unlocked. The constructors chain to the
 * three-argument one, which reads opened, locked and long mode from XML attributes, adjusts the
 * tip layout in long mode, and then calls setData. setData can be called again later to change the
 * state.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberen.client.R;
import com.zhy.utils.DensityUtils;

/**
 * 红包控件
 */

public class EnvelopWidget extends RelativeLayout {

    /**
     * Read only during construction; changing it later has no effect on the layout.
     */
    private boolean mIsLong;

    public EnvelopWidget(Context context) {
        this(context, null);
    }

    public EnvelopWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnvelopWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_envelop, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Envelop);
        // The finally block makes sure the array is recycled even if a lookup throws.
        try {
            final boolean opened = typedArray.getBoolean(R.styleable.Envelop_env_opened, false);
            final boolean locked = typedArray.getBoolean(R.styleable.Envelop_env_locked, false);
            mIsLong = typedArray.getBoolean(R.styleable.Envelop_env_is_long, false);
            TextView tvTip = ((TextView) findViewById(R.id.tv_tip));
            LayoutParams params = (LayoutParams) tvTip.getLayoutParams();
            if (mIsLong) {
                // In long mode the tip is centred horizontally, its margins are cleared and it
                // gets 30dp left padding.
                params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.setMargins(0, 0, 0, 0);
                tvTip.setPadding(DensityUtils.dp2px(context, 30), 0, 0, 0);
                // Params are changed in place, so setting them again is what makes the change take
                // effect in layout.
                tvTip.setLayoutParams(params);
            }
            setData(opened, locked);
        } finally {
            typedArray.recycle();
        }
    }

    public void setData(boolean isOpen, boolean isLocked) {
        String tipContent;
        int textColorRes;
        if (isOpen) {
            tipContent = "已领取红包";
            textColorRes = R.color.grab_tip_text_opened;
        } else {
            tipContent = "点击领取红包";
            textColorRes = R.color.grab_tip_text;
        }
        // Resource 0 clears the lock image when the envelope is not locked.
        int lockResource = isLocked ? R.drawable.icon_lock0 : 0;

        ImageView imgLock = ((ImageView) findViewById(R.id.iv_lock));
        imgLock.setImageResource(lockResource);
        TextView tvTip = ((TextView) findViewById(R.id.tv_tip));
        tvTip.setText(tipContent);
        tvTip.setTextColor(getResources().getColor(textColorRes));


        ImageView iv = ((ImageView) findViewById(R.id.iv_envelop));
        if (isOpen) {
            // The envelope is drawn as the background, not as the image source.
            iv.setBackgroundResource(R.drawable.red_envelop1);

        } else {
            iv.setBackgroundResource(R.drawable.red_envelop0);
        }
    }
}
