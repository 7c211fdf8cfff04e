/*
 * Stacks two text lines, one above the other, inflated from a layout. The attribute constructor
 * reads the text, size and colour of each line from XML, plus a top icon for the upper line. Sizes
 * fall back to the line's current size in pixels and colours fall back to white. The setters look
 * up the child again on each call to change text or colour later.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.util.WidgetUtil;

public class DoubleTextView extends LinearLayout {

    /**
     * Without attributes, both lines keep the values defined in the layout.
     */
    public DoubleTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_tv_double, this);
    }

    public DoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_tv_double, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextView);
        applyAboveText(view, ta);
        applyBelowText(view, ta);
        // Recycle only after both helpers have read their attributes.
        ta.recycle();
    }

    /**
     * The above line gets its text and a top icon. Its size and colour come from
     * dtv_above_text_size and dtv_above_text_color.
     */
    private void applyAboveText(View view, TypedArray ta) {
        // Text and icon are set through WidgetUtil by id on the root, while size and colour are
        // applied to this same TextView.
        TextView tvAbove = (TextView) view.findViewById(R.id.tv_above);
        WidgetUtil.setTextIcon(view,
                R.id.tv_above,
                ta.getString(R.styleable.DoubleTextView_dtv_above_text),
                ta.getResourceId(R.styleable.DoubleTextView_dtv_above_text_icon, 0),
                DrawablePosition.TOP);
        // getDimensionPixelSize returns pixels, so the unit must be COMPLEX_UNIT_PX. The fallback
        // is the current size, which is already in pixels and is truncated to int, so 42.5px
        // becomes 42.
        tvAbove.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.DoubleTextView_dtv_above_text_size, (int) tvAbove.getTextSize()));
        tvAbove.setTextColor(ta.getColor(R.styleable.DoubleTextView_dtv_above_text_color, getResources().getColor(R.color.white)));
    }

    private void applyBelowText(View view, TypedArray ta) {
        TextView tvBelow = (TextView) view.findViewById(R.id.tv_below);
        tvBelow.setText(ta.getString(R.styleable.DoubleTextView_dtv_below_text));
        tvBelow.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.DoubleTextView_dtv_below_text_size, (int) tvBelow.getTextSize()));
        tvBelow.setTextColor(ta.getColor(R.styleable.DoubleTextView_dtv_below_text_color, getResources().getColor(R.color.white)));
    }

    public void setAboveText(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_above);
        tv.setText(text);
    }

    public void setBelowText(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_below);
        tv.setText(text);
    }

    /**
     * The argument is a colour resource id, not a colour value; it is resolved through the
     * resources.
     */
    public void setAboveTextColor(int textColorId) {
        TextView tv = (TextView) findViewById(R.id.tv_above);
        tv.setTextColor(getResources().getColor(textColorId));
    }

    public void setBelowTextColor(int textColorId) {
        TextView tv = (TextView) findViewById(R.id.tv_below);
        tv.setTextColor(getResources().getColor(textColorId));
    }

}
