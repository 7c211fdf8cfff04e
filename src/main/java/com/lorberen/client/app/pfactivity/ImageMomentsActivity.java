package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 图片的动态：谁喜欢了、谁采用到了哪个方案，新的在前。
 * 先显示详情页带来的列表，再用 pfGetImageMoments 取完整的列表。
 * 与详情页一样，countLike &gt; 0 的是"喜欢"，其它是"采用"。
 */
public class ImageMomentsActivity extends NetActivity {
    private static final String EXTRA_MOMENTS = "moments";
    private static final String EXTRA_PID = "pid";
    /**
     * 一次取的动态条数
     */
    private static final int MOMENTS_COUNT = 100;

    private TitleBarView titlebar;
    private RecyclerView recyclerView;

    private final List<PfApiData.ImageLike> moments = new ArrayList<>();
    private CommonAdapter<PfApiData.ImageLike> adapter;
    private long pid;

    /**
     * @param likesAndCollections 喜欢和采用，新的在前
     */
    public static Intent newIntent(Context context, ArrayList<PfApiData.ImageLike> likesAndCollections, long pid) {
        Intent intent = new Intent(context, ImageMomentsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MOMENTS, likesAndCollections);
        intent.putExtra(EXTRA_PID, pid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_moments);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        pid = getIntent().getLongExtra(EXTRA_PID, 0);
        ArrayList<PfApiData.ImageLike> passed = getIntent().getParcelableArrayListExtra(EXTRA_MOMENTS);
        if (passed != null) {
            moments.addAll(passed);
        }

        initList();
        showTitle();
        loadMoments();
    }

    private void showTitle() {
        titlebar.setTitle(String.format("喜欢和采用（%d）", moments.size()));
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        adapter = new CommonAdapter<PfApiData.ImageLike>(this, R.layout.row_image_moment, moments) {
            @Override
            protected void convert(ViewHolder holder, final PfApiData.ImageLike item, int position) {
                final SimpleDraweeView draweeAvatar = holder.getView(R.id.draweeAvatar);
                FrescoUtil.setAvatarImage(draweeAvatar, item.uid);
                holder.setText(R.id.tv_name, item.name);
                holder.setText(R.id.tv_time, StringUtil.tsToHuman(item.time));

                boolean isLike = item.countLike > 0;
                holder.setText(R.id.tv_action, isLike ? "喜欢了这张图片" : "采用到 " + item.boardName);
                holder.setVisible(R.id.draweeBoard, !isLike);
                if (!isLike) {
                    FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(R.id.draweeBoard), item.url);
                }

                draweeAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiCommon.viewUser(getAty(), item.uid, v);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 采用的行打开方案，喜欢的行打开用户
                        if (item.countLike > 0 || item.bid <= 0) {
                            UiCommon.viewUser(getAty(), item.uid, draweeAvatar);
                        } else {
                            startActivity(BoardDetailActivity.newIntent(getAty(), item.bid));
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void loadMoments() {
        http.go(Api.get().pfGetImageMoments(pid, MOMENTS_COUNT), new HttpSuccessCallback<PfApiData.Moments>() {
            @Override
            public void onSuccess(Call<PfApiData.Moments> call, Response<PfApiData.Moments> response) {
                List<PfApiData.ImageLike> likes = parse(response.body().likes);
                List<PfApiData.ImageLike> collections = parse(response.body().collections);
                // 喜欢的记录以 countLike > 0 区分
                for (PfApiData.ImageLike like : likes) {
                    if (like.countLike <= 0) {
                        like.countLike = 1;
                    }
                }
                for (PfApiData.ImageLike collection : collections) {
                    collection.countLike = 0;
                }

                moments.clear();
                moments.addAll(collections);
                moments.addAll(likes);
                Collections.sort(moments, new Comparator<PfApiData.ImageLike>() {
                    @Override
                    public int compare(PfApiData.ImageLike o1, PfApiData.ImageLike o2) {
                        return o2.time > o1.time ? 1 : (o2.time < o1.time ? -1 : 0);
                    }
                });
                adapter.notifyDataSetChanged();
                showTitle();
            }
        });
    }

    private static List<PfApiData.ImageLike> parse(String json) {
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, PfApiData.ImageLike.class);
    }
}
