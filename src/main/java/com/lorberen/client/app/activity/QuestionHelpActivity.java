/*
 * Shows a list of help questions and answers in a pull-to-refresh list fragment hosted by an
 * activity with a title bar. The activity sets the title and adds the fragment only on a fresh
 * start. The fragment requests the wallet help endpoint through httpGo and takes the response body
 * as its list of items. It fills each row with the entry's title and answer.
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
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class QuestionHelpActivity extends NetActivity {
    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);
        titlebar.setTitle("常见问题");

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // only when there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, new QuestionHelpFragment())
                    .commit();
        }

    }

    public static class QuestionHelpFragment extends PtrListFragment<ApiData.Help> {
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The list starts empty; rows appear once the request started by onLoadData returns.
            init(getBuilder(R.layout.row_help, new ArrayList<ApiData.Help>()).build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, ApiData.Help data, int position) {
            holder.setText(R.id.tv_question, data.title);
            holder.setText(R.id.tv_answer, data.answer);
        }

        @Override
        protected List<ApiData.Help> onProvideItemsInResponse(Response response) {
            // The whole body becomes the row list, so the endpoint's body must itself be the list
            // of help entries.
            return (List<ApiData.Help>) response.body();
        }

        @Override
        public void onLoadData(WeplantService api, boolean refresh) {
            // The same request serves every load; only the refresh flag passed through to httpGo
            // differs, and no extra callback is given.
            httpGo(api.getWalletHelp(), refresh, null);
        }
    }
}
