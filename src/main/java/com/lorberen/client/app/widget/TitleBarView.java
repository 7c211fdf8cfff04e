/*
 * Title bar built by inflating widget_title_bar into a FrameLayout: a left icon, a centered title,
 * and on the right a text and an icon that can carry a badge. The constructor binds the views,
 * applies the tbv_* XML attributes, and then gives the left icon a listener that finishes the
 * Activity found by unwrapping the context. Each setter also sets visibility: a positive resource
 * id shows an icon, any other value hides it, and empty text hides the right text.
 */
package com.lorberen.client.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.lorberen.client.R;

/**
 * 通用标题栏
 * -----------------------
 * [返回]      标题      [文字/图标]
 * 左侧默认是返回图标，点击结束所在的 Activity；右侧显示文字或图标（图标可带小红点）。
 * 标题、图标与右侧文字也可以在布局中通过 tbv_* 属性设置。
 */
public class TitleBarView extends FrameLayout {

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvRight)
    TextView tvRight;
    @BindView(R.id.tvCenter)
    TextView tvCenter;
    @BindView(R.id.ivRight)
    BGABadgeImageView ivRight;
    @BindView(R.id.container)
    RelativeLayout parentView;
    @BindView(R.id.underline)
    View underline;

    /**
     * 左侧没有指定点击事件时：结束所在的 Activity
     */
    private final OnClickListener finishHost = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        }
    };

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
        ButterKnife.bind(this);
        applyAttr(context, attrs);
        // Set after applyAttr; a left icon hidden from XML still gets this listener, but as a GONE
        // view it receives no touches.
        ivLeft.setOnClickListener(finishHost);
    }

    private void applyAttr(Context context, AttributeSet attrs) {
        // Recycled in finally so the TypedArray is released even if a setter throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        try {
            setTitle(ta.getString(R.styleable.TitleBarView_tbv_title));
            // 没有设置左侧图标时保留布局中的返回图标；@null 时去掉（TypedArray 中 @null 与未设置相同，所以查 AttributeSet）
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                // Matching by attribute resource id makes the check independent of the namespace
                // prefix the layout uses.
                if (attrs.getAttributeNameResource(i) == R.attr.tbv_left_icon) {
                    setLeftIcon(ta.getResourceId(R.styleable.TitleBarView_tbv_left_icon, 0));
                }
            }
            setRightText(ta.getString(R.styleable.TitleBarView_tbv_right_text));
            // A missing right text or right icon attribute yields null or 0, which hides that
            // part.
            setRightIcon(ta.getResourceId(R.styleable.TitleBarView_tbv_right_icon, 0));
        } finally {
            ta.recycle();
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the base contexts so a view inflated with a wrapped context still finds its
        // Activity; if the chain ends without one, null is returned and the click does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 一次设置标题、左侧图标、右侧文字与右侧图标
     *
     * @param leftIcon  0 或 -1 时保留当前的左侧图标
     * @param rightText null 时不显示右侧文字
     * @param rightIcon 0 或 -1 时不显示右侧图标
     */
    public void setData(String title, @DrawableRes int leftIcon, String rightText, @DrawableRes int rightIcon) {
        setTitle(title);
        // Here only a positive id changes the left icon, whereas setLeftIcon(0) hides it.
        if (leftIcon > 0) {
            setLeftIcon(leftIcon);
        }
        setRightText(rightText);
        setRightIcon(rightIcon);
    }

    public TitleBarView setTitle(CharSequence title) {
        tvCenter.setText(title);
        return this;
    }

    /**
     * @param left  null：点击左侧结束所在的 Activity
     * @param right null：右侧点击无响应
     */
    public void setLeftRightClickListener(OnClickListener left, OnClickListener right) {
        ivLeft.setOnClickListener(left != null ? left : finishHost);
        // Both right views share one listener; the View argument tells them apart.
        tvRight.setOnClickListener(right);
        ivRight.setOnClickListener(right);
    }

    /**
     * @param iconId 0：清除左侧图标（同时不再响应点击）
     */
    public void setLeftIcon(@DrawableRes int iconId) {
        if (iconId > 0) {
            ivLeft.setImageResource(iconId);
            ivLeft.setVisibility(VISIBLE);
        } else {
            // Clearing the image and setting GONE also stops clicks, because a gone view receives
            // no touches.
            ivLeft.setImageDrawable(null);
            ivLeft.setVisibility(GONE);
        }
    }

    /**
     * @param iconId 0 或 -1：不显示右侧图标
     */
    public void setRightIcon(@DrawableRes int iconId) {
        if (iconId > 0) {
            ivRight.setImageResource(iconId);
            ivRight.setVisibility(VISIBLE);
        } else {
            ivRight.setImageDrawable(null);
            ivRight.setVisibility(GONE);
        }
    }

    /**
     * 空文字时隐藏右侧文字
     */
    public void setRightText(String text) {
        tvRight.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so setData with a null right text hides the
        // view.
        tvRight.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightTextColor(@ColorRes int colorId) {
        // Takes a color resource id and resolves it here, not an already-resolved color value.
        tvRight.setTextColor(getResources().getColor(colorId));
    }

    /**
     * 右侧文字带左侧图标，例如天气页的 "城市" 前面的定位图标
     */
    public void setRightTextWithDrawableLeft(String text, @DrawableRes int iconId, int drawablePadding) {
        setRightText(text);
        // An iconId of 0 sets no left drawable and so clears any earlier one; the text's own
        // visibility rule still applies.
        tvRight.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        tvRight.setCompoundDrawablePadding(drawablePadding);
    }

    /**
     * 右侧图标上的小红点
     */
    public void showRightIconBadge(boolean show) {
        if (show) {
            // The badge is a plain circle point with no count.
            ivRight.showCirclePointBadge();
        } else {
            ivRight.hiddenBadge();
        }
    }
}
