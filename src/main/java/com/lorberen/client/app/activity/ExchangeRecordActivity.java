/*
 * Shows the signed-in user's exchange records in a pull-to-refresh list hosted in a plain fragment
 * container under a titled bar. The nested fragment fetches the whole exchange data in one request
 * and shows each record with its title, readable time and amount.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ExchangeRecordActivity extends NetActivity {

    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        titlebar.setTitle("兑换记录");

        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores the existing one, and adding another here would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new ExchangeRecordFragment())
                    .commit();
        }
    }

    /**
     * Rows show the record title, its timestamp turned into readable text by StringUtil.tsToHuman,
     * and the formatted amount.
     */
    public static class ExchangeRecordFragment extends PtrListFragment<ApiData.ExchangeData.ExchangeHistory> {

        /**
         * Backing list handed to the builder; the base list fragment fills it from
         * onProvideItemsInResponse.
         */
        private List<ApiData.ExchangeData.ExchangeHistory> exchangeHistories = new ArrayList<>();

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ListBuilder<ApiData.ExchangeData.ExchangeHistory> listBuilder = getBuilder(R.layout.row_balance_item, exchangeHistories);
            init(listBuilder.build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, ApiData.ExchangeData.ExchangeHistory data, int position) {
            holder.setText(R.id.tv1, data.title);
            holder.setText(R.id.tv2, StringUtil.tsToHuman(data.time));
            // The "+ " prefix is added to every row whatever the value of amount.
            holder.setText(R.id.tv_num, "+ " + StringUtil.niceFormat(data.amount));
        }

        @Override
        public void onLoadData(WeplantService weplantService, boolean refresh) {
            // Refresh and load more send the same request. refresh only tells httpGo which way
            // the result goes, and the passed service is not used.
            httpGo(Api.get().getUserExchangeData(), refresh, null);
        }

        @Override
        protected List<ApiData.ExchangeData.ExchangeHistory> onProvideItemsInResponse(Response response) {
            // Takes the exchanges list from the response body; no paging values are read from it
            // or sent.
            ApiData.ExchangeData data = (ApiData.ExchangeData) response.body();
            return data.exchanges;
        }
    }

}
