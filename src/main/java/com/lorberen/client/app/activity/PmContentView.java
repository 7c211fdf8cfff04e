/*
 * Renders one private-message body inside a bubble container. get() fixes the content type from
 * the message, and a new instance is built on every call. onSetData reuses the container's
 * template when its containerViewId is found there, and otherwise inflates type.layoutId. A new
 * Setter chosen by type then fills the view and is stored on the message as viewSetter. While an
 * image is uploading, its progress TextView is also published through the message tag, so progress
 * can be updated without a rebind.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmSendStatus;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.PmContent;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;

/**
 * 私信气泡中的内容：按 PmContent.Type 把对应的模板（type.layoutId）放进气泡容器并填入数据。
 * 文字、图片（按最大宽高缩放，上传中显示进度）、链接卡片，其它类型显示"未知类型"。
 * activity 为 null 时（如 PmShareActivity 中的预览）内容不响应点击。
 */
public class PmContentView {

    /**
     * 把一条消息的内容填到模板 view 中；消息的 viewSetter 记着上次填它的 Setter
     */
    public interface Setter {
        void onSetData(View contentView, PmMessage msg);
    }

    /**
     * The context is used for inflating templates, and activity may be null.
     */
    private final Context context;
    private final PmDialogActivity activity;
    private final PmContent.Type type;
    private final int maxWidth;
    private final int maxHeight;

