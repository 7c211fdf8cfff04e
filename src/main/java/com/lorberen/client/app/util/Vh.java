/*
 * Binds data into the views of a RecyclerView ViewHolder. Each helper looks up the view by id
 * through holder.getView and casts it to the type it needs. It then delegates to Fresco helpers,
 * TextView setters, VoteStatusView or an animator. A view of the wrong type for a helper fails
 * with ClassCastException.
 */
package com.lorberen.client.app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.widget.VoteStatusView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 列表行（ViewHolder）中 view 的常用设置
 */
public class Vh {

    private Vh() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void setImageAvatar(ViewHolder holder, int viewId, long uid) {
        FrescoUtil.setAvatarImage((SimpleDraweeView) holder.getView(viewId), uid);
    }

    public static void setImageUrlThumbnail(ViewHolder holder, int viewId, String url) {
        FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(viewId), url);
    }

    /**
     * 按 widthPx 宽度请求图片
     */
    public static void setImageUrAtWidth(ViewHolder holder, int viewId, String url, int widthPx) {
        // The url is rewritten by QiniuResizer.getUrlAtWidth for widthPx before it is loaded.
        FrescoUtil.setImageUrl((SimpleDraweeView) holder.getView(viewId), QiniuResizer.getUrlAtWidth(url, widthPx));
    }

    /**
     * 文字为空时隐藏
     */
    public static void setTextOrGone(ViewHolder holder, int viewId, CharSequence text) {
        TextView tv = holder.getView(viewId);
        // StringUtil.isEmpty decides; when the view is hidden, its old text stays in it but is not
        // shown.
        if (StringUtil.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /**
     * @param sizeSp 字号（sp）
     */
    public static void setTextSize(ViewHolder holder, int viewId, int sizeSp) {
        TextView tv = holder.getView(viewId);
        // COMPLEX_UNIT_SP makes the size follow the user's font scale, unlike plain pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setTextMaxLines(ViewHolder holder, int viewId, int maxLines) {
        TextView tv = holder.getView(viewId);
        tv.setMaxLines(maxLines);
    }

    public static void setChecked(ViewHolder holder, int viewId, boolean checked) {
        // The view must implement Checkable, such as a CheckBox.
        View view = holder.getView(viewId);
        ((Checkable) view).setChecked(checked);
    }

    /**
     * VoteStatusView 的数量与状态
     */
    public static void setVoteStatus(ViewHolder holder, int viewId, int count, VoteStatus status) {
        VoteStatusView view = holder.getView(viewId);
        view.setData(count, status);
    }

    /**
     * 放大后弹回
     */
    public static void animBounce(ViewHolder holder, int viewId) {
        View view = holder.getView(viewId);
        AnimatorSet set = new AnimatorSet();
        // Both axes animate together through 1, 1.3, 0.9 and 1 over 300 ms, with the keyframes
        // spread evenly. The view grows, undershoots and settles at its normal size.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 0.9f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 0.9f, 1f));
        set.setDuration(300);
        set.start();
    }
}
