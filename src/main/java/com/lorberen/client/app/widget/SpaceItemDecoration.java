/*
 * Adds vertical space between RecyclerView items as item offsets. Every item gets space below it
 * except the last, which gets it only when isShowLast is set, and the first item gets space above
 * only when isShowFirst is set.
 */
package com.lorberen.client.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
  public static final String TAG = "SpaceItemDecoration";
  private final int space;
  private boolean isShowFirst = false;
  private boolean isShowLast = false;

  /**
   * @param space 分割线高度
   */
  public SpaceItemDecoration(int space) {
    this.space = space;
  }

  public SpaceItemDecoration(int space, boolean isShowFirst, boolean isShowLast) {
    this.space = space;
    this.isShowFirst = isShowFirst;
    this.isShowLast = isShowLast;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    int itemCount = state.getItemCount();
    if (isShowFirst && (position == 0)) {
      outRect.top = space;
    }
    // Example: with 3 items and isShowLast false, position 2 returns before the bottom offset, so
    // only positions 0 and 1 get space below.
    if (!isShowLast && (position == itemCount - 1)) {
      return;
    }
    outRect.bottom = space;
  }
}
