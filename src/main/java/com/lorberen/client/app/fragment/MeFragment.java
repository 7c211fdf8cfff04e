/*
 * Shows the "me" screen: the current user's name, avatar, signature, counters and badges, plus
 * rows that open other screens. The profile loads in two passes. A cache-only request runs first,
 * then a network request is queued through the view's message queue after the cache succeeds or
 * reports 504. Only network results are saved through ProfileUtil. EventBus registration in
 * onActivityCreated is paired with unregistration in onDestroyView. Between them, events update
 * the private-message badge, reload the profile or redraw the avatar. Badges are refreshed in
 * onStart and whenever the fragment is shown again.
 */
package com.lorberen.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetFragment;
import com.lorberen.client.app.activity.BookmarksActivity;
import com.lorberen.client.app.activity.BrowsingHistoryActivity;
import com.lorberen.client.app.activity.FocusQuestionsActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.InvitationRegisterActivity;
import com.lorberen.client.app.activity.MyForwardActivity;
import com.lorberen.client.app.activity.MyWalletActivity;
import com.lorberen.client.app.activity.PmPreviewsActivity;
import com.lorberen.client.app.activity.ProfileBoardsActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.BrowsingHistory;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.ProfileUtil;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 「我」
 */

public class MeFragment extends NetFragment {
    public static final String TAG = "MeFragment";

