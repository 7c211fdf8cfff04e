/*
 * Static helpers that point a SimpleDraweeView at a network URL, a local file, a resource or a GIF
 * through Fresco, and that read Fresco's disk and bitmap caches for a given URL or request. Most
 * setters build a controller with setOldController, which lets Fresco reuse the view's existing
 * controller, for example when a list row is recycled. Overlays are drawn by two private
 * Drawables: one centres an icon, the other paints a badge. The cache helpers rebuild the
 * pipeline's encoded cache key from a URL string. A lookup only matches if that string equals the
 * one the image was fetched with.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorberen.client.R;
import com.lorberen.client.app.common.UiCommon;

import java.io.File;

/**
 * SimpleDraweeView 的图片加载
 */
public class FrescoUtil {

    /**
     * Throwing here means the class cannot be instantiated even through reflection.
     */
    private FrescoUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // ------------------------------------------------------------------ 网络图片

    /**
     * 有平均色时（url 中的 -t-xxxxxx）以该颜色作为占位
     */
    public static void setImageUrl(SimpleDraweeView v, String url) {
        // A non-empty tone gets a "#" prefix and goes through Color.parseColor, so the helper must
        // return a hex colour such as "ffaa00"; Color.parseColor throws IllegalArgumentException
        // on anything else.
        String tone = UrlUtil.getAverageColorHex(url);
        if (!StringUtil.isEmpty(tone)) {
            v.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#" + tone)));
        } else {
            // The placeholder is reset on every call, so a reused view does not keep the previous
            // URL's tone colour.
            v.getHierarchy().setPlaceholderImage(R.color.timeline_bg);
        }
        v.setImageURI(Uri.parse(url));
    }

    /**
     * 不设置平均色占位
     */
    public static void setImageUrlWithoutTone(SimpleDraweeView v, String url) {
        v.setImageURI(Uri.parse(url));
    }

    /**
     * 缩略图（宽 200）
     */
    public static void setImageUrlThumbnail(SimpleDraweeView v, String url) {
        // This goes through setImageUrl, so the thumbnail URL also gets the tone placeholder; the
        // sized overload below does not touch the placeholder.
        setImageUrl(v, QiniuResizer.getUrlThumbnail(url));
    }

