/*
 * Builds a settings-list row from XML attributes: a main text with an optional left icon and
 * badge, a minor text, a right-hand checkbox and a divider line beneath. The constructor inflates
 * the row layout into itself and binds the child views. It then reads the srv_ attributes once, in
 * a fixed order, through the applyAttr helpers; the container step returns the left padding that
 * the underline step reuses. Checked state lives only in the checkbox, which backs the Checkable
 * methods and forwards changes to an optional listener. Row clicks are reported to a
 * RadioGroupLinearLayout parent when there is one, and the public setters change text, colour,
 * enablement and badges after construction.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.github.zaldetra.library.seedView.util.ViewUtil;
import com.lorberen.client.R;

/**
 * 常见的设置项目的行对象
 * -----------------------
 * Icon Content ...   Icon
 * [line spacing]
 */
public class SettingRowView extends RelativeLayout implements Checkable {

    /**
     * Root of the inflated layout; only the srv_background attribute changes it.
     */
    private RelativeLayout srvRootView;
    private LinearLayout containerMain;
    /**
     * Main label; it carries the left icon and the badge, and its right padding is reserved for
     * the badge while one is shown.
     */
    private BGABadgeTextView tvMain;
    private TextView tvMinor;
    /**
     * Sole holder of the row's checked state; setChecked, isChecked and toggle all delegate to it.
     */
    private CheckBox cbRight;
    private View divideLine;
    /**
     * Optional listener told of checkbox changes; while it is null, changes go unreported.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Right padding of the main text while a badge shows, read once from
     * srv_main_text_badge_padding (24dp by default) and reused by the setBadge methods.
     */
    private int badgePadding;

    public SettingRowView(Context context) {
        this(context, null);
    }

    public SettingRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This constructor inflates the layout and binds the child views; the one-argument
        // constructor delegates here.
        View rootView = LayoutInflater.from(context).inflate(R.layout.seed_setting_row_view, this);
        srvRootView = ViewUtil.findById(rootView, R.id.parent_view);
        containerMain = ViewUtil.findById(rootView, R.id.containerMain);
        tvMain = ViewUtil.findById(rootView, R.id.tvMain);
        tvMinor = ViewUtil.findById(rootView, R.id.tvMinor);
        cbRight = ViewUtil.findById(rootView, R.id.cbRight);
        divideLine = ViewUtil.findById(rootView, R.id.divideLine);

