/*
 * A Fresco image view that draws a badge at its top-right corner and hands all badge state and
 * drawing to a BGABadgeViewHelper built in the constructor. Touch events go to the helper first,
 * and callSuperOnTouchEvent gives it access to the plain view handling. Drawing paints the image
 * and then the badge. Each badge method forwards directly to the helper.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.bingoogolapple.badgeview.BGABadgeViewHelper;
import cn.bingoogolapple.badgeview.BGABadgeable;
import cn.bingoogolapple.badgeview.BGADragDismissDelegate;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 右上角可显示徽章（未读数、小红点）的 Fresco 图片
 */
public class BadgeDraweeView extends SimpleDraweeView implements BGABadgeable {

    private BGABadgeViewHelper mBadgeViewHelper;

    public BadgeDraweeView(Context context) {
        this(context, null);
    }

    public BadgeDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so the helper exists before any touch or draw call can
        // reach it.
        mBadgeViewHelper = new BGABadgeViewHelper(this, context, attrs, BGABadgeViewHelper.BadgeGravity.RightTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result comes from the helper, not the view. The view's own touch handling is reached
        // only through callSuperOnTouchEvent.
        return mBadgeViewHelper.onTouchEvent(event);
    }

    @Override
    public boolean callSuperOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw so the badge is painted over the image rather than under it.
        mBadgeViewHelper.drawBadge(canvas);
    }

    @Override
    public void showCirclePointBadge() {
        mBadgeViewHelper.showCirclePointBadge();
    }

    @Override
    public void showTextBadge(String badgeText) {
        mBadgeViewHelper.showTextBadge(badgeText);
    }

    @Override
    public void hiddenBadge() {
        mBadgeViewHelper.hiddenBadge();
    }

    @Override
    public void showDrawableBadge(Bitmap bitmap) {
        // The interface's showDrawableBadge maps onto the helper's showDrawable.
        mBadgeViewHelper.showDrawable(bitmap);
    }

    @Override
    public void setDragDismissDelegage(BGADragDismissDelegate delegate) {
        mBadgeViewHelper.setDragDismissDelegage(delegate);
    }

    @Override
    public boolean isShowBadge() {
        return mBadgeViewHelper.isShowBadge();
    }

    @Override
    public BGABadgeViewHelper getBadgeViewHelper() {
        return mBadgeViewHelper;
    }
}
