/*
 * Screen for inviting users to answer one question, identified by a qid extra. onCreate reads the
 * qid and an optional hot-invites list from the intent, which newIntent packs. It then builds a
 * horizontal row of hot candidates and a list of past invites read from InvitedUser.Table. An
 * invite from either place calls the server, and on success onInvited records it in the table,
 * redraws the hot row and sets RESULT_OK. The search button opens InviteSearchActivity for a
 * result, and when that returns both lists are rebuilt from the table.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DbUtil;
import com.lorberen.client.app.widget.InviteExpertView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InviteActivity extends NetActivity implements View.OnClickListener {
    /**
     * Extra keys are shared by newIntent, which writes them, and onCreate, which reads them back.
     */
    private static final String EXTRA_QID = "qid";
    private static final String EXTRA_HOT_INVITES = "hot_invites";
    /**
     * Matched in onActivityResult to refresh the lists after a search screen closes.
     */
    private static final int REQUEST_CODE_INVITE_SEARCH = 1;

    @BindView(R.id.rvf_history_invite)
    RecyclerViewFinal rvfHistoryInvite;
    @BindView(R.id.container_hot_invites)
    ViewGroup containerHotInvites;
    @BindView(R.id.scroll_hot_invites)
    HorizontalScrollView scrollHotInvites;
    @BindView(R.id.hot_invites_title)
    TextView hotInvitesTitle;

    /**
     * Replaced on every initInvitesHistory call; onInvited looks up the invited user in its
     * current data.
     */
    private CommonAdapter commonAdapter;
    private long mQid;
    private List<InvitedUser> mHotInvites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        mHotInvites = getIntent().getParcelableArrayListExtra(EXTRA_HOT_INVITES);
        // The default is 0 when the caller gave no qid, and every invite and table lookup then
        // uses 0.
        mQid = getIntent().getLongExtra(EXTRA_QID, 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.btn_dle_history).setOnClickListener(this);
        rvfHistoryInvite.addItemDecoration(UiCommon.newRvDivideLine(this));
        initHotInvites();
        initInvitesHistory();
    }

    private void initHotInvites() {
        // With no hot candidates, both the scroller and its title are hidden so no empty header
        // shows.
        if (CollectionUtil.isEmpty(mHotInvites)) {
            scrollHotInvites.setVisibility(View.GONE);
            hotInvitesTitle.setVisibility(View.GONE);
            return;
        }
        scrollHotInvites.setVisibility(View.VISIBLE);
        hotInvitesTitle.setVisibility(View.VISIBLE);
        // Clearing first lets onInvited and onActivityResult rebuild the row instead of appending
        // duplicates.
        containerHotInvites.removeAllViews();
        for (final InvitedUser item : mHotInvites) {
            InviteExpertView child = new InviteExpertView(this);
            // A 6dp gap converted to pixels; each child gets it as a right margin only.
            int rightMargin = DensityUtils.dp2px(this, 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, rightMargin, 0);
            child.setLayoutParams(lp);
            // Copied into a final local so both anonymous listeners can capture it.
            final long uid = item.uid;
            // The invited flag is read from InvitedUser.Table for this question, so a rebuild
            // after a save shows the new state; the first listener opens the user's profile and
            // the second sends the invite.
            child.setData(this, item.uid, item.name, item.countAnswer, InvitedUser.Table.hasInvited(item.uid, mQid),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiCommon.viewUser(getAty(), uid, v);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inviteAnswerQuestion(uid);
                        }
                    });
            containerHotInvites.addView(child);
        }
    }

    private void inviteAnswerQuestion(final long uid) {
        // Only the success path is handled here, and it goes through onInvited.
        http.goWait(Api.get().inviteAnswer(mQid, uid), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                onInvited(uid);
            }
        });
    }

    private void onInvited(long uid) {
        // Safe to call after initView, because initInvitesHistory has set the adapter before any
        // click can arrive.
        InvitedUser item = findItem(uid, commonAdapter.getDatas());
        if (item != null) InvitedUser.Table.save(item, mQid);
        // The hot row is rebuilt only when the uid is one of its entries, so its button reflects
        // the saved invite.
        item = mHotInvites == null ? null : findItem(uid, mHotInvites);
        if (item != null) {
            InvitedUser.Table.save(item, mQid);
            initHotInvites();
        }
        Tst.showShort(this, "已邀请", ToastType.DONE);
        // Tells the screen that launched this one that the set of invites changed.
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_search:
                Intent intent = InviteSearchActivity.newIntent(this, mQid);
                startActivityForResult(intent, REQUEST_CODE_INVITE_SEARCH);
                break;
            case R.id.btn_dle_history:
                // Empties the stored invite table, then rebuilds the history list, which is now
                // empty.
                DbUtil.cleanTable(InvitedUser.class);
                initInvitesHistory();
                Tst.done(this, "清除成功");
                break;
        }
    }

    private void initInvitesHistory() {
        rvfHistoryInvite.setLayoutManager(new LinearLayoutManager(this));
        rvfHistoryInvite.setHasFixedSize(true);
        List<InvitedUser> historyInvites = new ArrayList<>();
        // A null row list leaves the history empty rather than passing null to the adapter.
        if (InvitedUser.Table.getRows() != null) {
            historyInvites.addAll(InvitedUser.Table.getRows());
        }
        commonAdapter = new CommonAdapter<InvitedUser>(this, R.layout.row_invite_history, historyInvites) {
            @Override
            protected void convert(ViewHolder holder, final InvitedUser item, final int position) {
                FocusCommon.rowConvertAvatar(holder, R.id.iv_headimg, item.uid, getAty());
                holder.setText(R.id.tv_name, item.name);
                FocusCommon.rowConvertInviteButton(InviteActivity.this, holder, R.id.btn_invite,
                        item.uid, mQid, new HttpSuccessCallback<String>() {
                            @Override
                            public void onSuccess(Call<String> call, Response<String> response) {
                                // Records the invite, then redraws just this row so its button
                                // changes state.
                                onInvited(item.uid);
                                commonAdapter.notifyItemChanged(position);
                            }
                        });
            }
        };
        rvfHistoryInvite.setAdapter(commonAdapter);
    }

    /**
     * Linear search that returns the first match, or null when the uid is absent; the list must
     * not be null.
     */
    private InvitedUser findItem(long uid, List<InvitedUser> datas) {
        InvitedUser user = null;
        for (InvitedUser item : datas) {
            if (uid == item.uid) {
                user = item;
                break;
            }
        }
        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on this request code whatever the result code, since the search screen may
        // have saved invites before closing.
        if (requestCode == REQUEST_CODE_INVITE_SEARCH) {
            initInvitesHistory();
            initHotInvites();
            setResult(RESULT_OK);
        }
    }

    public static Intent newIntent(Context ctx, long qid, ArrayList<InvitedUser> hotInvites) {
        Intent intent = new Intent(ctx, InviteActivity.class);
        intent.putExtra(EXTRA_HOT_INVITES, hotInvites);
        intent.putExtra(EXTRA_QID, qid);
        return intent;
    }
}
