/*
 * Fetches the user's exchange data, shows each weekly record in a list fragment, and offers a
 * bottom button that sends a single exchange request for the whole total. onCreate binds the
 * views, hooks the loading view's retry click to loadData, and then calls loadData. On success the
 * loading view is detached and showData puts a fragment built from the response list into the
 * container. On error a warning toast shows and the loading view switches to retry, and its click
 * repeats the load. The nested fragment gets the list through its arguments bundle and draws one
 * row per record.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.LocalDataListFragment;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CashFlowActivity extends NetActivity {

    /**
     * Arguments key shared by newInstance and onActivityCreated. The list is stored under it as a
     * Serializable and read back under it.
     */
    private static final String EXTRA_DATA = "data";

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.fl_container)
    FrameLayout rvContainer;
    @BindView(R.id.vs_bottom)
    ViewStub viewStub;

    /**
     * Set only after the bottom stub is inflated, so it stays null whenever the returned list is
     * empty.
     */
    private TextView btnCashFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        initView();

        loadData();
    }

    private void initView() {
        mLoadingView.attach(titleBar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is reset to its loading state before the request is repeated, so a
                // second failure can switch it back to retry.
                mLoadingView.setStatusAsLoading();
                loadData();
            }
        });

        titleBar.setData("兑换流量", R.drawable.icon_back_black, "兑换记录", -1);
        // Only the right-hand text gets a listener, which opens ExchangeRecordActivity. The left
        // listener is passed as null.
        titleBar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashFlowActivity.this, ExchangeRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        http.go(Api.get().getUserExchangeData(), new HttpCallback<ApiData.ExchangeData>() {
            @Override
            public void onSuccess(Call<ApiData.ExchangeData> call, Response<ApiData.ExchangeData> response) {
                mLoadingView.detach();
                showData(response);
            }

            @Override
            public void onError(int rawCode, String message) {
                Tst.warn(CashFlowActivity.this, message);
                mLoadingView.setStatusAsRetry();
            }
        });
    }

    private void showData(Response<ApiData.ExchangeData> response) {
        // Both fields are read from response.body() without a check, so a success response must
        // carry a body.
        float total = response.body().total;
        ArrayList<ApiData.ExchangeData.Exchange> list = response.body().list;

        CashFlowFragment fragment = new CashFlowFragment().newInstance(list);
        // replace rather than add, so a later successful load swaps in a new fragment instead of
        // stacking a second one in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();

        // The fragment is committed even for an empty list, so the list area still shows. Only the
        // exchange button is skipped, and the stub stays uninflated.
        if (CollectionUtil.isEmpty(list)) return;
        // tv_bottom exists only after the stub is inflated, so the lookup below has to come after
        // this call.
        viewStub.inflate();
        btnCashFlow = ButterKnife.findById(this, R.id.tv_bottom);
        // total is a float appended straight into the string, so 12.5 shows as 12.5 and 3 shows as
        // 3.0.
        btnCashFlow.setText("可兑换" + total + "元");
        btnCashFlow.setTextColor(getResources().getColor(R.color.white));
        btnCashFlow.setBackgroundResource(R.drawable.selector_button_bg0);
        btnCashFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only success is handled here: a toast confirms the exchange and the activity
                // closes.
                http.goWait(Api.get().exchangeFlow(), new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        Tst.done(CashFlowActivity.this, "兑换成功");
                        finish();
                    }
                });
            }
        });
    }

    public static class CashFlowFragment extends LocalDataListFragment<ApiData.ExchangeData.Exchange> {

        /**
         * Puts the list into the arguments bundle so the fragment can rebuild from it. It takes an
         * ArrayList because putSerializable needs a Serializable.
         */
        public static CashFlowFragment newInstance(ArrayList<ApiData.ExchangeData.Exchange> data) {
            CashFlowFragment fragment = new CashFlowFragment();
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_DATA, data);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * call init
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Reads back the list stored by newInstance. The fragment must be created through
            // newInstance, or getArguments() returns null here.
            List list = (List) getArguments().getSerializable(EXTRA_DATA);
            init(getBuilder(R.layout.row_cash_flow, list).build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, ApiData.ExchangeData.Exchange exchange, int position) {
            // The week range spans two lines: the first day and the connector on the first line,
            // the last day on the second.
            holder.setText(R.id.tv_date, exchange.firstDayOfWeek + " 至\n" + exchange.lastDayOfWeek);
            holder.setText(R.id.tv_browse_num, exchange.count + "次");

            // The amount is built from two spans, the number in the highlight color and the unit
            // in the normal color, so only the figure stands out.
            SpannableStringBuilder text = new SpannableStringBuilder(
                    SpannedStringUtil.newColoredId(getActivity(), R.color.text_highlight, String.valueOf(exchange.amount))
            );
            text.append(SpannedStringUtil.newColoredId(getActivity(), R.color.text_normal, " 元"));

            ((TextView) holder.getView(R.id.tv_amount)).setText(text);
        }
    }
}
