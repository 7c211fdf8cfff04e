package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 举报：选一个理由后提交（问题、回答、评论等，由 ViolateType 区分）
 */
public class ViolateReportActivity extends NetActivity {
    private static final String EXTRA_TYPE = "violate_type";
    private static final String EXTRA_ID = "violate_id";

    private static final String[] REASONS = new String[]{
            "垃圾广告", "色情低俗", "政治敏感", "人身攻击", "抄袭侵权", "虚假信息", "其他"
    };

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;

    private ViolateType type;
    private long id;
    /**
     * 选中的理由，-1 表示还没选
     */
    private int selected = -1;
    private CommonAdapter<String> adapter;

    public static Intent newIntent(Context context, ViolateType type, long id) {
        Intent intent = new Intent(context, ViolateReportActivity.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violate_report);
        ButterKnife.bind(this);

        type = ViolateType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];
        id = getIntent().getLongExtra(EXTRA_ID, 0);

        initList();

        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        adapter = new CommonAdapter<String>(this, R.layout.row_text1_check, Arrays.asList(REASONS)) {
            @Override
            protected void convert(ViewHolder holder, String reason, final int position) {
                holder.setText(R.id.textView, reason);
                holder.setVisible(R.id.ivSelected, position == selected);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = position;
                        btnSubmit.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void submit() {
        if (selected < 0) {
            Tst.warn(this, "请选择举报理由");
            return;
        }
        PostBody.ReportViolate body = new PostBody.ReportViolate(type.toString(), REASONS[selected], id);
        http.goWait(Api.get().reportViolate(body), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Tst.done(getAty(), "举报成功，我们会尽快处理");
                finish();
            }
        });
    }
}
