/*
 * Html.TagHandler that, for each img tag it receives, records the image's source in parse order
 * and attaches a ClickableSpan over the last character of the text built so far. A click looks up
 * that source in the recorded list and opens PhotoGalleryActivity with every recorded source,
 * starting at that index.
 */
package com.lorberen.client.app.common;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * 处理 TextView 中嵌入 html 图片的点击事件
 *
 * 点击图片时，以图片 uri 在图片列表中定位，然后打开全屏 Gallery 并进入该图片的浏览视图
 */
public class ImageTagHandler implements Html.TagHandler
{
    public static final String TAG = "ImageClick";

    private Context mContext;
    /**
     * Filled while parsing, so each click sees every image recorded up to that moment.
     */
    private List<String> mImgUrls = new ArrayList<>();

    public ImageTagHandler(Context context) {
        mContext = context;
    }
    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader reader)
    {
        if (tag.toLowerCase().equals("img")) {
            int len = editable.length();

            // 取最后一个字符上的 ImageSpan
            ImageSpan[] spans = editable.getSpans(len - 1, len, ImageSpan.class);

            final ImageSpan span = spans[0];
            final String imgUrl = span.getSource();

            // A null or empty source is not recorded but still gets a span; its click then finds
            // no index and returns without opening anything.
            if (imgUrl != null && imgUrl.length() > 0) {
                mImgUrls.add(imgUrl);
            }

            editable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    L.d(TAG, "onClick url=" + imgUrl);
                    // indexOf returns the first match, so a URL that appears twice always opens
                    // the gallery at its first occurrence.
                    int position = mImgUrls.indexOf(imgUrl);
                    if (position < 0) {
                        return;
                    }
                    // The list is copied to a fresh array on each click, so the gallery receives a
                    // snapshot of the recorded sources.
                    mContext.startActivity(PhotoGalleryActivity.newIntent(
                            mContext,
                            mImgUrls.toArray(new String[mImgUrls.size()]),
                            position));
                }
            }, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
