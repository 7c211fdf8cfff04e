/*
 * Shows one upload tile: a thumbnail with a dark tint, a status text and, for videos, a play
 * overlay, plus a delete icon that asks the presenter to remove the item. The presenter's model
 * supplies the status, percent and paths. The thumbnail is loaded off the main thread once the
 * tile has a measured size and a presenter, and the tile may be reused for another item, which
 * setPresenter signals. Layout attributes can preset the image, status and percent for use without
 * a presenter.
 */
package com.lorberen.client.mvp.mediaupload.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.util.AssertUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.OverlayImageView;
import com.lorberen.client.mvp.mediaupload.MediaStatus;
import com.lorberen.client.mvp.mediaupload.MediaType;
import com.zhy.utils.DensityUtils;

import java.util.Locale;

import me.iwf.photopicker.utils.PhotoResize;

public class MediaUploadItemView extends RelativeLayout implements MediaUploadItemContract.View {

    public static final String TAG = "MediaUploadItemView";

    private OverlayImageView ivMain;
    private ImageView ivDelete;
    private TextView tvStatus;

    private MediaUploadItemContract.Presenter presenter;

    /**
     * Reset by setPresenter and set only when a thumbnail load finishes for the current model.
     */
    private boolean thumbnailHasSet;

    public MediaUploadItemView(Context context) {
        this(context, null);
    }

    public MediaUploadItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaUploadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // 设定view
        View view = layoutInflater.inflate(R.layout.widget_media_upload_view, this);
        ivMain = (OverlayImageView) view.findViewById(R.id.iv_main);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);

        applyAttribute(context, attrs);

        // 删除图标监听
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.remove();
            }
        });
    }

    /**
     * 在异步设置缩略图
     */
    private void setThumbnail() {
        // Size and model are read on the main thread and captured, so the background task never
        // touches the view; the assertion requires a presenter and a non-zero measured size.
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final boolean isVideo = isVideo();

        final MediaUploadItemModel model = getModel();
        AssertUtil.checkTrue(model != null && width > 0 && height > 0);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Videos take a mini thumbnail from the original file. Images use the compressed
                // file when present, decoded at the tile size and then cropped to exactly width by
                // height, with the intermediate bitmap recycled.
                return isVideo ? ThumbnailUtils.createVideoThumbnail(model.info.mediaPath, MediaStore.Video.Thumbnails.MINI_KIND)
                        : ThumbnailUtils.extractThumbnail(PhotoResize.getBitmap(model.getMediaPathPriorityCompressed(), width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }

            @Override
            protected void onPostExecute(Bitmap thumbnail) {
                // The bitmap is stored on the model even when the tile has moved on, so the item
                // still owns its thumbnail.
                model.thumbnail = thumbnail;
                // A recycled tile may show another item by now; only the model keeps this one.
                if (getModel() != model) {
                    return;
                }
                ivMain.setImageBitmap(thumbnail);
                thumbnailHasSet = true;
                update(model.getStatus(), model.getPercent());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 解析属性
     * @param context
     * @param attr
     */
    private void applyAttribute(Context context, AttributeSet attr) {
        // Attributes only apply when the view is inflated from XML; the status attribute is an
        // index into the enum order.
        if (attr == null) {
            return;
        }
        TypedArray defaultAttr = context.getTheme().obtainStyledAttributes(attr,
                R.styleable.MediaUploadItemView,
                0, 0);

        try {
            int resourceId = defaultAttr.getResourceId(R.styleable.MediaUploadItemView_mui_src, 0);
            ivMain.setImageResource(resourceId);
            // An out-of-range status index throws inside the try block, is caught and printed, and
            // the array is still recycled.
            update(MediaStatus.values()[defaultAttr.getInt(R.styleable.MediaUploadItemView_mui_status, 0)], defaultAttr.getInt(R.styleable.MediaUploadItemView_mui_percent, 0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            defaultAttr.recycle();
        }

    }

    // 类型的便捷获取
    private MediaUploadItemModel getModel() {
        // Returns null until a presenter is set, which callers such as isVideo rely on.
        return presenter == null ? null : presenter.getModel();
    }

    private boolean isVideo() {
        return getModel() != null && getModel().type == MediaType.MEDIA_VIDEO;
    }

    /**
     * 状态更改的时候需要调用
     * @param status
     * @param percent
     */
    private void update(MediaStatus status, int percent) {
        String statusDes = "";
        switch (status) {
            case WAIT: statusDes = "排队中"; break;
            // While an image compresses it still reads as queued; only videos, or the layout
            // editor preview, show a compression percent.
            case COMPRESSING: statusDes = (isVideo() || isInEditMode() ? String.format(Locale.getDefault(), "压缩中\n进度 %d%%", percent) : "排队中"); break;
            case UPLOADING: statusDes = String.format(Locale.getDefault(), "上传中\n进度 %d%%", percent); break;
            case ERROR: statusDes = "出错了！"; break;
            // DONE leaves the text empty, so the status is hidden and the tint is cleared.
            case DONE: break;
        }
        tvStatus.setText(statusDes);
        tvStatus.setVisibility(StringUtil.isEmpty(statusDes) ? INVISIBLE : VISIBLE);

        // 必须要有文字，才能染色
        ivMain.setTintColor(StringUtil.isEmpty(statusDes) ? 0 : getResources().getColor(R.color.mask_darken));
        // The play overlay and its 20dp margin are shown only for video items.
        ivMain.setOverlayResId(isVideo() ? R.drawable.video_play : 0);
        ivMain.setOverlayMargin(isVideo() ? DensityUtils.dp2px(getContext(), 20) : 0);
    }


    /**
     * MVP -----
     */

    @Override
    public void update() {
        // The thumbnail and status need a measured size, so an unmeasured tile shows the queued
        // state at 0 percent.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // The first update with a size loads the thumbnail, which draws the status again when
            // it finishes. A recycled tile is already measured, so the status is drawn now too,
            // or it would show the previous item's status until then.
            if (!thumbnailHasSet) {
                setThumbnail();
                update(getModel().getStatus(), getModel().getPercent());
            } else {
                MediaUploadItemModel model = getModel();
                AssertUtil.checkNotNull(model);
                update(model.getStatus(), model.getPercent());
            }
        } else {
            update(MediaStatus.WAIT, 0);
        }
    }

    @Override
    public void setPresenter(MediaUploadItemContract.Presenter presenter) {
        this.presenter = presenter;
        // Resetting the flag makes a reused tile load the new item's thumbnail instead of keeping
        // the previous one.
        thumbnailHasSet = false;
    }
    public boolean isPresenterSet() {
        return presenter != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measurement is the other trigger for loading the thumbnail, which covers a presenter set
        // before the tile had a size.
        if (!thumbnailHasSet && isPresenterSet()) {
            setThumbnail();
        }
    }


}
