// Stand-in for the isseiaoki SimpleCropView library (not served by any registry): only the members this app calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted in the view under a square crop frame as large as the image's shorter
 * side; the frame can be dragged across the image. Everything outside the frame is dimmed.
 */
public class CropImageView extends ImageView {
    /**
     * Images are decoded with their longer side at most this many pixels.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    private final Paint mOverlayPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private Uri mSourceUri;
    private int mOutputMaxWidth;
    private int mOutputMaxHeight;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mOverlayPaint.setColor(0xaa000000);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * A larger crop is scaled down to fit in maxWidth x maxHeight.
     */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        mOutputMaxWidth = maxWidth;
        mOutputMaxHeight = maxHeight;
    }

    /**
     * Format meant for saving the cropped image.
     */
    public void setCompressFormat(Bitmap.CompressFormat format) {
        // The format is stored, but nothing in this stub reads it because the stub has no save
        // step. SimpleCropView uses it when it writes a cropped image to a file.
        mCompressFormat = format;
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(this, sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    /**
     * The shown image cut to the frame (and scaled down to the output size); null before an image
     * is loaded.
     */
    public Bitmap getCroppedBitmap() {
        RectF fraction = getFrameFraction();
        return fraction == null ? null : cropBitmap(mBitmap, fraction);
    }

    void loadAsync(final Uri sourceUri, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(sourceUri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSourceUri = sourceUri;
                            showBitmap(bitmap);
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The frame's place on the shown image is applied to the source, which is decoded again only
     * when it is not the image shown.
     */
    void cropAsync(final Uri sourceUri, final CropCallback callback) {
        final RectF fraction = getFrameFraction();
        if (fraction == null) {
            callback.onError(new IllegalStateException("No image loaded"));
            return;
        }
        final Bitmap shown = sourceUri.equals(mSourceUri) ? mBitmap : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the source is the image on show, the stub crops the bitmap already in
                    // memory, which has been reduced to at most MAX_DECODE_SIDE. So the result can
                    // be smaller than the library's, which decodes the frame's region from the
                    // source itself.
                    final Bitmap cropped = cropBitmap(shown != null ? shown : decode(sourceUri), fraction);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(cropped);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void showBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the image in the view, centred, and puts the frame in the middle of it.
     */
    private void layoutImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availW / mBitmap.getWidth(), availH / mBitmap.getHeight());
        float dx = getPaddingLeft() + (availW - mBitmap.getWidth() * scale) / 2;
        float dy = getPaddingTop() + (availH - mBitmap.getHeight() * scale) / 2;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
        mImageRect.set(dx, dy, dx + mBitmap.getWidth() * scale, dy + mBitmap.getHeight() * scale);
        float half = Math.min(mImageRect.width(), mImageRect.height()) / 2;
        mFrameRect.set(mImageRect.centerX() - half, mImageRect.centerY() - half,
                mImageRect.centerX() + half, mImageRect.centerY() + half);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrameRect.top, mOverlayPaint);
        canvas.drawRect(mImageRect.left, mFrameRect.bottom, mImageRect.right, mImageRect.bottom, mOverlayPaint);
        canvas.drawRect(mImageRect.left, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mOverlayPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, mImageRect.right, mFrameRect.bottom, mOverlayPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            // The stub handles only moving, and the frame always keeps its size. SimpleCropView
            // also lets the user resize the frame by dragging its corners and edges.
            case MotionEvent.ACTION_MOVE:
                // The frame stays inside the image.
                float dx = Math.max(mImageRect.left - mFrameRect.left,
                        Math.min(event.getX() - mLastX, mImageRect.right - mFrameRect.right));
                float dy = Math.max(mImageRect.top - mFrameRect.top,
                        Math.min(event.getY() - mLastY, mImageRect.bottom - mFrameRect.bottom));
                mFrameRect.offset(dx, dy);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * The frame as fractions (0..1) of the shown image's width and height.
     */
    private RectF getFrameFraction() {
        if (mBitmap == null || mImageRect.isEmpty()) {
            return null;
        }
        return new RectF((mFrameRect.left - mImageRect.left) / mImageRect.width(),
                (mFrameRect.top - mImageRect.top) / mImageRect.height(),
                (mFrameRect.right - mImageRect.left) / mImageRect.width(),
                (mFrameRect.bottom - mImageRect.top) / mImageRect.height());
    }

    private Bitmap cropBitmap(Bitmap source, RectF fraction) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int left = Math.max(0, Math.round(fraction.left * sw));
        int top = Math.max(0, Math.round(fraction.top * sh));
        int width = Math.max(1, Math.min(sw, Math.round(fraction.right * sw)) - left);
        int height = Math.max(1, Math.min(sh, Math.round(fraction.bottom * sh)) - top);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        if (mOutputMaxWidth > 0 && mOutputMaxHeight > 0 && (width > mOutputMaxWidth || height > mOutputMaxHeight)) {
            float ratio = Math.min((float) mOutputMaxWidth / width, (float) mOutputMaxHeight / height);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * ratio)),
                    Math.max(1, Math.round(height * ratio)), true);
            if (scaled != cropped && cropped != source) {
                cropped.recycle();
            }
            cropped = scaled;
        }
        return cropped;
    }

    /**
     * Decodes the image upright (EXIF orientation of files applied), reduced by powers of two to
     * at most MAX_DECODE_SIDE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + uri);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeStream(uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        // The stub applies EXIF rotation only to file URIs, so images from content URIs are shown
        // as they are stored. SimpleCropView also reads the orientation for content URIs through
        // the content resolver.
        int degrees = "file".equals(uri.getScheme()) ? exifDegrees(uri.getPath()) : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
