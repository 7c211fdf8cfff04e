/*
 * Renders red-envelope rows, both grab and publish kinds, as an author header, the envelope's
 * message and widget, and a like toolbar. The like behaviour lives in ZanAbleFeedDelegate. This
 * class supplies the request through provideApiZan and writes the result back through
 * onResponseApiZan. Tapping the envelope first fetches its current status, then opens the grab
 * screen for a result with that status.
 */
package com.lorberen.client.app.fragment;

import android.view.View;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.ZanType;
import com.lorberen.client.app.bean.FRedEnvelop;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.widget.EnvelopWidget;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 拼手气红包
 */

class FeedRedEnvelopDelegate extends ZanAbleFeedDelegate implements ItemViewDelegate<Feed> {
    public final String TAG = FeedRedEnvelopDelegate.class.getSimpleName();

    FeedRedEnvelopDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_redenvelop;
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        // Both timeline types share this layout, but only when envelope data is present.
        return item.redEnvelop != null && (
                item.type == Feed.TimelineType.RED_ENVELOP_GRAB || item.type == Feed.TimelineType.RED_ENVELOP_PUBLISH);
    }

    @Override
    public void convert(ViewHolder holder, Feed feed, int position) {
        super.convert(holder, feed, position);

        FRedEnvelop data = feed.redEnvelop;

        setUserAndEvent(holder, feed);
        setEnvelop(holder, data);
        setToolbar(holder, feed);
    }

    private void setToolbar(ViewHolder holder, Feed feed) {
        // Passes the envelope's own liked flag and count so the shared toolbar reflects them.
        setToolbarZan(holder, feed, feed.redEnvelop.up, feed.redEnvelop.countUp);
        // Set on every bind because holders are reused across row types.
        holder.setVisible(R.id.btn_comment, true);
        holder.setVisible(R.id.btn_option, false);
    }

    private void setEnvelop(ViewHolder holder, final FRedEnvelop data) {
        EnvelopWidget widgetEnvelop = holder.getView(R.id.widget_envelop);
        holder.setText(R.id.tv_content, data.message);
        // The widget's look depends on the opened and locked flags.
        widgetEnvelop.setData(data.opened, data.locked);

        widgetEnvelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goWait delays the grab screen until the status arrives. The envelope id is
                // captured from this bind's data.
                fragment.http.goWait(Api.get().getRedEnvelopStatus(data.lmid)
                        , new HttpSuccessCallback<ApiData.RedEnvelopInfo>() {
                            @Override
                            public void onSuccess(Call<ApiData.RedEnvelopInfo> call, Response<ApiData.RedEnvelopInfo> response) {
                                // REQUEST_RED_ENVELOP_GRAB_RESULT goes through the base
                                // startActivityForResult. The result therefore reaches the parent
                                // fragment when there is one.
                                startActivityForResult(UiCommon.newIntentGrabRedEnvelop(getCtx(), response.body()), AbsPostFeedsFragment.REQUEST_RED_ENVELOP_GRAB_RESULT);
                            }
                        });
            }
        });
    }

    @Override
    protected Call<ApiData.Zan> provideApiZan(Feed feed) {
        // The like request uses the red-envelope type parameter and the envelope's lmid.
        return Api.get().zan(ZanType.REDENVELOP.urlParam, feed.redEnvelop.lmid);
    }

    @Override
    protected void onResponseApiZan(Feed feed, boolean isZan, int countZan) {
        // Storing the server's state on the feed keeps later rebinds consistent with it.
        feed.redEnvelop.up = isZan;
        feed.redEnvelop.countUp = countZan;
    }
}
