/*
 * Shows a row of four text items inflated from a layout, each filled from XML attributes with its
 * text, an optional left icon, icon padding and right padding. The attribute constructor reads one
 * styled attribute array, passes it to a shared helper once per item, and only then recycles it.
 * An item whose text is null or empty is hidden instead of being shown blank, both at inflation
 * and through the public setters.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.DensityUtils;

/**
 * 底部四个 item 显示的 View
 * Credit Bottom View
 */
public class CreditBottomView extends RelativeLayout {
    /**
     * Root returned by inflate with this view as parent, which is the view itself, so later
     * lookups search the inflated children.
     */
    private View view;

    /**
     * No attributes are applied here, so the items keep whatever the layout defines.
     */
    public CreditBottomView(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.widget_credit_bottom_layout, this);
    }

    public CreditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.widget_credit_bottom_layout, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CreditBottomView);
        applyAttrCreditItem(context, R.id.item_one, R.styleable.CreditBottomView_cbv_first_text, R.styleable.CreditBottomView_cbv_first_icon, ta);
        applyAttrCreditItem(context, R.id.item_two, R.styleable.CreditBottomView_cbv_second_text, R.styleable.CreditBottomView_cbv_second_icon, ta);
        applyAttrCreditItem(context, R.id.item_three, R.styleable.CreditBottomView_cbv_third_text, R.styleable.CreditBottomView_cbv_third_icon, ta);
        applyAttrCreditItem(context, R.id.item_four, R.styleable.CreditBottomView_cbv_fourth_text, R.styleable.CreditBottomView_cbv_fourth_icon, ta);
        // Recycle has to come after all four helper calls, because each one reads from the same
        // array.
        ta.recycle();
    }

    /**
     * Icon padding is applied only when an icon was found and the padding is above 0. Right
     * padding is always set, falling back to 20dp converted to pixels, and the other three sides
     * are reset to 0.
     */
    private void applyAttrCreditItem(Context context, int viewId, int textStyleableId, int drawableLeftStyleableId, TypedArray ta) {
        TextView tv = (TextView) view.findViewById(viewId);
        String text = ta.getString(textStyleableId);
        int leftIcon = ta.getResourceId(drawableLeftStyleableId, 0);
        int iconPadding = ta.getDimensionPixelSize(R.styleable.CreditBottomView_cbv_icon_padding, 0);
        setCreditText(tv, text);
        // A resource id of 0 means the icon attribute was not set.
        if (leftIcon > 0) {
            WidgetUtil.tvSetIcon(tv, leftIcon, DrawablePosition.LEFT);
            if (iconPadding > 0) {
                tv.setCompoundDrawablePadding(iconPadding);
            }
        }
        tv.setPadding(0, 0,
                ta.getDimensionPixelSize(R.styleable.CreditBottomView_cbv_padding_right, DensityUtils.dp2px(context, 20)), 0);
    }

    public void setCreditFirstText(String content) {
        TextView tv = (TextView) view.findViewById(R.id.item_one);
        setCreditText(tv, content);
    }

    public void setCreditSecondText(String content) {
        TextView tv = (TextView) view.findViewById(R.id.item_two);
        setCreditText(tv, content);
    }

    public void setCreditThirdText(String content) {
        TextView tv = (TextView) view.findViewById(R.id.item_three);
        setCreditText(tv, content);
    }

    public void setCreditFourthText(String content) {
        TextView tv = (TextView) view.findViewById(R.id.item_four);
        setCreditText(tv, content);
    }


    /**
     * Only empty input changes visibility: a non-empty value sets the text and leaves the current
     * visibility as it is.
     */
    private void setCreditText(TextView tv, String content) {
        if (!isEmpty(content)) {
            tv.setText(content);
        } else {
            tv.setVisibility(GONE);
        }
    }

    /**
     * Only null or "" count as empty, so a whitespace-only string such as " " is still shown.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }
}
