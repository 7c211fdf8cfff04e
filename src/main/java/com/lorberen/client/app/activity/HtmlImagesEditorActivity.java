/*
 * Shows a list of image URLs in a three-column grid where each tap toggles an item's deleted flag,
 * dims the image and shows a marker. The grid and the returned result share the same
 * ElementEditorItem objects, so taps change what the right title-bar button sends back with no
 * copy step. Items are never added, removed or reordered, which keeps each result index tied to
 * the input index.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.ElementEditorItem;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 编辑转发文章的图片：点图片标记删除，再点恢复。
 * "完成"后以 RESULT_OK 返回 EXTRA_OUT_TEXT_LIST，与传入的图片一一对应（text 为图片地址，isDeleted 为是否删除）。
 */
public class HtmlImagesEditorActivity extends BaseActivity {
    /**
     * The key is private, so callers must build the intent with newIntent.
     */
    private static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_OUT_TEXT_LIST = "text_list";

    private static final int SPAN_COUNT = 3;

    private TitleBarView titlebar;
    private RecyclerView recyclerView;

    /**
     * This list backs the adapter and is also the list returned as the result.
     */
    private final ArrayList<ElementEditorItem> items = new ArrayList<>();

    public static Intent newIntent(Context context, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, HtmlImagesEditorActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, imageUrls);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_images_editor);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // A missing extra gives an empty grid, and the result is then an empty list.
        if (urls != null) {
            for (String url : urls) {
                items.add(new ElementEditorItem(url));
            }
        }

        titlebar.setTitle("编辑图片");
        titlebar.setRightText("完成");
        // Only the right button gets a listener. Leaving any other way never calls setResult, so
        // the caller does not get RESULT_OK or the item list.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_OUT_TEXT_LIST, items));
                finish();
            }
        });

        initGrid();
    }

    private void initGrid() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new CommonAdapter<ElementEditorItem>(this, R.layout.row_html_image_edit, items) {
            @Override
            protected void convert(ViewHolder holder, final ElementEditorItem item, final int position) {
                // For this screen item.text holds the image URL, not prose.
                FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(R.id.drawee_image), item.text);
                showDeleted(holder, item.isDeleted);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isChanged stays true even after a second tap restores the image. It
                        // records that the item was touched, not that its final state differs from
                        // the input.
                        item.isDeleted = !item.isDeleted;
                        item.isChanged = true;
                        // Rebinding runs convert again, and showDeleted reapplies the marker and
                        // alpha. The position captured at bind time stays valid because rows never
                        // move.
                        notifyItemChanged(position);
                    }
                });
            }

            private void showDeleted(ViewHolder holder, boolean deleted) {
                holder.setVisible(R.id.iv_deleted, deleted);
                // Deleted images are drawn at 0.3 alpha next to the visible iv_deleted marker.
                // Restored images go back to full opacity.
                holder.getView(R.id.drawee_image).setAlpha(deleted ? 0.3f : 1f);
            }
        });
    }
}
