/*
 * Lets a photo view be dragged downward to dismiss it. While the finger moves, the view follows it
 * and shrinks in proportion to the downward distance, and it reports that scale to a listener. On
 * release, a drag past the threshold reports completion; otherwise the scale and position are
 * restored. Dragging is wired up only by setDragListener, which computes the range and threshold
 * and hooks this view into the attacher's touch handling.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorberen.client.app.util.ScreenTool;
import com.zhy.utils.L;

import java.util.Locale;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 支持下滑关闭的 PhotoDraweeView
 */
public class DragDownPhotoDraweeView extends PhotoDraweeView implements View.OnTouchListener {
    public final static String TAG = DragDownPhotoDraweeView.class.getSimpleName();

    public interface DragListener {
        void onDragging(float ratio);

        void onDragged();
    }

    /**
     * Raw Y at ACTION_DOWN; the baseline for the downward offset.
     */
    int initY;
    DragListener dragListener;
    /**
     * Both stay 0 until setDragListener runs.
     */
    int OFFSET_RANGE;
    int OFFSET_THRESHOLD;

    /**
     * X 轴的坐标
     */
    int lastX;
    /**
     * Y轴的坐标
     */
    int lastY;

    public DragDownPhotoDraweeView(Context context) {
        super(context);
    }

    public DragDownPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDownPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 使用 setDragListener 之后才对本控件生效因为需要设置 Range & Threshold
     */
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
        // Example: a 1920px-high screen gives a range of 960 and a threshold of 240.
        OFFSET_RANGE = ScreenTool.getScreenHeight(getContext()) / 2;
        OFFSET_THRESHOLD = OFFSET_RANGE / 4;
        L.v(TAG, "setDragListener: range = " + OFFSET_RANGE + ", threshold = " + OFFSET_THRESHOLD);
        getAttacher().setDragDownOnTouchListener(this);
    }

    /**
     * 将 ACTION_DOWN 事件交给自己处理.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 只有在原始大小时才进行拖拽
            if (getScale() == 1) {
                // At any other scale initY keeps its previous value.
                onTouchEvent(event);
            }
        }
        // Returning false reports the event as not consumed.
        return false;
    }

    boolean isDragged;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initY = (int) event.getRawY();
                L.v(TAG, String.format(Locale.getDefault(), "DOWN: initY = %d", initY));
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动时跟随移动，并按下拉距离缩放
                // dx and dy come from the previous event's raw coordinates, so each move adds only
                // the finger's latest step to the translation.
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                int offsetY = (int) (event.getRawY() - initY);
                // Example with range 960: an offset of 480 gives 0.5, so the scale is 0.5. An
                // upward (negative) offset, or one of 960 or more, gives ratio 0 and so full scale
                // 1.
                float ratio = (float) offsetY / OFFSET_RANGE;
                if (ratio < 0 || ratio >= 1) ratio = 0;
                ratio = 1 - ratio;
                setScaleX(ratio);
                setScaleY(ratio);
                // Recomputed on every move, so the last move before release decides; an offset
                // equal to the threshold counts as dragged.
                isDragged = offsetY >= OFFSET_THRESHOLD;
                dragListener.onDragging(ratio);
                L.v(TAG, String.format(Locale.getDefault(), "MOVE: rawY = %d, offsetY = %d, ratio = %f",
                        (int) event.getRawY(), offsetY, ratio));

                setTranslationX(getTranslationX() + dx);
                setTranslationY(getTranslationY() + dy);
                break;
            case MotionEvent.ACTION_UP: // 手指放开后，未拖拽到阈值则位置回滚
                L.v(TAG, "UP");
                if (isDragged) {
                    L.e(TAG, "isDragged !");
                    // The view keeps its shrunken scale and translation here; only the listener is
                    // told.
                    dragListener.onDragged();
                } else {
                    dragListener.onDragging(1f);
                    setScaleX(1f);
                    setScaleY(1f);
                    setTranslationX(0f);
                    setTranslationY(0f);
                }
                break;
        }
        // 记录上次的坐标值
        lastX = rawX;
        // Updated after every action, including DOWN, so the first MOVE measures from the
        // touch-down point.
        lastY = rawY;
        // Consumes every event it receives.
        return true;
    }
}
