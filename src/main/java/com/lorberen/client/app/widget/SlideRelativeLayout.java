/*
 * Slides the content child sideways with translationX to reveal the checkbox beside it, without
 * changing the layout. open and close jump straight to the end position and cancel any running
 * animation, so a row bound while it is animating does not keep sliding. The animated variants
 * start a ViewPropertyAnimator toward the same targets. Both children are looked up by id on every
 * call.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorberen.client.R;

/**
 * 编辑模式的行：内容（R.id.ll_item_content）向右滑开，露出左侧的勾选框（R.id.item_checkbox）
 * open/close 立即切换（用于绑定数据时），openAnimation/closeAnimation 带动画
 * 布局中 ll_item_content 盖在 item_checkbox 之上，二者都是本 View 的子 View
 */
public class SlideRelativeLayout extends RelativeLayout {

    private static final long ANIMATION_DURATION = 200;

    public SlideRelativeLayout(Context context) {
        super(context);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void open() {
        View content = getContent();
        content.animate().cancel();
        // The distance is computed at call time, so it follows the checkbox's current width.
        content.setTranslationX(getSlideDistance());
    }

    public void close() {
        View content = getContent();
        content.animate().cancel();
        content.setTranslationX(0);
    }

    /**
     * The animation runs from the content's current translation, so calling it during a close
     * animation reverses from the point reached so far.
     */
    public void openAnimation() {
        getContent().animate().translationX(getSlideDistance()).setDuration(ANIMATION_DURATION);
    }

    public void closeAnimation() {
        getContent().animate().translationX(0).setDuration(ANIMATION_DURATION);
    }

    private View getContent() {
        return findViewById(R.id.ll_item_content);
    }

    /**
     * 滑开的距离：勾选框的宽度加上左右 margin
     */
    private int getSlideDistance() {
        View checkbox = findViewById(R.id.item_checkbox);
        int distance = checkbox.getWidth();
        // Before the first layout the width is 0, so the checkbox is measured unconstrained to get
        // its natural width.
        if (distance == 0) {
            checkbox.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            distance = checkbox.getMeasuredWidth();
        }
        ViewGroup.LayoutParams lp = checkbox.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            // Example: a 24px checkbox with 16px margins on each side slides the content 56px.
            distance += ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
        }
        return distance;
    }
}
