/*
 * Shows the project image timeline as a paged list with pull-to-refresh and load-more, and records
 * a statistics event on each pull-down. Paging is by clid: a refresh asks from 0, and a load-more
 * continues from the bottom item's clid.
 */
package com.lorberen.client.app.pfactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.library_ptruigrowth.SimpleListener;

import java.util.List;

import retrofit2.Response;

public class ImageFeedsFragment extends AbsImageFeedsFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCommon(getBuilder()
                .enablePtr()
                .enableLoadMore()
                .dataSorted()
                .ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), ptrFrame, new SimpleListener() {
                    @Override
                    public void callback() {
                        // 下拉刷新
                        Stat.getInstance().record(StatEvent.projectfeeds_pulldown);
                    }
                }))
                .build(), false);
    }

    @Override
    public void onLoadData(WeplantService api, boolean isRefresh) {
        // For example, if the bottom item has clid 120, load-more requests pfGetTimeline(120),
        // while a refresh requests pfGetTimeline(0).
        long clid = isRefresh ? 0 : getItemOfBottom().clid;
        httpGo(api.pfGetTimeline(clid), isRefresh, null);
    }

    @Override
    protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
        // Unchecked cast: the timeline response body is taken to be the item list itself.
        return (List<PfApiData.ImageDetail>) response.body();
    }
}
