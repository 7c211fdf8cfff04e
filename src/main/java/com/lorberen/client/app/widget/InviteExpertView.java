/*
 * A row for inviting a user to answer, showing the avatar, name, answer count and an invite
 * button. The layout is inflated once in the constructor. setData fills it and attaches the
 * caller's listeners, and it can be called again to rebind the same view.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.WidgetUtil;

public class InviteExpertView extends LinearLayout {
    public InviteExpertView(Context context) {
        this(context, null);
    }

    public InviteExpertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteExpertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_invite_expert, this);
    }

    public void setData(Context context, long uid, String username, int count, boolean invited,
                        View.OnClickListener onAvatarListener, View.OnClickListener onInviteListener) {
        // The views are looked up on every call because this class keeps no references to them.
        SimpleDraweeView ivHeadimg = (SimpleDraweeView)findViewById(R.id.iv_headimg);
        FrescoUtil.setAvatarImage(ivHeadimg, uid);
        ivHeadimg.setOnClickListener(onAvatarListener);
        WidgetUtil.tvSetText(this, R.id.tv_name, username);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("相关回答");
        // Only the number is coloured with text_highlight and resized to 12; the surrounding words
        // keep the TextView's own style.
        sb.append(SpannedStringUtil.sized(SpannedStringUtil.newColoredId(context, R.color.text_highlight, String.valueOf(count)), 12));
        sb.append("个");
        WidgetUtil.tvSetText(this, R.id.tv_count_answer, sb);

        TextView tvInvite = (TextView) findViewById(R.id.btn_invite);
        // An already invited user gets a disabled button with the "已邀请" label, so the listener
        // attached below fires only while the invite is still open.
        if (invited) {
            tvInvite.setEnabled(false);
            tvInvite.setText("已邀请");
        } else {
            tvInvite.setEnabled(true);
            tvInvite.setText("邀请");
        }
        tvInvite.setOnClickListener(onInviteListener);
    }
}
