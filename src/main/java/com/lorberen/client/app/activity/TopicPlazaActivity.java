/*
 * Lets a user follow or unfollow topics outside sign-up, using a searchable topic list and a strip
 * of tags for the topics currently followed. onCreate adds MyFragment through the base class. It
 * then fetches the topics whose ids came in EXTRA_ALREADY_FOCUSED_IDS and builds the starting tags
 * from them. Every follow or unfollow, whether from a row button or a tag, goes through
 * toggleFocusTopic. That method updates the tags and currentFocusedIds from the server's response,
 * then sets a result intent holding the joined current ids for the caller.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

// 关注话题/关注话题广场 (非注册时)
public class TopicPlazaActivity extends TopicPlazaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 把 Fragment 放入
        Fragment frag = new MyFragment();
        initFragment(frag);

        // 获得之前已关注的话题
        getAlreadyFocusedTopicInfo();
    }

    // 查询显示用户已经关注的话题
    public void getAlreadyFocusedTopicInfo() {
        // A null or empty array sends no request, and the tag strip stays empty.
        long[] ids = getIntent().getLongArrayExtra(EXTRA_ALREADY_FOCUSED_IDS);
        if (CollectionUtil.isEmpty(ids)) return;
        String idsStr = StringUtil.LongIds2str(ids);// 转为字符串
        http.go(Api.get().getTopicInfoByIds(idsStr),
            new HttpSuccessCallback<ApiData.GetTopicByIds>() {
                @Override
                public void onSuccess(Call<ApiData.GetTopicByIds> call, Response<ApiData.GetTopicByIds> response) {
                    // These ids are added only once the server answers, and all at once through
                    // addViews. This start-up set is therefore not checked against FOCUS_MAX_COUNT
                    // the way addTag checks single additions.
                    currentFocusedIds.addAll(CollectionUtil.arrayToList(ids));
                    DynLayout.addViews(containerTags, R.layout.tv_sub_topic, response.body().list,
                        null, new DynLayout.ItemDataSetter<Topic>() {
                            @Override
                            protected void onSetData(int i, View view, Topic topic) {
                                setTagData((TextView) view, topic);
                            }
                        });
                }
            });

    }

    // 切换关注状态
    public void toggleFocusTopic(Topic topic) {
        // The server toggles the follow. The response's focused flag, not the local topic.focused,
        // decides whether the tag is added or removed; a follow past FOCUS_MAX_COUNT is toggled
        // back.
        http.goWait(Api.get().followTopic(topic.tid),
            new HttpSuccessCallback<ApiData.FocusTopic>() {
                @Override
                public void onSuccess(Call<ApiData.FocusTopic> call, Response<ApiData.FocusTopic> response) {
                    if (response.body().focused) {
                        if (!addTag(topic)) { // 超过上限，取消刚才的关注
                            Tst.warn(getAty(), "只能最多关注" + FOCUS_MAX_COUNT + "个话题");
                            // A second toggle asks the server to flip the follow back. When that
                            // response comes back unfocused, the else branch removes the tag.
                            toggleFocusTopic(topic);
                            return;
                        }
                    } else {
                        removeTag(topic);
                    }

                    // 做个标识
                    FocusDataPatch.getInstance().onFocusedTopic(topic.tid, response.body().focused);

                    // 关注/取消时返回给父activity,不然不知道有没有变化
                    setResult(Activity.RESULT_OK, new Intent().putExtra(
                        EXTRA_CURRENT_FOCUSED_IDS, StringUtil.LongIds2str(currentFocusedIds)));

                    // 若在列表中,更新该项的关注状态
                    int index = getFragment().topics.indexOf(topic);
                    // A tag can name a topic that is not among the loaded rows, for example after
                    // a keyword search; in that case only the tags change.
                    if (index<0) return;
                    // The list's own instance is updated, so the row shows the new follow state
                    // and count even when the passed topic is a different object that indexOf
                    // found equal.
                    Topic updateTopic = getFragment().topics.get(index);
                    updateTopic.focused = response.body().focused;
                    updateTopic.countFocus = response.body().countFocus;
                    updateListItem(updateTopic);
                }
            });
    }

    // 点击已关注的话题标签时切换关注状态
    @Override
    void tagOnClick(TextView view, Topic topic) {
        // Tapping a followed tag unfollows at once, without the confirmation that list rows ask
        // for.
        toggleFocusTopic(topic);
    }

    /**
     * 已关注的话题 id
     */
    public static final String EXTRA_ALREADY_FOCUSED_IDS = "focus_ids";
    public static final String EXTRA_CURRENT_FOCUSED_IDS = "current_focus_ids";

    /**
     * The ids may be null or empty; in that case no starting tags are fetched.
     */
    public static Intent newIntent(Context context, long[] ids) {
        Intent intent = new Intent(context, TopicPlazaActivity.class);
        intent.putExtra(EXTRA_ALREADY_FOCUSED_IDS, ids);
        return intent;
    }

    public static class MyFragment extends TopicsFragment {
        @Override
        public void onRowConvert(ViewHolder holder, Topic topic, int i) {
            // The choice checkbox of the shared row layout is hidden here, because following goes
            // through the avatar view's button instead.
            holder.setVisible(R.id.cb_choice, false);// 关掉
            AvatarTextsView atv = holder.getView(R.id.atv);

            // 设置 Topic
            atv.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfollowing asks for confirmation in a dialog, while following goes straight
                    // to the request.
                    if (topic.focused) {// 关注中时-> 提醒确认再取消
                        Msgbox.showOkCancel(getContext(), "不再关注吗", new Msgbox.OnOkListener() {
                            @Override
                            public void onOk() {
                                ((TopicPlazaActivity) getActivity()).toggleFocusTopic(topic);
                            }
                        });
                    } else {// 未关注 -> 关注
                        ((TopicPlazaActivity) getActivity()).toggleFocusTopic(topic);
                        return;
                    }
                }
            }, null);

            // 点击事件
            atv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 进入话题页面
                    UiCommon.viewTopic(getContext(), topic, atv.getAvatarView());
                }
            });

            atv.setData(topic);
        }

        /**
         * Row taps are already handled by the avatar view's listeners set in onRowConvert, so the
         * list's item click does nothing here.
         */
        @Override
        void handleItemClick(View view, Topic topic) {

        }
    }

}