    /**
     * 缩略图，并按 width x height 解码（任一为 0 时不限制）
     */
    public static void setImageUrlThumbnail(SimpleDraweeView v, String url, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(QiniuResizer.getUrlThumbnail(url)));
        // Resizing needs both sides: 300x0 skips ResizeOptions and decodes at full size, while
        // 300x200 decodes at roughly that size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        v.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(v.getController())
                .build());
    }

    /**
     * 适配屏幕宽度（800）
     */
    public static void setImageUrlFitScreen(SimpleDraweeView v, String url) {
        setImageUrl(v, QiniuResizer.getUrlFitScreen(url));
    }

    /**
     * 适配屏幕宽度（800）
     *
     * @param lowResWidth 先显示该宽度的图片（如列表中已加载的缩略图），0 表示没有
     * @param listener    可为 null
     */
    public static void setImageUrlFitScreen(SimpleDraweeView v, String url, int lowResWidth, ControllerListener<ImageInfo> listener) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(QiniuResizer.getUrlFitScreen(url)))
                .setOldController(v.getController());
        // The smaller-width URL is shown first, from cache or network, until the full-screen image
        // replaces it; 0 or a negative value means there is no low-res step.
        if (lowResWidth > 0) {
            builder.setLowResImageRequest(ImageRequest.fromUri(QiniuResizer.getUrlAtWidth(url, lowResWidth)));
        }
        if (listener != null) {
            builder.setControllerListener(listener);
        }
        v.setController(builder.build());
    }

    /**
     * 图片加载完成后，按图片的宽高比设置 view 的宽高比
     */
    public static void setImageUrlAutoAspectRatio(final SimpleDraweeView v, String url) {
        v.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(v.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // The height check avoids dividing by zero. For example, an 800x600 image
                        // sets the aspect ratio to 1.333.
                        if (info != null && info.getHeight() > 0) {
                            v.setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .build());
    }

    public static void setAvatarImage(SimpleDraweeView v, long uid) {
        v.setImageURI(Uri.parse(ApiTools.getImgUrlAvatar(uid)));
    }

    /**
     * 头像，点击进入用户主页
     */
    public static void setAvatarImageClickable(final Context context, SimpleDraweeView v, final long uid) {
        setAvatarImage(v, uid);
        // This replaces any click listener already on the view. The context and uid are captured
        // for the click.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiCommon.viewUser(context, uid, view);
            }
        });
    }

    public static void setTopicImage(SimpleDraweeView v, long topicId) {
        v.setImageURI(Uri.parse(ApiTools.getImgUrlTopic(topicId)));
    }

    // ------------------------------------------------------------------ 本地图片

    /**
     * 本地文件的 file:// uri
     */
    public static Uri newUriLocal(String path) {
        // The scheme is UriUtil.LOCAL_FILE_SCHEME and the path is passed through unchanged, so
        // callers should give an absolute file path.
        return new Uri.Builder().scheme(UriUtil.LOCAL_FILE_SCHEME).path(path).build();
    }

    /**
     * 本地图片，按 width x height 解码
     */
    public static void setImagePath(SimpleDraweeView v, String localPath, int width, int height) {
        // Unlike the thumbnail overload, ResizeOptions is set whatever the width and height are,
        // so callers must pass real dimensions.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(newUriLocal(localPath))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        v.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(v.getController())
                .build());
    }

    public static void setImageLocalResource(SimpleDraweeView v, int resId) {
        v.setImageURI(UriUtil.getUriForResourceId(resId));
    }

    /**
     * res 中的 gif，自动播放
     */
    public static void setLocalGif(SimpleDraweeView v, int resId) {
        // Without setAutoPlayAnimations, an animated GIF would show only its first frame until
        // started by hand.
        v.setController(Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(resId))
                .setAutoPlayAnimations(true)
                .setOldController(v.getController())
                .build());
    }

    public static SimpleDraweeView newCircleImageView(Context context) {
        SimpleDraweeView v = new SimpleDraweeView(context);
        // RoundingParams.asCircle clips whatever image is later set into a circle.
        v.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        return v;
    }

    // ------------------------------------------------------------------ overlay

    /**
     * 在图片中央叠加一个 overlaySizePx 见方的图标（如视频播放按钮），overlayRes 为 0 时去掉
     */
    public static void setOverlay(Context context, SimpleDraweeView v, int overlayRes, int overlaySizePx) {
        // Passing 0 clears the overlay, so a recycled view can drop an icon it showed earlier.
        if (overlayRes == 0) {
            v.getHierarchy().setOverlayImage(null);
            return;
        }
        Drawable icon = ContextCompat.getDrawable(context, overlayRes);
        // Wrapping the icon in CenterDrawable keeps it at overlaySizePx square in the middle,
        // instead of letting the hierarchy stretch it to the view's bounds.
        v.getHierarchy().setOverlayImage(new CenterDrawable(icon, overlaySizePx));
    }

    /**
     * VIP 用户的头像右下角加 VIP 标志，其他用户去掉
     */
    public static void addVipOverlay(SimpleDraweeView v, long uid) {
        // The overlay is replaced on every call: the badge is set for a VIP and cleared with null
        // otherwise, so a reused avatar view loses a stale badge.
        v.getHierarchy().setOverlayImage(VipUtil.getInstance().isVip(uid) ? new VipBadgeDrawable() : null);
    }

    // ------------------------------------------------------------------ cache

    private static CacheKey getDiskCacheKey(String url) {
        // The request is built from the bare URL with a null caller context, producing the
        // encoded-image key the main disk cache is indexed by.
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
    }

    /**
     * 是否已在磁盘缓存中
     */
    public static boolean isImageCached(String url) {
        // Only the main file cache is consulted, not the memory caches.
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(getDiskCacheKey(url));
    }

    /**
     * 磁盘缓存中的文件，没有时为 null
     */
    public static File getImageCachedFile(String url) {
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(getDiskCacheKey(url));
        // A resource that is missing, or not backed by a file, yields null.
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    /**
     * 内存缓存中的图片（复制一份），没有时为 null
     */
    public static Bitmap getBitmapFromCache(Context context, ImageRequest request) {
        // fetchImageFromBitmapCache looks only in the decoded-bitmap memory cache and does not
        // start a disk or network load, so the result is ready at once or absent.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchImageFromBitmapCache(request, context);
        try {
            // The reference returned by getResult is the caller's to close, which the inner
            // finally does.
            CloseableReference<CloseableImage> ref = dataSource.getResult();
            if (ref == null) {
                return null;
            }
            try {
                CloseableImage image = ref.get();
                if (image instanceof CloseableBitmap) {
                    Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                    // The copy, made immutable by the false argument, stays usable after the
                    // cache's reference is closed below, because the underlying bitmap remains
                    // owned by Fresco.
                    return bitmap.copy(bitmap.getConfig(), false);
                }
                return null;
            } finally {
                // The reference is released before the data source closes, in the reverse order of
                // acquisition.
                CloseableReference.closeSafely(ref);
            }
        } finally {
            dataSource.close();
        }
    }

    // ------------------------------------------------------------------ drawables

    /**
     * 在 bounds 中央按 size 见方绘制内部 drawable
     */
    private static class CenterDrawable extends Drawable {
        private final Drawable inner;
        /**
         * Edge length in pixels of the square the inner drawable is drawn into.
         */
        private final int size;

        CenterDrawable(Drawable inner, int size) {
            this.inner = inner;
            this.size = size;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Worked example: bounds (0,0,300,200) with size 60 give centre (150,100), so left 120
            // and top 70, and the inner bounds become (120,70,180,130).
            int left = bounds.centerX() - size / 2;
            int top = bounds.centerY() - size / 2;
            inner.setBounds(left, top, left + size, top + size);
        }

        @Override
        public void draw(Canvas canvas) {
            // Only the inner drawable is painted; the rest of the bounds stays transparent.
            inner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            inner.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            inner.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT is reported whatever the inner drawable's opacity, since the area around
            // the icon is always empty.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * 右下角的橙色圆形 "V" 标志，直径为 bounds 短边的 1/3
     */
    private static class VipBadgeDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        VipBadgeDrawable() {
            // The colour is an opaque ARGB orange used for the badge circle; the "V" is painted
            // white on top.
            circlePaint.setColor(0xFFFF9800);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // A radius of one sixth of the shorter side gives a diameter of one third. For bounds
            // 90x120 the radius is 15, and the circle touches the right and bottom edges at
            // (right-15, bottom-15).
            float radius = Math.min(bounds.width(), bounds.height()) / 6f;
            float cx = bounds.right - radius;
            float cy = bounds.bottom - radius;
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // The text size follows the radius on every draw, so the letter scales with the view;
            // a radius of 15 gives 19.5px.
            textPaint.setTextSize(radius * 1.3f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their average from cy moves
            // the baseline until the glyph's vertical middle sits on the circle's centre.
            canvas.drawText("V", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Both paints get the alpha, so the circle and the letter fade together.
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter also goes to both paints, keeping the badge and its letter tinted alike.
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
