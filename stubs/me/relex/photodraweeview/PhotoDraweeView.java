// Stand-in for the me.relex photodraweeview library (not served by any registry): only the members this app calls.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView that zooms with pinch gestures and pans while zoomed. The Attacher handles the
 * touches and holds the matrix drawn in onDraw.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private Attacher attacher;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        attacher = new Attacher(this);
        setOnTouchListener(attacher);
    }

    public Attacher getAttacher() {
        return attacher;
    }

    /**
     * The decoded image size, used to fit the zoom bounds; 0x0 resets to the view bounds. The zoom
     * returns to 1.
     */
    public void update(int imageWidth, int imageHeight) {
        attacher.update(imageWidth, imageHeight);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    /**
     * The attacher reports long presses itself, so the view's own long-click handling stays off.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        attacher.setOnLongClickListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.checkBounds();
    }
}
