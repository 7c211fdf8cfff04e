/*
 * Shows the user's red envelope history in two swipeable tabs, one for received envelopes and one
 * for sent ones. The activity binds its views and gives the sliding tab strip a pager adapter. The
 * adapter builds one history fragment per tab and stores the tab index in that fragment's
 * arguments. Each fragment loads the whole history from the service and uses its index to pick the
 * received or the published list. After every update it rebuilds a header showing the user's
 * avatar, the envelope count and the total amount.
 */
package com.lorberen.client.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MyRedEnvelopeActivity extends NetActivity {

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.sliding_tab)
    SlidingTabLayout tab;
    @BindView(R.id.view_page)
    ViewPager pager;

    FragmentPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_tab_red);
        // Binding has to come after setContentView because the ids are looked up in the inflated
        // layout; titleBar stays null until then.
        ButterKnife.bind(this);
        titleBar.setTitle("我的红包");

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPagerAdapter = new MyPagerAdapter(fragmentManager);
        pager.setAdapter(mPagerAdapter);

        // The custom tab layout, indicator color and even spacing are set before setViewPager,
        // because the strip builds its tab views from the pager's titles during that call.
        tab.setCustomTabView(R.layout.widget_tab_title_red, R.id.tv_tab);
        tab.setSelectedIndicatorColors(
                getResources().getColor(R.color.red_envelope_normal));
        tab.setDistributeEvenly(true);
        tab.setViewPager(pager);

    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array length sets getCount, so it decides how many tabs exist. Index 0 is received
         * and index 1 is sent, which matches pageIndex in the fragment.
         */
        private static String[] PAGES_TITLE = new String[]{"收到的红包", "发出的红包"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGES_TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Both tabs use the same fragment class and differ only in the position passed to it.
            // Any other position returns null, and getCount keeps the pager from asking for one.
            switch (position) {
                case 0:
                case 1:
                    return RedEnvelopeHistoryFragment.newInstance(position);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGES_TITLE[position];
        }
    }

    public static class RedEnvelopeHistoryFragment
            extends PtrListFragment<ApiData.RedEnvelopHistory.Item> {

        public static final String EXTRA_POSITION = "position";

        /**
         * Drawable shown to the right of the title on rows whose type is "random".
         */
        private Drawable icBanking;
        /**
         * Inflated once in onActivityCreated; initHeaderView later looks up its child views.
         */
        private View headerView;

        private SimpleDraweeView ivAvatar;
        private TextView tvSummary;
        private TextView tvAmount;

        /** 获取注入参数的实例 */
        public static RedEnvelopeHistoryFragment newInstance(int index) {
            // The index goes into the arguments bundle rather than a field, so the fragment can
            // read it back after the framework recreates it.
            RedEnvelopeHistoryFragment instance = new RedEnvelopeHistoryFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_POSITION, index);
            instance.setArguments(args);
            return instance;
        }

        /**
         * Selects the list taken from the response: 0 means received, any other value means
         * published.
         */
        private int pageIndex;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            icBanking = getResources().getDrawable(R.drawable.icon_red_envelop_fight);

            pageIndex = getArguments().getInt(EXTRA_POSITION, 0);

            // The list starts empty; rows arrive through onLoadData.
            init(getBuilder(R.layout.row_balance_item, new ArrayList<>()).build());

            // The header is inflated against recyclerView with attachToRoot false, so it gets list
            // layout params but is attached only through addHeaderView.
            headerView = getActivity().getLayoutInflater()
                    .inflate(R.layout.header_red_envelop, recyclerView, false);
            recyclerView.addHeaderView(headerView);

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
        }

        @Override
        public void onLoadData(WeplantService api, boolean clear) {

            // Both tabs call the same endpoint. The clear flag is passed through unchanged, and
            // onAfterUpdate refreshes the header once the items are updated.
            httpGo(api.getMyRedEnvelops(), clear,
                    new HttpLoadListCallback<ApiData.RedEnvelopHistory, ApiData.RedEnvelopHistory.Item>() {
                        @Override
                        public void onAfterUpdate(retrofit2.Response<ApiData.RedEnvelopHistory> response) {
                            initHeaderView();
                        }
                    });
        }

        @Override
        protected List<ApiData.RedEnvelopHistory.Item> onProvideItemsInResponse(retrofit2.Response response) {
            // With pageIndex 0 the received list is used; with 1 (or anything else) the published
            // list is used.
            return pageIndex == 0
                    ? ((ApiData.RedEnvelopHistory) response.body()).received
                    : ((ApiData.RedEnvelopHistory) response.body()).published;
        }

        /**
         * Rows are recycled, so the title drawable is reset before the item is drawn; otherwise a
         * row that once showed a random envelope would keep its icon.
         */
        @Override
        public void onRowConvert(ViewHolder holder, final ApiData.RedEnvelopHistory.Item item, int position) {
            ((TextView) holder.getView(R.id.tv1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // A named item shows its own name. An unnamed item falls back to a label chosen by its
            // type.
            if (!StringUtil.isEmpty(item.name)) {
                if (item.type.equals("random")) {
                    TextView tv1 = holder.getView(R.id.tv1);
                    tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, icBanking, null);
                }

                // Visibility is set on both paths so a recycled row never keeps a stale best-luck
                // badge.
                if (item.bestLuck) {
                    holder.setVisible(R.id.iv_best_luck, true);
                } else {
                    holder.setVisible(R.id.iv_best_luck, false);
                }

                holder.setText(R.id.tv1, item.name);
            } else {
                // Unnamed items never show the best-luck badge.
                holder.setVisible(R.id.iv_best_luck, false);
                if (item.type.equals("random")) {
                    holder.setText(R.id.tv1, "拼手气红包");
                } else {
                    holder.setText(R.id.tv1,"普通红包");
                }
            }

            holder.setText(R.id.tv2, StringUtil.tsToHuman(item.time));

            holder.setText(R.id.tv_num, item.amount + "元");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen is opened with the item's lmid and 0L as its second
                    // argument.
                    startActivity(RedEnvelopDetailActivity
                            .newIntent(getActivity(), item.lmid, 0L));
                }
            });
        }

        /**
         * Looks up the header views again on each call and sums the amounts of the items now in
         * the list. For example, items of 1.5 and 2.0 give 3.5, which is passed to niceFormat.
         * With pageIndex 1 and three items, the summary reads 共发出3个红包, with the count colored;
         * directionLabels needs pageIndex to be 0 or 1.
         */
        private void initHeaderView() {
            ivAvatar = (SimpleDraweeView) ButterKnife.findById(headerView, R.id.iv_head_img);
            tvSummary = (TextView) ButterKnife.findById(headerView, R.id.tv_summary);
            tvAmount = (TextView) ButterKnife.findById(headerView, R.id.tv_amount);

            FrescoUtil.setAvatarImage(ivAvatar, ApiTools.getInstance().getMe().uid);
            float giftAmount = 0;
            for (ApiData.RedEnvelopHistory.Item item : getItems()) {
                giftAmount += item.amount;
            }
            String[] directionLabels = {"收到", "发出"};
            String directionLabel = directionLabels[pageIndex];
            SpannableStringBuilder spannableStr = new SpannableStringBuilder();
            spannableStr.append("共").append(directionLabel);
            spannableStr.append(SpannedStringUtil.newColoredId(getActivity(),
                    R.color.cube_holo_orange_dark, String.valueOf(getItems().size())));
            spannableStr.append("个红包");
            tvSummary.setText(spannableStr);
            tvAmount.setText(StringUtil.niceFormat(giftAmount));

        }
    }

}
