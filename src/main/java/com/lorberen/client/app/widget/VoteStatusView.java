/*
 * Shows a vote count beside a thumbs-up icon and sets the icon, checked state and typeface from a
 * VoteStatus. The first status is read from the vsv_status attribute as an enum ordinal. setData
 * replaces text and status, then reapplies the icon and typeface.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.util.WidgetUtil;

/**
 * "大拇指" 图标 + 数量 + 状态
 */
public class VoteStatusView extends CheckedTextView {


    private VoteStatus status;

    public VoteStatusView(Context context) {
        this(context, null);
    }

    public VoteStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoteStatusView);
        try {
            int statusOrdinal = a.getInt(R.styleable.VoteStatusView_vsv_status, 0);
            // An ordinal outside the enum range throws here; the catch below prints it, leaving
            // status null and no icon applied.
            status = VoteStatus.values()[statusOrdinal];
            applyAttributeByStatus();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            a.recycle();
        }
    }

    private void applyAttributeByStatus() {

        int iconId = R.drawable.ic_feed_zan_normal;

        // Only VOTE_UP switches to the checked icon; every other status keeps the normal one.
        switch (status) {
            case VOTE_UP:
                iconId = R.drawable.ic_feed_zan_checked;
                break;
            default:
                break;
        }

        WidgetUtil.tvSetIcon(this, iconId, DrawablePosition.LEFT);

        // The "点赞" placeholder text stays regular weight; any count text is shown bold.
        setTypeface(getText().toString().compareTo("点赞") == 0? Typeface.DEFAULT: Typeface.DEFAULT_BOLD);
    }

    public void setData(int num, VoteStatus status) {

        this.status = status;
        // A zero count shows the placeholder; otherwise the number is padded with spaces, e.g. 12
        // becomes " 12 ".
        setText(num == 0? "点赞": " " + num + " ");
        setChecked(status == VoteStatus.VOTE_UP);
        // Runs after setText because the typeface choice reads the current text.
        applyAttributeByStatus();
    }
}
