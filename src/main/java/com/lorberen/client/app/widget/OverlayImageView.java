/*
 * Draws a Fresco image, then paints an optional color wash over the whole view and an optional
 * centered icon on top of it. Each setter stores its value and calls invalidate, so a change shows
 * on the next draw. The icon's bounds are not cached: onDraw recomputes them every time from the
 * current view size and margin.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片上叠加一层颜色（如半透明遮罩）和一个居中的图标（如视频播放图标）
 */
public class OverlayImageView extends SimpleDraweeView {

    /**
     * Color painted over the whole image; 0 means no wash is drawn.
     */
    private int mTintColor;
    private Drawable mOverlay;
    private int mOverlayMargin;

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 叠加的颜色，0 为不叠加
     * 调用方既有传颜色资源 id（R.color.xxx）的，也有传已解析颜色值的：是颜色资源 id 时先解析
     */
    public void setTintColor(int color) {
        // A value is treated as a resource id only if its type name is "color"; any value whose
        // lookup fails is kept as an already-resolved color.
        mTintColor = isColorResId(color) ? getResources().getColor(color) : color;
        invalidate();
    }

    private boolean isColorResId(int value) {
        // 0 is never a valid resource id, so the lookup is skipped and 0 stays "no tint".
        if (value == 0) {
            return false;
        }
        try {
            return "color".equals(getResources().getResourceTypeName(value));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * 居中叠加的图标，0 为不显示
     */
    public void setOverlayResId(@DrawableRes int resId) {
        // Loaded once here; onDraw only sets its bounds and draws it.
        mOverlay = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * 图标距离四边的最小距离（像素）
     */
    public void setOverlayMargin(int margin) {
        mOverlayMargin = margin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts both layers above the image.
        super.onDraw(canvas);
        if (mTintColor != 0) {
            canvas.drawColor(mTintColor);
        }
        if (mOverlay != null) {
            // 在去掉 margin 的区域内按图标比例居中缩放
            int availW = getWidth() - mOverlayMargin * 2;
            int availH = getHeight() - mOverlayMargin * 2;
            // A margin of half the width or height or more leaves no room, so the icon is skipped;
            // the tint above has already been drawn.
            if (availW <= 0 || availH <= 0) {
                return;
            }
            int w = availW;
            int h = availH;
            int iw = mOverlay.getIntrinsicWidth();
            int ih = mOverlay.getIntrinsicHeight();
            // An icon with no intrinsic size, such as a color drawable, fills the whole area
            // inside the margin.
            if (iw > 0 && ih > 0) {
                // Aspect fit: for a 100x60 area and a 48x48 icon, the scale is min(2.08, 1.25) =
                // 1.25, giving 60x60, centered at left (getWidth() - 60) / 2.
                float scale = Math.min((float) availW / iw, (float) availH / ih);
                w = (int) (iw * scale);
                h = (int) (ih * scale);
            }
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mOverlay.setBounds(left, top, left + w, top + h);
            mOverlay.draw(canvas);
        }
    }
}