    private PmContentView(Context context, PmDialogActivity activity, PmContent.Type type, int maxWidth, int maxHeight) {
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * @param activity  聊天页，为 null 时内容不可点击
     * @param maxWidth  图片最大宽度（px）
     * @param maxHeight 图片最大高度（px）
     */
    public static PmContentView get(Context context, PmDialogActivity activity, PmMessage msg, int maxWidth, int maxHeight) {
        // The content type is read once here, so this instance keeps filling the same template
        // type.
        return new PmContentView(context, activity, msg.getContentType(), maxWidth, maxHeight);
    }

    /**
     * 在 container 中显示 msg 的内容。容器里已是同类型的模板时直接复用
     */
    public void onSetData(ViewGroup container, PmMessage msg) {
        // If containerViewId is found inside the container, the template already there is of this
        // type and is reused. Otherwise the old children are removed first, so the container never
        // holds two templates.
        View contentView = container.findViewById(type.containerViewId);
        if (contentView == null) {
            container.removeAllViews();
            contentView = LayoutInflater.from(context).inflate(type.layoutId, container, false);
            container.addView(contentView);
        }

        // A new Setter is created on each call and stored on msg before filling, so msg.viewSetter
        // always refers to the setter from the latest bind.
        Setter setter = newSetter();
        msg.viewSetter = setter;
        setter.onSetData(contentView, msg);
    }

    private Setter newSetter() {
        switch (type) {
            case PLAIN_TEXT:
                return new TextSetter();
            case IMAGE:
                return new ImageSetter();
            case HREF:
            // LUCKY_MONEY shares HRefSetter, so its content is parsed and shown as a link card.
            case LUCKY_MONEY:
                return new HRefSetter();
            default:
                return new UnknownSetter();
        }
    }

    private class TextSetter implements Setter {
        @Override
        public void onSetData(View contentView, PmMessage msg) {
            ((TextView) contentView).setText(msg.content);
        }
    }

    private class ImageSetter implements Setter {
        @Override
        public void onSetData(View contentView, PmMessage msg) {
            final SimpleDraweeView drawee = (SimpleDraweeView) contentView.findViewById(R.id.drawee_image);
            TextView tvProgress = (TextView) contentView.findViewById(R.id.tv_progress);

            // 上传中显示进度；消息的 tag 指向进度文字，列表收到进度时直接改它
            boolean uploading = msg.status == PmSendStatus.WAIT || msg.status == PmSendStatus.UPLOADING;
            // An empty upload object leaves localPath null. This hides the progress text and rules
            // out the local-file branch below.
            String localPath = msg.getUpload().isEmptyObj() ? null : msg.getUpload().path;
            if (localPath != null && uploading) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(msg.getUpload().progress + "%");
                msg.setTag(tvProgress);
            } else {
                tvProgress.setVisibility(View.GONE);
                // The tag is cleared on every other path, so progress updates for this message no
                // longer reach a view it has left.
                msg.setTag(null);
            }

            // A non-empty parsed URL wins over a local path. Once the remote URL is in the
            // content, the remote image is shown even if localPath is still set.
            final String url = new PmContent.Image().fromHtml(msg.content).url;
            if (!StringUtil.isEmpty(url)) {
                // 发出去的、收到的图片：加载完按图片尺寸缩放
                WidgetUtil.resize(drawee, maxWidth, maxWidth);
                FrescoUtil.setImageUrlFitScreen(drawee, url, 0, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        if (info != null) {
                            resizeToFit(drawee, info.getWidth(), info.getHeight());
                        }
                    }
                });
                if (activity != null) {
                    drawee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(PhotoGalleryActivity.newIntent(activity, url));
                        }
                    });
                }
            } else if (localPath != null) {
                // 还没上传完：显示本地文件
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the width and height, without loading pixels, so
                // the bubble is sized before Fresco loads the file. A file that cannot be decoded
                // gives non-positive sizes, which resizeToFit turns into the square fallback.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, options);
                resizeToFit(drawee, options.outWidth, options.outHeight);
                FrescoUtil.setImagePath(drawee, localPath, maxWidth, maxHeight);
                // The listener is removed because a reused template can still carry the gallery
                // click from an earlier message.
                drawee.setOnClickListener(null);
            }
        }

        /**
         * 按比例缩小到最大宽高以内，不放大
         */
        private void resizeToFit(View v, int width, int height) {
            // Non-positive sizes, from an unknown or failed decode, fall back to a maxWidth
            // square.
            if (width <= 0 || height <= 0) {
                WidgetUtil.resize(v, maxWidth, maxWidth);
                return;
            }
            // Example: with maxWidth 400 and maxHeight 600, an 800x300 image gives min(1, min(0.5,
            // 2)) = 0.5, so 400x150. A 200x100 image gives min(1, min(2, 6)) = 1 and stays
            // 200x100.
            float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
            WidgetUtil.resize(v, (int) (width * scale), (int) (height * scale));
        }
    }

    private class HRefSetter implements Setter {
        @Override
        public void onSetData(View contentView, PmMessage msg) {
            final PmContent.HRef href = new PmContent.HRef().fromHtml(msg.content);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
            // An empty link title falls back to the type's displayName.
            tvTitle.setText(StringUtil.isEmpty(href.title) ? type.displayName : href.title);

            SimpleDraweeView thumbnail = (SimpleDraweeView) contentView.findViewById(R.id.drawee_thumbnail);
            // The thumbnail is hidden when there is no thumbnail URL and is loaded only when there
            // is one.
            thumbnail.setVisibility(StringUtil.isEmpty(href.urlThumbnail) ? View.GONE : View.VISIBLE);
            if (!StringUtil.isEmpty(href.urlThumbnail)) {
                FrescoUtil.setImageUrl(thumbnail, href.urlThumbnail);
            }

            if (activity != null && !StringUtil.isEmpty(href.urlHref)) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeplantURLSpan.openUrlInApp(href.urlHref, activity);
                    }
                });
            } else {
                // The listener is cleared because the content view may be a reused template that
                // still holds a click from another message.
                contentView.setOnClickListener(null);
            }
        }
    }

    private class UnknownSetter implements Setter {
        @Override
        public void onSetData(View contentView, PmMessage msg) {
            TextView tvUnknown = (TextView) contentView.findViewById(R.id.tv_unknown);
            // An unknown type shows its displayName followed by an upgrade prompt.
            tvUnknown.setText(type.displayName + " 请升级到新版本查看");
        }
    }
}
