/*
 * Shows a Drawable as a padded image in a PopupWindow centred horizontally above an anchor view.
 * The static popup builds an instance, measures the content, places the window from the anchor's
 * screen rectangle, and returns the PopupWindow so the caller can dismiss it. A tap on the image
 * runs the given listener and closes the window.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zhy.utils.DensityUtils;

public class ImgPanelWin {
    private PopupWindow popWin;
    /**
     * In dp; it is converted to pixels both for the image padding and for the vertical offset in
     * showAtTop.
     */
    private static final int IMAGE_PADDING = 20;

    private View initContentView(Context context, Drawable contentBackground, Animation contentAnimation,
                                 final View.OnClickListener onClickListener) {
        ImageView img = new ImageView(context);
        img.setImageDrawable(contentBackground);
        if (contentAnimation != null) {
            img.setAnimation(contentAnimation);
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping the image neither runs anything nor dismisses the
                // window.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                    popWin.dismiss();
                }
            }
        });
        return img;
    }


    /**
     * Always places the window above the anchor. The returned window is the only handle the caller
     * gets for dismissing it.
     */
    public static PopupWindow popup(Context context, Drawable contentBackground, Animation contentAnimation,
                                 final View.OnClickListener onClickListener, View anchor) {
        ShowPosition position = ShowPosition.AT_TOP;
        ImgPanelWin panelWin = new ImgPanelWin(context, contentBackground, contentAnimation, onClickListener, position);
        panelWin.showAtTop(anchor);
        return panelWin.popWin;
    }

    private ImgPanelWin(Context context, Drawable contentBackground,
                        Animation contentAnimation, final View.OnClickListener onClickListener, ShowPosition position) {
        View contentView = initContentView(context, contentBackground, contentAnimation, onClickListener);
        int padding = DensityUtils.dp2px(context, IMAGE_PADDING);
        contentView.setPadding(padding, padding, padding, padding);
        // Created with focusable true, then set to false on the next line, so the window shows
        // without taking focus.
        popWin = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(false);
        popWin.setContentView(contentView);
        popWin.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
    }

    enum ShowPosition {
        AT_LEFT,
        AT_TOP,
    }

    /**
     * Screen coordinates, including the status bar. Example: a 100 x 40 view at (50, 300) gives
     * the rectangle from (50, 300) to (150, 340).
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);     // 包括标题栏

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();

        return rect;
    }

    private void showAtTop(View anchor) {
        Rect anchorRect = getViewRect(anchor);

        View contentView = popWin.getContentView();
        // Measuring with UNSPECIFIED specs gives the content's natural size, which is needed to
        // place the window before it is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int showWidth = popWin.getContentView().getMeasuredWidth();
        int showHeight = popWin.getContentView().getMeasuredHeight();

        // Centres the window on the anchor. Example: a 300 px window over a 100 px anchor gives
        // offx 100, so the window's left edge is 100 px left of the anchor.
        int offx = (showWidth - anchorRect.width()) / 2;
        // The window's bottom lands 2 x padding below the anchor's top. Example: height 200 and
        // padding 40 px give offy 120, so the window spans from top - 120 to top + 80, and the
        // image's lower edge sits 40 px into the anchor.
        int offy = showHeight - DensityUtils.dp2px(anchor.getContext(), IMAGE_PADDING) * 2;
        popWin.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left - offx, anchorRect.top - offy);
    }
}
