// Stand-in for the me.relex photodraweeview library (not served by any registry): only the members this app calls.
package me.relex.photodraweeview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * Touch handling of PhotoDraweeView: pinch to zoom (1x to 3x), drag to pan while zoomed, single
 * tap and long press.
 */
public class Attacher implements View.OnTouchListener {
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;

    private final PhotoDraweeView view;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private int imageWidth;
    private int imageHeight;

    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener dragDownOnTouchListener;

    Attacher(PhotoDraweeView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // Keep the result within the zoom bounds.
                        if (scale * factor < MIN_SCALE) {
                            factor = MIN_SCALE / scale;
                        } else if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        }
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkBounds();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                            matrix.postTranslate(-distanceX, -distanceY);
                            checkBounds();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (viewTapListener != null) {
                            viewTapListener.onViewTap(Attacher.this.view, e.getX(), e.getY());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (longClickListener != null) {
                            longClickListener.onLongClick(Attacher.this.view);
                        }
                    }
                });
    }

    public void setDragDownOnTouchListener(View.OnTouchListener listener) {
        dragDownOnTouchListener = listener;
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        view.invalidate();
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    Matrix getDrawMatrix() {
        return matrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dragDownOnTouchListener != null) {
            dragDownOnTouchListener.onTouch(v, event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        boolean zooming = getScale() > MIN_SCALE || scaleDetector.isInProgress()
                || event.getPointerCount() > 1;
        // While zoomed the pager must not take the drag away.
        ViewParent parent = v.getParent();
        if (parent != null && event.getActionMasked() != MotionEvent.ACTION_UP
                && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(zooming);
        }
        // DOWN is always taken so the rest of the gesture arrives here; the drag-down listener
        // gets it above. At scale 1 with one finger the later events go on to onTouchEvent.
        return zooming || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Keeps the zoomed picture covering the view: an edge that is wider than the view may not come
     * inside it, a smaller one stays centred.
     */
    void checkBounds() {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        RectF rect = getDisplayRect(viewWidth, viewHeight);
        matrix.mapRect(rect);

        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        view.invalidate();
    }

    /**
     * Where the unzoomed picture sits: fitted into the centre of the view when its size is known,
     * otherwise the whole view.
     */
    private RectF getDisplayRect(int viewWidth, int viewHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new RectF(0, 0, viewWidth, viewHeight);
        }
        float fit = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        float left = (viewWidth - w) / 2;
        float top = (viewHeight - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }
}
