/*
 * Shows a TextsPanelView in a focusable PopupWindow, one label for each comma-separated item of
 * the caption. Tapping a label tags the clicked view with the caller's object, passes it to the
 * caller's listener and dismisses the popup. The static popup places the panel centred above an
 * anchor. The public constructor followed by show places it to the left of the anchor, vertically
 * centred. Both positions come from the anchor's on-screen rectangle and the panel's unconstrained
 * measured size.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorberen.client.R;
import com.zhy.utils.DensityUtils;

public class TextsPanelWin {
  enum ShowPosition {
    AT_LEFT,
    AT_TOP
  }

  private PopupWindow popWin;

  /**
   * popWin is read inside the click handler, which can only run after the constructor has assigned
   * it.
   */
  private View initContentView(Context context, String caption, final View.OnClickListener listener, final Object tagToWrap) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View panelView = inflater.inflate(R.layout.popup_panel, null, false);
    TextsPanelView textsPanelView = (TextsPanelView) panelView.findViewById(R.id.texts_panel);
    textsPanelView.initView(context, caption, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (null != listener) {
          // The tag replaces any tag the label had, so the listener reads the caller's object
          // through getTag.
          view.setTag(tagToWrap); // wrap your params
          listener.onClick(view);
        }
        // The popup is dismissed even when listener is null.
        popWin.dismiss();
      }
    });
    return panelView;
  }

  /**
   * 弹出面板，caption是一组逗号分隔的字符串数组
   */
  public static void popup(Context context, String caption, final View.OnClickListener listener, final Object tagToWrap, View anchor) {
    // This uses AT_TOP, so no animation style is set for this popup.
    new TextsPanelWin(context, caption, listener, tagToWrap, ShowPosition.AT_TOP).showAtTop(anchor);
  }

  private TextsPanelWin(Context context, String caption, final View.OnClickListener listener, final Object tagToWrap, ShowPosition showPosition) {
    View contentView = initContentView(context, caption, listener, tagToWrap);
    popWin = new PopupWindow(
      contentView,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      true);
    popWin.setTouchable(true);
    popWin.setOutsideTouchable(true);
    // interception "touch outside" and "back pressed" event
    Drawable drawable = new BitmapDrawable(context.getResources(), (Bitmap) null);
    popWin.setBackgroundDrawable(drawable);
    // Only AT_LEFT gets texts_panel_popup_anim here, while the public constructor always sets it.
    if (showPosition == ShowPosition.AT_LEFT) {
      popWin.setAnimationStyle(R.style.texts_panel_popup_anim);
    }
  }

  public TextsPanelWin(Context context, String caption, final View.OnClickListener listener, final Object tagToWrap) {
    View contentView = initContentView(context, caption, listener, tagToWrap);
    popWin = new PopupWindow(
      contentView,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      true);
    popWin.setTouchable(true);
    popWin.setOutsideTouchable(true);
    // interception "touch outside" and "back pressed" event
    Drawable drawable = new BitmapDrawable(context.getResources(), (Bitmap) null);
    popWin.setBackgroundDrawable(drawable);
    popWin.setAnimationStyle(R.style.texts_panel_popup_anim);
  }

  /**
   * The rectangle is in absolute screen pixels, built from the anchor's on-screen position plus
   * its current width and height.
   */
  public static Rect getViewRect(View anchorView) {
    final int[] location = new int[2];
    anchorView.getLocationOnScreen(location);
    Rect anchorRect = new Rect();
    anchorRect.left = location[0];
    anchorRect.top  = location[1];
    anchorRect.right = anchorRect.left + anchorView.getWidth();
    anchorRect.bottom = anchorRect.top + anchorView.getHeight();
    return anchorRect;
  }


  /**
   * Always shows the panel to the left of the anchor; the top placement is reachable only through
   * the static popup.
   */
  public void show(View anchorView) {
    showAtLeft(anchorView);
  }

  private void showAtTop(View anchorView) {
    Rect rect = getViewRect(anchorView);

    // Measuring with UNSPECIFIED specs gives the panel's natural size before the popup is shown.
    popWin.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int panelWidth = popWin.getContentView().getMeasuredWidth();
    int panelHeight = popWin.getContentView().getMeasuredHeight();

    // Example: an anchor 300 px wide and a panel 200 px wide give xOffset 50, centring the panel.
    // A wider panel gets 0, so the left edges line up.
    int xOffset = Math.max(0, (rect.width() - panelWidth) / 2);
    // The panel is lifted by its own height plus 3dp so that its bottom sits just above the
    // anchor's top.
    int yOffset = panelHeight + DensityUtils.dp2px(anchorView.getContext(), 3);

    popWin.showAtLocation(anchorView, Gravity.NO_GRAVITY, rect.left + xOffset, rect.top - yOffset);
  }

  /**
   * Example: an anchor at left 500, top 1000 and height 100 with a 200 by 60 panel gives x 500 -
   * 200 - 3 = 297 and y 1000 + 20 = 1020. The 3 here is raw pixels, unlike the 3dp gap in
   * showAtTop.
   */
  private void showAtLeft(View anchorView) {
    Rect rect = getViewRect(anchorView);

    popWin.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int panelWidth = popWin.getContentView().getMeasuredWidth();
    int panelHeight = popWin.getContentView().getMeasuredHeight();

    // at left center of this view
    popWin.showAtLocation(anchorView, Gravity.NO_GRAVITY, rect.left - panelWidth - 3, rect.top + (rect.height() - panelHeight) / 2);
  }
}