    private Unbinder unbinder;

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.iv_headimg)
    SimpleDraweeView ivHeadimg;

    @BindView(R.id.bookmarks)
    SettingRowView srvBookmarks; // 收藏
    @BindView(R.id.history)
    SettingRowView srvHistory; // 历史记录
    @BindView(R.id.message)
    SettingRowView srvMessage; // 消息
    @BindView(R.id.wonder)
    SettingRowView srvWonder; // 关注问题
    @BindView(R.id.invitation_register)
    SettingRowView srvInvitationRegister;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_user, container, false);
        // Binding happens before the view is returned, so the bound fields are ready by
        // onActivityCreated.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    private long getUid() {
        // The uid comes from the locally held current user, with no network call.
        return ApiTools.getInstance().getMe().uid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView, so handlers only run while the bound views
        // exist.
        EventBus.getDefault().register(this);

        // The board row is shown only when the pf feature flag is enabled.
        showView(R.id.board, MiscSP.isEnablePf());

        setData();
    }

    // 从本地获取个人信息并刷新界面
    private void setData() {
        // Shows the locally stored name at once, and showData replaces it after a load.
        titleBar.setTitle(ApiTools.getInstance().getMe().name);

        FrescoUtil.setAvatarImage(ivHeadimg, getUid());

        postLoadData(true);
    }

    // 首次从缓存加载、之后从网络加载
    private void postLoadData(final boolean isFirstRequest) {
        // Posting defers the load until after the current message. getView must be non-null when
        // this is called.
        getView().post(new Runnable() {
            @Override
            public void run() {
                loadData(isFirstRequest);
            }
        });
    }

    private void loadData(final boolean isFirstTime) {
        L.d(TAG, "loadData() isFirstTime =" + isFirstTime);

        // The first pass reads only cached data, and later passes use the normal network service.
        WeplantService service = isFirstTime
                ? Api.getCacheOnly()
                : Api.get();

        http.go(service.getPersonalData(getUid()), new HttpCallback<ApiData.PersonalData>() {
            @Override
            public void onSuccess(Call<ApiData.PersonalData> call, Response<ApiData.PersonalData> response) {
                // With an empty body nothing is shown, and on the first pass no network load is
                // queued either.
                if (response.body() == null) return;
                Profile profile = response.body().profile;
                L.d(TAG, "loadData() onSuccess isFirstTime =" + isFirstTime);
                // A cache hit is shown, then refreshed from the network. Only the network copy is
                // persisted, so cached data is never written back.
                if (isFirstTime) {
                    postLoadData(false);
                } else {
                    ProfileUtil.putProfile(profile);
                }
                showData(profile);
            }

            @Override
            public void onError(int code, String message) {
                L.d(TAG, "loadData() onError isFirstTime =" + isFirstTime);
                // A 504 from the cache-only load queues a network load. Other errors only
                // show a toast.
                if (isFirstTime && code == 504) {
                    postLoadData(false);
                } else {
                    Tst.warn(getActivity(), message);
                }
            }
        });
    }

    private void showData(Profile profile) {
        // A null profile leaves the screen as it is.
        if (profile == null) return;

        titleBar.setTitle(profile.name);
        WidgetUtil.tvSetText(getActivity(), R.id.tv_signature, ApiTools.getSignature(profile.signature));
        showWonderCount(profile);
        showBookMarksCount(profile);
    }

    // 关注问题
    private void showWonderCount(Profile profile) {
        int countFocusQuestion = profile.countFocusQuestion;
        // Zero or negative counts show an empty minor text instead of "0".
        srvWonder.setMinorText(countFocusQuestion > 0 ? String.valueOf(countFocusQuestion) : "");
    }

    // 我的收藏数
    private void showBookMarksCount(Profile profile) {
        // Favourite posts and answers are summed, so 3 and 2 show "5".
        int count = profile.countFavorPost + profile.countFavorAnswer;
        srvBookmarks.setMinorText(count > 0 ? String.valueOf(count) : "");
    }

    private void showBrowsingHistoryCount() {
        int count = BrowsingHistory.getInstance().getCount();
        srvHistory.setMinorText(count > 0 ? String.valueOf(count) : "");
    }

    private void showBadges(View contentView) {
        L.d(TAG, "showBadges");

        // 私信
        showPmBadge(-1);

        // The wallet row is looked up from the passed view rather than through a bound field.
        SettingRowView srv_wallet = ButterKnife.findById(contentView, R.id.wallet);
        srv_wallet.setBadgeCircle(MiscSP.isMyWalletShowBadge());


        //首页小红点
        FragmentActivity activity = getActivity();
        // The home badge is updated only when the host is HomeActivity.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).updateUserBadge();
        }
        showNewBadge();
    }

    // 设置私信未读数，-1 表示从本地读取
    private int showPmBadge(int unreadCount) {
        // Minus one means no count was given, so the stored total is read. The value actually
        // shown is returned.
        if (unreadCount == -1) {
            unreadCount = PmMessage.spGetTotalUnreadCount();
        }
        srvMessage.setBadgeInt(unreadCount);
        return unreadCount;
    }

    private void showNewBadge() {
        // Defaults to true, so the "新" badge shows until hideNewBadge stores false.
        boolean isNew = (boolean) SPUtils.getInstance().get("new_function", true);
        if (isNew) {
            srvInvitationRegister.setBadgeText("新");
        } else {
            srvInvitationRegister.hideBadge();
        }
    }

    private void hideNewBadge() {
        // Persisting false keeps the badge hidden on later calls to showNewBadge.
        SPUtils.getInstance().put("new_function", false);
        srvInvitationRegister.hideBadge();
    }

    /************************************************************************
     * 事件处理区域
     ***********************************************************************/


    public void onEventMainThread(UiEvent.UnreadCount event) {
        // Delivered on the main thread, so the badge can be set directly.
        showPmBadge(event.unreadCount);
    }

    // 我的资料有修改时要刷新我界面上的数据
    public void onEvent(UiEvent.UpdateUserInfo event) {
        // Reloads straight from the network, skipping the cache pass, so the edited profile is
        // fetched and saved.
        loadData(false);
    }

    // 我的头像有修改时要刷新我界面上的数据
    public void onEvent(UiEvent.UpdateAvatar event) {
        FrescoUtil.setAvatarImage(ivHeadimg, getUid());
    }


    @Override
    public void onStart() {
        L.d(TAG, "onStart");
        super.onStart();
        // Runs on every start so badges reflect changes made on other screens.
        showBadges(getView());
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not trigger onStart, so badges are refreshed here when the fragment
        // becomes visible.
        if (!hidden) {
            showBadges(getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind stops events from reaching views that are being released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }


    /************************************************************************
     * 按钮响应区域
     ***********************************************************************/

    // 点击我自己的信息
    @OnClick(2131296901)
    public void openDynamic() {
        Stat.getInstance().record(StatEvent.me_person);
        // Opens the current user's page, passing the avatar view along.
        UiCommon.viewUser(getContext(), getUid(), getView().findViewById(R.id.iv_headimg));
    }

    // 点击我的项目
    @OnClick(R.id.board)
    public void openBoard() {
        Stat.getInstance().record(StatEvent.me_project);
        startActivity(ProfileBoardsActivity.newIntent(getActivity()));
    }

    // 点击关注问题
    @OnClick(R.id.wonder)
    public void openWonder() {
        Stat.getInstance().record(StatEvent.me_want);
        // Clears the stored unread-answers count before opening the list.
        SPUtils.getInstance().remove("unread_count_answers");
        startActivity(FocusQuestionsActivity.newIntent(getActivity(), getUid()));
    }

    // 点击我的收藏
    @OnClick(R.id.bookmarks)
    public void openBookmarks() {
        Stat.getInstance().record(StatEvent.me_collect);
        startActivity(BookmarksActivity.newIntent(getActivity()));
    }

    @OnClick(R.id.history)
    public void openHistory() {
        startActivity(new Intent(getActivity(), BrowsingHistoryActivity.class));
    }

    // 点击私信
    @OnClick(R.id.message)
    public void openMsg() {
        startActivity(new Intent(getActivity(), PmPreviewsActivity.class));
    }

    @OnClick(R.id.wallet)
    public void openWallet() {
        Stat.getInstance().record(StatEvent.me_money);
        startActivity(new Intent(getActivity(), MyWalletActivity.class));
    }

    @OnClick(R.id.forward)
    public void openForward() {
        startActivity(new Intent(getActivity(), MyForwardActivity.class));
    }

    @OnClick(R.id.setting)
    public void openSetting() {
        // Hides the badge only in the view. The stored flag is unchanged, so the next showNewBadge
        // can bring it back.
        srvInvitationRegister.hideBadge();
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    // 跳转到邀请注册页面
    @OnClick(R.id.invitation_register)
    public void invitationToRegister() {
        Stat.getInstance().record(StatEvent.me_invite);
        // The stored flag is cleared, so the badge stays hidden on later visits.
        hideNewBadge();
        startActivity(new Intent(getActivity(), InvitationRegisterActivity.class));
    }

    @OnClick(2131297054)
    public void wantVip() {
        // Opens the article view for a fixed article id.
        startActivity(UiCommon.newIntentViewArticle(getContext(), 487709529L));
    }
}
