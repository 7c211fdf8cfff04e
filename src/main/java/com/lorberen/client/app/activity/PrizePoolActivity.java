/*
 * Shows an invite prize pool screen built from the InviteStatus carried in the launching Intent.
 * onCreate reads that extra, then calculateCount walks its inviter list once to fill the counters,
 * the current user's invitees and rankingListData. initView turns those values into the header
 * texts, and initRankingList shows rankingListData as a ranked list. calculateCount has to run
 * before both, because they read only what it fills in.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.widget.CenterTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class PrizePoolActivity extends BaseActivity {
    /**
     * Invitee threshold used in two places: inviters at or above it add to riseCount, and the
     * current user's shortfall is NUM_RISE - myInvitedCount (with 7 invited, the text asks for 3
     * more).
     */
    public static final int NUM_RISE = 10;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_count_rise)
    TextView tvCountRise;
    @BindView(R.id.tv_my_place)
    TextView tvMyPlace;
    @BindView(R.id.tv_count_invited) CenterTextView tvCountInvited;
    @BindView(R.id.rvf_ranking_list) RecyclerViewFinal rvfRankingList;
    @BindView(R.id.layout_appbar) AppBarLayout appBarLayout;

    /**
     * Key written by newIntent and read back in onCreate with getSerializableExtra.
     */
    public static final String EXTRA_INVITE_STATUS = "INVITE_STATUS";
    private ApiData.InviteStatus inviteStatus;

    /**
     * Handed to the adapter by reference, so it is already full when initRankingList runs after
     * calculateCount.
     */
    ArrayList<ApiData.InviteStatus.Inviter> rankingListData = new ArrayList<>();
    private int riseCount = 0;      // 达到10人之上
    private int myPlace = 0;        // 我的排名
    private int myInvitedCount = 0; // 我已邀请的人

    /**
     * Replaced by the current user's invitee list when calculateCount finds them; stays empty
     * otherwise. It is what the invited-count click opens.
     */
    private ArrayList<Long> myInviteds = new ArrayList<>();

    public static Intent newIntent(Context context, ApiData.InviteStatus inviteStatus) {
        Intent intent = new Intent(context, PrizePoolActivity.class);
        intent.putExtra(EXTRA_INVITE_STATUS, inviteStatus);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_pool);
        ButterKnife.bind(this);

        // The launching Intent must carry this extra, because calculateCount and initView
        // dereference inviteStatus directly.
        inviteStatus = (ApiData.InviteStatus) getIntent().getSerializableExtra(EXTRA_INVITE_STATUS);

        calculateCount();

        initView();

        initRankingList();
    }

    private void initRankingList() {
        rvfRankingList.setLayoutManager(new LinearLayoutManager(this));
        rvfRankingList.setHasFixedSize(true);

        CommonAdapter<ApiData.InviteStatus.Inviter> adapter = new CommonAdapter<ApiData.InviteStatus.Inviter>(
                this, R.layout.layout_item_ranking_list, rankingListData) {
            @Override
            protected void convert(final ViewHolder holder, ApiData.InviteStatus.Inviter item, final int position) {
                // Odd positions get bg_fills and even ones white, so rank 1 is white and rank 2 is
                // filled.
                if (position % 2 != 0) {
                    holder.setBackgroundRes(R.id.item_ranking_list, R.drawable.bg_fills);
                } else {
                    holder.setBackgroundRes(R.id.item_ranking_list, R.color.white);
                }
                // The shown rank is position + 1, so the order of inviteStatus.list is the ranking
                // order.
                holder.setText(R.id.tv_ranking, String.valueOf(position + 1));
                holder.setText(R.id.tv_name, item.name);
                holder.setText(R.id.tv_count_invited, String.valueOf(item.invitees.size()));
            }
        };
        rvfRankingList.setAdapter(adapter);
    }

    private void calculateCount() {
        // One pass fills riseCount, the current user's rank and invitees, and the adapter's list.
        ArrayList<ApiData.InviteStatus.Inviter> list = inviteStatus.list;
        for (ApiData.InviteStatus.Inviter inviter : list) {
            if (inviter.invitees.size() >= NUM_RISE) {
                riseCount++;
            }

            // If several inviters carry the current uid, the last one wins; if none does, myPlace
            // and myInvitedCount stay 0.
            if (inviter.uid == ApiTools.getInstance().getMe().uid) {
                // indexOf returns the first element equal to inviter, and + 1 makes the rank
                // 1-based, so the third entry gives 3.
                myPlace = list.indexOf(inviter) + 1;

                myInviteds = inviter.invitees;
                myInvitedCount = inviter.invitees.size();
            }
            rankingListData.add(inviter);
        }
    }

    private void initView() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SpannableStringBuilder ssbPrize = new SpannableStringBuilder();
        // The amount is drawn at size 44 and the unit after it at size 14, both in one TextView.
        SpannableString amount = SpannedStringUtil.newSized(44, inviteStatus.fund);
        SpannableString unit = SpannedStringUtil.newSized(14, "元");
        ssbPrize.append(amount).append(unit);
        tvAmount.setText(ssbPrize);

        // Qualified users see the qualified count plus a congratulation. Others also see how many
        // more they need: with riseCount 5 and myInvitedCount 3, the text shows 5 and 7.
        if (myInvitedCount >= NUM_RISE) {
            String riseSpan = "已有 %d" +
                    "人获得奖金分配资格\n" +
                    "恭喜你已获得奖金分配资格";
            tvCountRise.setText(String.format(riseSpan, riseCount));
        } else {
            String riseSpan = "已有 %d 人获得奖金分配资格\n" +
                    "你还需要邀请 %d 人，就可拥有分配资格";
            tvCountRise.setText(String.format(riseSpan, riseCount, NUM_RISE - myInvitedCount));
        }

        SpannableStringBuilder ssbPlace = new SpannableStringBuilder("我的排名 ");
        // Rank is shown in the red_big_prize colour, and 0 when the user is not in the list.
        ssbPlace.append(SpannedStringUtil.newColored(getResources().getColor(R.color.red_big_prize), String.valueOf(myPlace)));
        tvMyPlace.setText(ssbPlace);

        SpannableStringBuilder ssbInvited = new SpannableStringBuilder("已邀请用户 ");
        ssbInvited.append(SpannedStringUtil.newColored(getResources().getColor(R.color.red_big_prize), String.valueOf(myInvitedCount))).append("  >");
        tvCountInvited.setText(ssbInvited);

        tvCountInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserIdsActivity.newIntent(PrizePoolActivity.this, myInviteds,
                        "我邀请的用户", false, false));
            }
        });
    }
}
