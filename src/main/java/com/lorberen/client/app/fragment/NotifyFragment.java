package com.lorberen.client.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.FragmentPagerAdapterBase;
import com.lorberen.client.app.UiBase.ParentFragment;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.PostCommentsActivity;
import com.lorberen.client.app.activity.RedEnvelopDetailActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.NotifyModuleType;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Notification;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.pfactivity.BoardDetailActivity;
import com.lorberen.client.app.pfactivity.ImageDetailActivity;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.RadioGroupTab;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TabBadge;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 「通知」：每种 NotifyModuleType 一页（通知、赞和感谢、邀请、方案），标签上显示未读。
 * 打开一页即标记该类已读（notifySetRead），并通知首页更新角标。
 * 创建前可用参数 "preset_type"（NotifyModuleType 的 ordinal）指定先显示的页，之后用 setCurrentNotifyType。
 */
public class NotifyFragment extends ParentFragment implements RadioGroupTab.OnDoubleClick {
    public static final String TAG = "NotifyFragment";
    public static final String ARG_PRESET_TYPE = "preset_type";

    private TitleBarView titlebar;
    private SlidingTabLayout tabTitle;
    private ViewPager viewPager;

    private MyPagerAdapter pagerAdapter;

    /**
     * notifyCheckUnread 返回的有未读的类型（推送记下的未读数可能为 0）
     */
    private final Set<NotifyModuleType> unreadTypes = new HashSet<>();
    /**
     * 视图建好之前 setCurrentNotifyType 指定的页，-1 表示没有
     */
    private int pendingType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        titlebar = (TitleBarView) view.findViewById(R.id.titlebar);
        tabTitle = (SlidingTabLayout) view.findViewById(R.id.tab_title);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        initView();
        return view;
    }

    private void initView() {
        titlebar.setTitle("通知");
        titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoubleClick();
            }
        });

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);

        tabTitle.setCustomTabView(R.layout.widget_tab_title, R.id.tv_tab);
        tabTitle.setSelectedIndicatorColors(CompatUtil.getColor(getContext(), R.color.topic_tag));
        tabTitle.setDistributeEvenly(true);
        tabTitle.setViewPager(viewPager);
        tabTitle.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTypeShown(NotifyModuleType.values()[position]);
            }
        });

        int preset = pendingType >= 0 ? pendingType
                : (getArguments() == null ? -1 : getArguments().getInt(ARG_PRESET_TYPE, -1));
        pendingType = -1;
        if (preset >= 0 && preset < NotifyModuleType.values().length) {
            viewPager.setCurrentItem(preset, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        onForeground();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onForeground();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        titlebar = null;
        tabTitle = null;
        viewPager = null;
    }

    /**
     * 切换到本标签（或本标签创建）时：刷新各页的未读，当前页标为已读
     */
    private void onForeground() {
        showTabBadges();
        checkUnread();
        onTypeShown(getCurrentType());
    }

    private NotifyModuleType getCurrentType() {
        return NotifyModuleType.values()[viewPager.getCurrentItem()];
    }

    /**
     * 切到某一类的通知（首页点击"赞和感谢"提示时调用）
     */
    public void setCurrentNotifyType(NotifyModuleType type) {
        if (viewPager == null) {
            // 视图还没建好，由 initView 切换
            pendingType = type.ordinal();
            return;
        }
        if (viewPager.getCurrentItem() == type.ordinal()) {
            onTypeShown(type);
        } else {
            // onPageSelected 会调用 onTypeShown
            viewPager.setCurrentItem(type.ordinal());
        }
    }

    private boolean hasUnread(NotifyModuleType type) {
        return type.getUnreadCount() > 0 || unreadTypes.contains(type);
    }

    private void showTabBadges() {
        for (NotifyModuleType type : NotifyModuleType.values()) {
            int count = type.getUnreadCount();
            int badge = count > 0 ? count
                    : (unreadTypes.contains(type) ? TabBadge.BADGE_SHOW_CIRCLE : TabBadge.BADGE_HIDDEN);
            TabBadge.setBadge(tabTitle, type.ordinal(), badge);
        }
    }

    private void checkUnread() {
        http.go(Api.get().notifyCheckUnread(), new HttpCallback<ApiData.NotifyCheckUnread>() {
            @Override
            public void onSuccess(Call<ApiData.NotifyCheckUnread> call, Response<ApiData.NotifyCheckUnread> response) {
                if (viewPager == null) {
                    return;
                }
                ApiData.NotifyCheckUnread result = response.body();
                unreadTypes.clear();
                for (String type : result.types) {
                    unreadTypes.add(NotifyModuleType.fromString(type));
                }
                // 有新的感谢金额，钱包显示红点
                if (result.amount > 0) {
                    MiscSP.setMyWalletShowBadge(true);
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).updateUserBadge();
                    }
                }
                showTabBadges();
                onTypeShown(getCurrentType());
            }

            @Override
            public void onError(int code, String errorMsg) {
                L.d(TAG, "notifyCheckUnread() error: " + errorMsg);
            }
        });
    }

    /**
     * 某一类的页显示出来：有未读则刷新该页并标为已读
     */
    private void onTypeShown(final NotifyModuleType type) {
        if (isHidden() || !hasUnread(type)) {
            return;
        }

        NotifyListFragment page = (NotifyListFragment) pagerAdapter.getFragment(type.ordinal());
        if (page != null && page.getView() != null) {
            page.postRefresh();
        }

        http.go(Api.get().notifySetRead(type.toString()), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                type.saveUnreadCount(0);
                unreadTypes.remove(type);
                if (viewPager != null) {
                    TabBadge.setBadge(tabTitle, type.ordinal(), TabBadge.BADGE_HIDDEN);
                }
                EventBus.getDefault().post(new UiEvent.Home.NotifyUpdateBadge());
            }
        });
    }

    /**
     * 推送来了新的通知
     */
    public void onEventMainThread(UiEvent.NewNotify event) {
        unreadTypes.add(event.data.moduleType);
        showTabBadges();
        if (getCurrentType() == event.data.moduleType) {
            onTypeShown(event.data.moduleType);
        }
    }

    /**
     * 再次点击底部的标签：当前页回到顶部
     */
    @Override
    public void onDoubleClick() {
        Fragment page = getSubFragment();
        if (page instanceof NotifyListFragment) {
            ((NotifyListFragment) page).scrollToTop();
        }
    }

    @Override
    public Fragment getSubFragment() {
        return (pagerAdapter == null || viewPager == null) ? null : pagerAdapter.getFragment(viewPager.getCurrentItem());
    }

    private class MyPagerAdapter extends FragmentPagerAdapterBase {

        MyPagerAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public int getCount() {
            return NotifyModuleType.values().length;
        }

        @Override
        public Fragment getItem(int position) {
            return NotifyListFragment.newInstance(NotifyModuleType.values()[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NotifyModuleType.values()[position].title;
        }
    }

    /**
     * 一类通知的列表。分页以最后一条的 nid 为起点（0 表示最新的一页）。
     */
    public static class NotifyListFragment extends PtrListFragment<Notification> {
        private static final String ARG_TYPE = "type";

        private NotifyModuleType type;

        public static NotifyListFragment newInstance(NotifyModuleType type) {
            NotifyListFragment fragment = new NotifyListFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, type.ordinal());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            type = NotifyModuleType.values()[getArguments().getInt(ARG_TYPE)];

            init(getBuilder(R.layout.row_notify, new ArrayList<Notification>())
                    .enablePtr()
                    .enableLoadMore()
                    .disableNetworkCache()
                    .ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), ptrFrame))
                    .emptyTip("暂无" + type.title)
                    .build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        protected void onLoadData(WeplantService api, boolean refresh) {
            Notification bottom = getItemOfBottom();
            long from = (refresh || bottom == null) ? 0 : bottom.nid;
            httpGo(api.notifyFetch(type.toString(), from, getPageLength()), refresh, null);
        }

        @Override
        protected List<Notification> onProvideItemsInResponse(Response response) {
            return ((ApiData.NotifyFetch) response.body()).items;
        }

        @Override
        public void onRowConvert(ViewHolder holder, final Notification item, int position) {
            SimpleDraweeView avatar = holder.getView(R.id.iv_avatar);
            FrescoUtil.setAvatarImage(avatar, item.senderUid);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.senderUid > 0) {
                        UiCommon.viewUser(getContext(), item.senderUid, v);
                    }
                }
            });

            ((TextView) holder.getView(R.id.tv_name)).setText(UiCommon.getUserNameSpan(item.senderUid, item.name));
            holder.setText(R.id.tv_time, StringUtil.tsToHuman(item.timeSend));
            holder.setText(R.id.tv_message, item.message);

            // 被回复的评论，或所指的帖子标题
            String refer = !StringUtil.isEmpty(item.repliedComment) ? item.repliedComment : item.refTitle;
            WidgetUtil.tvSetTextOrGone((TextView) holder.getView(R.id.tv_refer), refer);

            boolean hasThumbnail = !StringUtil.isEmpty(item.thumbnail);
            holder.setVisible(R.id.iv_thumbnail, hasThumbnail);
            if (hasThumbnail) {
                FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(R.id.iv_thumbnail), item.thumbnail);
            }

            // 邀请回答可以忽略
            boolean canDecline = type == NotifyModuleType.INVITE && item.qid > 0;
            holder.setVisible(R.id.btn_decline, canDecline);
            if (canDecline) {
                holder.setOnClickListener(R.id.btn_decline, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        declineInvite(item);
                    }
                });
            }

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotification(item);
                }
            });
        }

        private void declineInvite(final Notification item) {
            http.goWait(Api.get().declineInvite(item.qid), new HttpSuccessCallback<String>() {
                @Override
                public void onSuccess(Call<String> call, Response<String> response) {
                    int index = getItems().indexOf(item);
                    if (index >= 0) {
                        getItems().remove(index);
                        getRvAdapter().notifyItemRemoved(index);
                    }
                    Tst.done(getContext(), "已忽略该邀请");
                }
            });
        }

        /**
         * 按通知带的 id 打开对应的页面
         */
        private void openNotification(Notification item) {
            Context ctx = getContext();
            Intent intent = null;
            if (item.lmid > 0) {
                intent = RedEnvelopDetailActivity.newIntent(ctx, item.lmid, item.lmcid);
            } else if (item.caid > 0) {
                intent = UiCommon.newIntentViewAnswerComment(ctx, item.caid, item.repliedCid);
            } else if (item.cqid > 0) {
                intent = UiCommon.newIntentViewQuestionComment(ctx, item.cqid, item.repliedCid);
            } else if (item.cadid > 0) {
                intent = PostCommentsActivity.newIntent(ctx, PostType.ADVERTISE, item.cadid, item.repliedCid);
            } else if (item.clid > 0 || item.cpid > 0) {
                intent = ImageDetailActivity.newIntent(ctx, item.clid > 0 ? item.clid : item.cpid, item.thumbnail);
            } else if (item.bid > 0) {
                intent = BoardDetailActivity.newIntent(ctx, item.bid);
            } else if (item.aid > 0) {
                intent = UiCommon.newIntentViewAnswer(ctx, item.aid);
            } else if (item.qid > 0) {
                intent = UiCommon.newIntentViewQuestion(ctx, item.qid, QuestionType.fromInt(item.isArticle));
            } else if (!StringUtil.isEmpty(item.url)) {
                WeplantURLSpan.openUrlInApp(item.url, ctx);
                return;
            } else if (item.senderUid > 0) {
                UiCommon.viewUser(ctx, item.senderUid, null);
                return;
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
