package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.WebSaveImageInfo;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 网页采集：列出网页中的图片，点一张上传到方案（PfImageUploadActivity）
 */
public class WebShowImageActivity extends BaseActivity {
    private static final String EXTRA_IMAGES = "images";

    private static final int SPAN_COUNT = 3;

    private TitleBarView titlebar;
    private RecyclerView recyclerView;

    public static Intent newIntent(Context context, ArrayList<WebSaveImageInfo> images) {
        Intent intent = new Intent(context, WebShowImageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show_image);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        ArrayList<WebSaveImageInfo> images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }

        titlebar.setTitle(String.format("选择图片（%d）", images.size()));

        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new CommonAdapter<WebSaveImageInfo>(this, R.layout.grid_web_image, images) {
            @Override
            protected void convert(ViewHolder holder, final WebSaveImageInfo image, int position) {
                FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(R.id.drawee_image), image.url);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(PfImageUploadActivity.newIntent(getAty(), image));
                    }
                });
            }
        });
    }
}