        // Forwarding through the field lets the listener be set or replaced after construction;
        // changes made while it is still null, such as the srv_checked value applied in applyAttr,
        // reach no one.
        cbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != onCheckedChangeListener) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        applyAttr(context, attrs);

        // hook on click event
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a RadioGroupLinearLayout parent gets the click, through its delegate; in
                // any other parent the click does nothing. A later setOnClickListener call on this
                // row replaces this hook.
                if (getParent() instanceof RadioGroupLinearLayout) {
                    ((RadioGroupLinearLayout) getParent()).getDelegate().onChildClicked(SettingRowView.this);
                }
            }
        });
    }

    private void onSetEnable(boolean enable) {
        tvMain.setEnabled(enable);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the text of a disabled row
        // does not shift.
        cbRight.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    private void applyAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingRowView);
        try {

            // The container runs first because its left padding is passed on to the underline
            // step.
            int paddingH = applyAttrContainer(context, ta);

            applyAttrMainText(context, ta);
            applyAttrMinorText(context, ta);
            applyAttrCheckbox(context, ta);
            applyAttrUnderline(context, ta, paddingH);

            boolean enable = ta.getBoolean(R.styleable.SettingRowView_srv_enable, true);
            setEnabled(enable);
            onSetEnable(enable);

        } finally {
            // Recycled in finally so the TypedArray is returned even if an attribute lookup
            // throws.
            ta.recycle();
        }
    }

    private void applyAttrCheckbox(Context context, TypedArray ta) {
        // icon on right
        int right = ta.getResourceId(R.styleable.SettingRowView_srv_icon_right, 0);
        // The right icon is drawn as the checkbox's own left compound drawable; id 0 draws none.
        cbRight.setCompoundDrawablesWithIntrinsicBounds(right, 0, 0, 0);

        boolean checked = ta.getBoolean(R.styleable.SettingRowView_srv_checked, false);
        cbRight.setChecked(checked);

        // margin right
        int marginRight = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_icon_right_margin, 0);
        // The cast requires the checkbox's parent in the row layout to be a LinearLayout; the
        // margin is changed in place on the existing params.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cbRight.getLayoutParams();
        layoutParams.setMargins(0, 0, marginRight, 0);
    }

    public static int getDrawableHeight(Context context, int resourceId) {
        // Resource id 0 means no icon, so size 0 is returned without a lookup; getDrawableWidth
        // follows the same rule.
        if (resourceId == 0) {
            return 0;
        }
        return ViewUtil.getDrawable(context, resourceId).getIntrinsicHeight();
    }

    public static int getDrawableWidth(Context context, int resourceId) {
        if (resourceId == 0) {
            return 0;
        }
        return ViewUtil.getDrawable(context, resourceId).getIntrinsicWidth();
    }

    /**
     * @return paddingH
     */
    private int applyAttrContainer(Context context, TypedArray ta) {

        int paddingH = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_padding_hl, 0);
        int paddingHRight = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_padding_hr, 0);
        // getPaddingV may shrink this for tall icons; the same value is used for top and bottom.
        int paddingV = getPaddingV(context, ta);

        // paddings
        containerMain.setPadding(paddingH, paddingV, paddingHRight, paddingV);

        return paddingH;
    }

    /**
     * Ordinals 0, 1 and 2 must match the integer values of srv_underline_align, because the
     * attribute is turned back into a constant by ordinal.
     */
    enum UnderlineAlign {NONE, NORMAL, TEXT}

    private void applyAttrUnderline(Context context, TypedArray ta, int paddingH) {

        // 虚线默认对齐方式
        int index = ta.getInt(R.styleable.SettingRowView_srv_underline_align, UnderlineAlign.NONE.ordinal());
        UnderlineAlign align = UnderlineAlign.values()[index];
        switch (align) {
            case NORMAL:
                // NORMAL ignores the container padding and indents the line by a fixed 12dp.
                paddingH = ViewUtil.dp2px(context, 12);
                break;
            case TEXT:
                int icon = ta.getResourceId(R.styleable.SettingRowView_srv_icon_left, 0);
                int iconWidth = getDrawableWidth(context, icon);
                if (iconWidth > 0) {
                    int paddingDrawableText = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_icon_padding, 0);
                    // Aligns the line with the start of the text: container padding 16px, a
                    // 48px-wide icon and 8px icon padding give a 72px left margin. Without a left
                    // icon the line starts at the container padding.
                    paddingH += iconWidth + paddingDrawableText;
                }
                break;
            case NONE:
                // NONE, the default, runs the divider to the left edge.
                paddingH = 0;
                break;
        }
        RelativeLayout.LayoutParams leftParamsUnderline = (RelativeLayout.LayoutParams) divideLine.getLayoutParams();
        leftParamsUnderline.setMargins(paddingH, 0, 0, 0);//margin left

        // divider visibility
        boolean divide = ta.getBoolean(R.styleable.SettingRowView_srv_underline, true);
        divideLine.setVisibility(divide ? VISIBLE : GONE);

        // 背景色
        int background = ta.getResourceId(R.styleable.SettingRowView_srv_background, 0);
        // Only a resource id above 0 replaces the background; otherwise the layout's own
        // background stays.
        if (background > 0) {
            srvRootView.setBackgroundResource(background);
        }
    }

    /**
     * 如果icon的高度高于text, 那么paddingV相应减小
     */
    private int getPaddingV(Context context, TypedArray ta) {
        int paddingV = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_padding_v, 0);
        int iconLeft = ta.getResourceId(R.styleable.SettingRowView_srv_icon_left, 0);
        int iconRight = ta.getResourceId(R.styleable.SettingRowView_srv_icon_right, 0);
        // default to 16, need to check the widget when the default was changed
        float textSize = ta.getDimension(R.styleable.SettingRowView_srv_main_text_size, ViewUtil.sp2px(context, 16));
        int drawableH = Math.max(getDrawableHeight(context, iconLeft), getDrawableHeight(context, iconRight));
        int textH = (int) textSize;
        // Half the excess height comes off each side, so the row keeps about the same height:
        // padding 20px, a 48px icon and 32px text give 20 - 8 = 12px. The result is not clamped
        // and can drop below zero when the excess is large, and integer division drops an odd
        // pixel.
        if (drawableH > textH) {
            paddingV -= (drawableH - textH) / 2;
        }
        return paddingV;
    }

    private void applyAttrMainText(Context context, TypedArray ta) {
        // icon on left
        int iconLeft = ta.getResourceId(R.styleable.SettingRowView_srv_icon_left, 0);

        // padding drawable and text
        int paddingDrawableText = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_icon_padding, 0);
        String text = ta.getString(R.styleable.SettingRowView_srv_main_text);
        int color = ta.getColor(R.styleable.SettingRowView_srv_main_text_color, 0);
        // 0 means unset and keeps the layout's size; a set value is applied as pixels in
        // setTextSize below.
        float mainSize = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_main_text_size, 0);
        int paddingMainHRight = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_main_padding_right, ViewUtil.dp2px(context, 0));

        tvMain.setText(text);
        ViewUtil.tvSetIcon(tvMain, iconLeft, ViewUtil.Position.LEFT);

        if (mainSize > 0) {
            tvMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainSize);
        }

        // A colour of 0 counts as unset and leaves the layout's colour.
        if (color != 0) {
            tvMain.setTextColor(color);
        }

        if (paddingDrawableText > 0) {
            tvMain.setCompoundDrawablePadding(paddingDrawableText);
        }

        // main text paddings
        tvMain.setPadding(0, 0, paddingMainHRight, 0);

        // badge
        boolean showCircleBadge = ta.getBoolean(R.styleable.SettingRowView_srv_main_text_badge_circle, false);
        int badgeInt = ta.getInteger(R.styleable.SettingRowView_srv_main_text_badge_num, 0);
        badgePadding = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_main_text_badge_padding, ViewUtil.dp2px(context, 24));
        // A circle badge takes precedence over a number; a number of 0 or less shows no badge.
        if (showCircleBadge) {
            tvMain.showCirclePointBadge();
        } else if (badgeInt > 0) {
            tvMain.showTextBadge(String.valueOf(badgeInt));
        }
        if (showCircleBadge || badgeInt > 0) {
            // This replaces the srv_main_padding_right value set just above, so the badge padding
            // wins while a badge shows.
            tvMain.setPadding(0, 0, badgePadding, 0);
        }

        // width
        int mainWidth = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_main_width, 0);
        if (mainWidth > 0) {
            // Only the width is fixed; the height is set to fill the row.
            ViewUtil.resize(tvMain, mainWidth, LayoutParams.MATCH_PARENT);
        }

        // TODO gravity
        int index = ta.getInt(R.styleable.SettingRowView_srv_main_gravity, 0);
        // Value 1 right-aligns the text; any other value keeps the layout's gravity.
        if (index == 1) {
            tvMain.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Ordinals 0 and 1 must match the values of srv_minor_gravity.
     */
    enum SimpleGravity {LEFT, RIGHT}

    private void applyAttrMinorText(Context context, TypedArray ta) {
        String text = ta.getString(R.styleable.SettingRowView_srv_minor_text);
        int color = ta.getColor(R.styleable.SettingRowView_srv_minor_text_color, 0);
        float textSize = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_minor_text_size, 0);
        // Defaults to 15dp; a positive value goes on the side the text is aligned to, left for
        // LEFT and right for RIGHT.
        int paddingRight = ta.getDimensionPixelSize(R.styleable.SettingRowView_srv_minor_padding, ViewUtil.dp2px(context, 15));

        tvMinor.setText(text);
        if (textSize > 0) {
            tvMinor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (color != 0) {
            tvMinor.setTextColor(color);
        }

        // gravity end or start
        int index = ta.getInt(R.styleable.SettingRowView_srv_minor_gravity, SimpleGravity.LEFT.ordinal());
        SimpleGravity gravity = SimpleGravity.values()[index];
        switch (gravity) {
            case LEFT:
                tvMinor.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                if (paddingRight > 0) {
                    tvMinor.setPadding(paddingRight, 0, 0, 0);
                }
                break;
            case RIGHT:
                tvMinor.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if (paddingRight > 0) {
                    tvMinor.setPadding(0, 0, paddingRight, 0);
                }
                break;
        }
    }

    public void setMainText(CharSequence charSequence) {
        tvMain.setText(charSequence);
    }

    public String getMainText() {
        // Returns a plain String, so any styling spans in the text are dropped.
        return tvMain.getText().toString();
    }

    public void setMinorText(CharSequence charSequence) {
        tvMinor.setText(charSequence);
    }

    public String getMinorText() {
        return tvMinor.getText().toString();
    }

    public void setMinorTextColorId(int colorId) {
        // Takes a colour resource id, not a colour value, and resolves it through the resources.
        tvMinor.setTextColor(getResources().getColor(colorId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The super call records the enabled state; onSetEnable then updates the main text and
        // hides or shows the checkbox.
        super.setEnabled(enabled);
        onSetEnable(enabled);
    }

    @Override
    public void setChecked(boolean checked) {
        // Because the checkbox holds the state, a change made here also reaches the forwarded
        // listener.
        cbRight.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return cbRight.isChecked();
    }

    @Override
    public void toggle() {
        cbRight.toggle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setBadgeCircle(boolean b) {
        // should optimize this later
        if (b) {
            // The badge padding is set before the badge shows, so the badge has room at the right
            // end of the text.
            tvMain.setPadding(0, 0, badgePadding, 0); // && text is empty?
            tvMain.showCirclePointBadge();
        } else {
            hideBadge();
        }
    }

    public void setBadgeInt(int badgeInt) {
        // Counts of 0 or less hide the badge instead of showing zero.
        if (badgeInt > 0) {
            tvMain.setPadding(0, 0, badgePadding, 0); // && text is empty?
            tvMain.showTextBadge(String.valueOf(badgeInt));
        } else {
            hideBadge();
        }
    }

    public void setBadgeText(String badgeStr) {
        // An empty string hides the badge; any other string is shown as given.
        if (!ViewUtil.isEmpty(badgeStr)) {
            tvMain.setPadding(0, 0, badgePadding, 0); // && text is empty?
            tvMain.showTextBadge(badgeStr);
        } else {
            hideBadge();
        }
    }

    public void hideBadge() {
        // Hiding leaves in place the right padding that was set when the badge was shown.
        tvMain.hiddenBadge();
    }

    public TextView getMinorTextView() {
        // Exposes the minor text view so subclasses can attach handlers to it, as the select view
        // does for clicks.
        return tvMinor;
    }

    public LinearLayout getContainerMain() {
        return containerMain;
    }

}
