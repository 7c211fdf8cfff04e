/*
 * Shows the wallet: the balance, an income or payout total, and two tabs of transaction records.
 * On create it requests the summary. If that succeeds, it fills in the balance and the total row,
 * then requests the records. The records are split into income and payout lists, the pager is
 * built, and the payout tab gets a badge when any payout is unread. A failure in either request
 * turns the loading view into a retry that starts again from the summary. Withdraw and recharge
 * open activities for a result, and a successful result restarts this screen so it reloads.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.LocalDataListFragment;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.TransactionRecord;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TabBadge;
import com.lorberen.client.app.widget.MaskItemDecoration;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyWalletActivity extends NetActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to these two.
     */
    public static final int REQUEST_RECHARGE = 0x1;
    public static final int REQUEST_WITHDRAW = 0x2;

    /**
     * Lowest balance that allows a withdrawal. It is used both in the check and in the message
     * shown when the check fails.
     */
    public static final int WITHDRAW_MIN = 10;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sliding_tab)
    SlidingTabLayout tab;
    @BindView(R.id.view_page)
    ViewPager pager;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.srv_sum)
    SettingRowView srvSum;

    /**
     * An empty summary is present from the start, so the withdraw check and displaySummary have an
     * object before the first load; the response body replaces it on success.
     */
    private ApiData.WalletSummary mWallet = new ApiData.WalletSummary();

    /**
     * Ordinals serve as indexes into recordsList and as tab positions: INCOME is 0 and PAYOUT is
     * 1, so the order of the constants matters.
     */
    private enum RecordType {
        INCOME("收入"), PAYOUT("支出");

        public final String title;

        RecordType(String title) {
            this.title = title;
        }
    }

    private List<ArrayList<TransactionRecord>> recordsList = new ArrayList<>();

    {
        // The instance initializer adds one list per RecordType in ordinal order, so get(ordinal)
        // works before any data arrives.
        recordsList.add(new ArrayList<TransactionRecord>());
        recordsList.add(new ArrayList<TransactionRecord>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        initToolbar();
        // The loading view covers the app bar, and tapping retry reruns the whole chain from the
        // summary.
        mLoadingView.attach(findViewById(R.id.layout_appbar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataSummary();
            }
        });

        loadDataSummary();
    }

    private void loadDataSummary() {
        // On success the records are requested only after mWallet is set, so both requests run one
        // after the other, never in parallel.
        http.go(Api.get().getWalletSummary(), new HttpCallback<ApiData.WalletSummary>(){
            @Override
            public void onSuccess(Call<ApiData.WalletSummary> call,
                                  retrofit2.Response<ApiData.WalletSummary> response) {
                mWallet = response.body();
                tvBalance.setText(StringUtil.niceFormat(mWallet.balance));
                // Fills the total row for whichever tab is showing when the summary arrives.
                displaySummary(pager.getCurrentItem());
                loadDataRecord();
            }
            @Override
            public void onError(int code, String msg) {
                mLoadingView.setStatusAsRetry(msg);
            }
        });
    }

    private ArrayList<TransactionRecord> getRecordsIncome() {
        return recordsList.get(RecordType.INCOME.ordinal());
    }

    private ArrayList<TransactionRecord> getRecordsPayout() {
        return recordsList.get(RecordType.PAYOUT.ordinal());
    }

    /**
     * Sets the badge with value -1 on the payout tab at the first unread payout it finds, then
     * stops; if none is unread, nothing happens.
     */
    private void showBadgeOfNewPayout() {
        for (TransactionRecord payout : getRecordsPayout()) {
            if (!payout.readed) {
                TabBadge.setBadge(tab, RecordType.PAYOUT.ordinal(), -1);
                return;
            }
        }
    }

    private void loadDataRecord() {
        http.go(Api.get().getWalletRecords(), new HttpCallback<List<TransactionRecord>>() {
            @Override
            public void onSuccess(Call<List<TransactionRecord>> call,
                                  Response<List<TransactionRecord>> response) {
                // Records are appended to the existing lists, which are not cleared here.
                for (TransactionRecord r : response.body()) {
                    // A record counts as income only if its receiverUid is non-zero and equals the
                    // current user's uid. For example, with uid 42, receiverUid 42 is income,
                    // while 0 or 7 is payout.
                    if (r.receiverUid != 0 && r.receiverUid == ApiTools.getInstance().getMe().uid) {
                        getRecordsIncome().add(r);
                    } else {
                        getRecordsPayout().add(r);
                    }
                }
                // The pager is built only now, so each fragment gets an already filled list.
                initTab();
                showBadgeOfNewPayout();
                // The stored wallet badge flag is cleared once the records are shown, and the
                // loading overlay is removed.
                MiscSP.setMyWalletShowBadge(false);
                mLoadingView.detach();
            }
            @Override
            public void onError(int code, String msg) {
                mLoadingView.setStatusAsRetry(msg);
            }
        });
    }

    private void initTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        pager.setAdapter(new MyPagerAdapter(fragmentManager));

        tab.setCustomTabView(R.layout.widget_tab_title_red, R.id.tv_tab);
        tab.setSelectedIndicatorColors(
                getResources().getColor(R.color.red_envelope_normal));
        tab.setDistributeEvenly(true);
        tab.setViewPager(pager);

        // Selecting a page switches the total row to that tab. Selecting the payout tab (position
        // 1) sets its badge to 0.
        tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                displaySummary(position);
                if (position == 1) {
                    TabBadge.setBadge(tab, position, 0);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * An inner, non-static class, because getItem reads the activity's recordsList.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return RecordType.values().length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 (INCOME) builds a fragment with isIncome true; the list is handed over
            // through the arguments bundle.
            return ListFragment.newInstance(
                    recordsList.get(position), position == RecordType.INCOME.ordinal());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return RecordType.values()[position].title;
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
    }

    /**
     * Checks run in order: minimum balance first, then a bound phone number, then the withdraw
     * screen opens. For example, a balance of 9.5 is below 10, so only the message appears.
     */
    public void onClickWithdraw(View view) {
        if (mWallet.balance < WITHDRAW_MIN) {
            Msgbox.showOk(this,
                    String.format("您的账户余额不足%d元，无法提现", WITHDRAW_MIN));
            return;
        }

        if (!ApiTools.getInstance().hasPhone()) {
            Msgbox.showOkCancel(this, "提现需要绑定手机号码，点击确定前往绑定",
                    new Msgbox.OnOkListener() {
                        @Override
                        public void onOk() {
                            startActivity(new Intent(MyWalletActivity.this,
                                    ManageAccountActivity.class));
                        }
                    });

            return;
        }

        startActivityForResult(ChoiceDrawTypeActivity.newIntent(this, mWallet.balance),
                REQUEST_WITHDRAW);
    }

    public void onClickRecharge(View view) {
        startActivityForResult(new Intent(this, RechargeActivity.class), REQUEST_RECHARGE);
    }

    /**
     * Returns true for every item, including ids neither case matches.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.red_envelope:
                            startActivity(new Intent(MyWalletActivity.this,
                                    MyRedEnvelopeActivity.class));
                            break;
                        case R.id.wallet_help:
                            startActivity(new Intent(MyWalletActivity.this,
                                    QuestionHelpActivity.class));
                            break;
                    }
                    return true;
                }
            };

    /**
     * Position 0 shows "+ " with totalIncome and position 1 shows "- " with totalPayout. For
     * example, a totalIncome of 12.5 becomes "+ " followed by niceFormat(12.5). The position must
     * be 0 or 1.
     */
    private void displaySummary(int position) {
        final String[] TITLES = {"收入合计", "支出合计"};
        String[] values = {"+ " + StringUtil.niceFormat(mWallet.totalIncome),
                "- " + StringUtil.niceFormat(mWallet.totalPayout)};
        srvSum.setMainText(TITLES[position]);
        srvSum.setMinorText(values[position]);
    }

    /** 钱包明细 */
    public static class ListFragment extends LocalDataListFragment<TransactionRecord> {

        /**
         * Argument keys written by newInstance and read back in onActivityCreated.
         */
        public static final String ARGUMENT_RECORDS = "records";
        public static final String ARGUMENT_IS_INCOME = "is_income";

        // 收入/支出 决定金额前的符号
        private boolean isIncome;

        /**
         * The record list is put into the bundle as a parcelable list, so TransactionRecord must
         * be Parcelable.
         */
        public static ListFragment newInstance(ArrayList<TransactionRecord> records, boolean isIncome) {
            ListFragment instance = new ListFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList(ARGUMENT_RECORDS, records);
            args.putBoolean(ARGUMENT_IS_INCOME, isIncome);
            instance.setArguments(args);
            return instance;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ArrayList<TransactionRecord> records =
                    getArguments().getParcelableArrayList(ARGUMENT_RECORDS);
            isIncome = getArguments().getBoolean(ARGUMENT_IS_INCOME);

            init(getBuilder(R.layout.row_balance_item, records).build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));

            // Rows whose record is unread are masked with the mask_light_green color. The
            // decoration checks the same records list that feeds the adapter.
            recyclerView.addItemDecoration(new MaskItemDecoration(getContext(),
                    R.color.mask_light_green, new MaskItemDecoration.CheckListener<TransactionRecord>() {
                @Override
                public boolean onCheck(TransactionRecord data) {
                    return !data.readed;
                }
            }, records));
        }

        @Override
        public void onRowConvert(ViewHolder holder, TransactionRecord data, int position) {
            holder.setText(R.id.tv1, data.title);
            holder.setText(R.id.tv2, StringUtil.tsToHuman(data.time));
            // The sign comes from the tab, not from the record: income rows get "+ " and payout
            // rows get "- ".
            holder.setText(R.id.tv_num, (isIncome ? "+ " : "- ")
                    + StringUtil.niceFormat(data.amount));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful recharge or withdrawal, the screen finishes and starts a new
        // instance, which loads the summary and records again. Other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_RECHARGE || requestCode == REQUEST_WITHDRAW) {
                // 充值和提现完成后，刷新本界面
                finish();
                startActivity(new Intent(this, MyWalletActivity.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the red_envelope and wallet_help items handled by
        // mOnMenuItemClickListener.
        getMenuInflater().inflate(R.menu.menu_wallet, menu);
        return true;
    }
}
