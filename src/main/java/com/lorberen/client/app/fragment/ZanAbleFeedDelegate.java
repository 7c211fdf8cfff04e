/*
 * Feed row delegate with a like toggle. setToolbarZan draws the like icon, count and colour, then
 * wires the tap. When the subclass's API call toggles successfully, the row is drawn again with
 * the flipped state and adjusted count, the icon bounces and the subclass is told. Subclasses
 * choose the call (null turns the tap off) and what to do after it succeeds.
 */
package com.lorberen.client.app.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.Vh;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import retrofit2.Call;

abstract class ZanAbleFeedDelegate extends FeedItemViewDelegateBase {

    /**
     * 点赞api call，为null时不响应点击
     */
    protected abstract Call<ApiData.Zan> provideApiZan(Feed feed);

    /**
     * 点赞状态切换成功后的回调
     */
    protected abstract void onResponseApiZan(Feed feed, boolean up, int countUp);

    /**
     * 修改View点赞状态，子类有ViewHolder的delegate，就需要该方法
     */
    protected final void setToolbarZan(final ViewHolder holder, final Feed feed, final boolean up, final int countUp) {
        // Draws the state first, then attaches a listener that captures this exact up and countUp.
        setData(holder, up, countUp);

        holder.setOnClickListener(R.id.container_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null call makes the tap do nothing, before any stat is recorded.
                if (provideApiZan(feed) == null) {
                    return;
                }

                Stat.getInstance().record(StatEvent.feeds_vote);

                fragment.http.goQuickToggle(provideApiZan(feed), new ToggleCallback() {
                    @Override
                    public void doToggle() {
                        // Flips the state and moves the count by one. For example, up with 3
                        // becomes not up with 2. The recursive call attaches a new listener
                        // holding the new values, so the next tap flips back.
                        boolean toUp = !up;
                        int newCount = toUp ? countUp + 1 : countUp - 1;

                        setToolbarZan(holder, feed, toUp, newCount);
                        Vh.animBounce(holder, R.id.iv_zan);
                        onResponseApiZan(feed, toUp, newCount);
                    }
                });
            }
        });
    }

    private void setData(ViewHolder holder, boolean zaned, int countZan) {
        Vh.setChecked(holder, R.id.iv_zan, zaned);

        // A count of zero or less shows the label text instead of a number.
        holder.setText(R.id.tv_zan, countZan > 0 ? String.valueOf(countZan) : "点赞");

        final TextView tvZan = holder.getView(R.id.tv_zan);
        // Bold only when a number is shown.
        tvZan.setTypeface(countZan > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Highlight colour when liked, normal colour otherwise.
        holder.setTextColor(R.id.tv_zan, zaned ?
                CompatUtil.getColor(getCtx(), R.color.text_highlight)
                : CompatUtil.getColor(getCtx(), R.color.text_normal));
    }

}
