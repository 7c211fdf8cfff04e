/*
 * Wires follow and unfollow clicks, and clicks that open a profile or topic, onto list rows and
 * AvatarTextsView or FocusBillboardView widgets for users, topics, mixed Focus entries and
 * recommended users. Each atvSetData variant installs two listeners. One calls a private toggle
 * helper, after an OK/Cancel prompt when the item is already followed. The other opens the user or
 * topic page. On a successful response the helper copies the server's follow flag and counts into
 * the bound model object, redraws the widget and reports the new state to the FocusDataPatch
 * singleton, which atvSetDataEx later reads back.
 */
package com.lorberen.client.app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.TopicDetailActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Focus;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.RecommendFocusUserItem;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.FocusBillboardView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FocusCommon
{
    /**
     * Confirmation prompt used by every toggle path before unfollowing an item that is currently
     * followed.
     */
    public static final String CANCEL_FOCUS_MSG = "不再关注吗";
    /**
     * Loads the avatar for uid into the SimpleDraweeView at viewId and makes a tap open that
     * user's page; a new listener capturing uid and context is set on each bind, so a recycled
     * holder never keeps the previous row's user.
     */
    public static void rowConvertAvatar(ViewHolder holder, int viewId, final long uid, final Context context) {
        FrescoUtil.setAvatarImage((SimpleDraweeView) holder.getView(viewId), uid);
        holder.setOnClickListener(viewId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(context, uid, v);
            }
        });
    }

    /**
     * Button state is decided only from InvitedUser.Table at bind time: disabled with the invited
     * label when uid was already invited to question qid, enabled otherwise.
     */
    public static void rowConvertInviteButton(final NetActivity context, ViewHolder holder, int viewId,
                                              final long uid, final long qid, final HttpSuccessCallback<String> invitedCallback) {
        final Button btn = holder.getView(viewId);
        if (InvitedUser.Table.hasInvited(uid, qid)) {
            btn.setText("已邀请");
            btn.setEnabled(false);
        }else{
            btn.setText("邀请");
            btn.setEnabled(true);
        }
        // The click only sends inviteAnswer through the activity's http with a wait indicator;
        // changing the button after success is up to invitedCallback, since nothing here touches
        // it again.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.http.goWait(Api.get().inviteAnswer(qid, uid), invitedCallback);
            }
        });
    }
    //================================推荐关注======================================//

    public static void fbvSetData(final Context context, final HttpUtil httpUtil, final FocusBillboardView fbv, List<RecommendFocusUserItem> data) {
        // Detaches the hierarchy listener while setData repopulates the billboard, so children
        // added during the rebuild do not trigger the visibility logic below; it is reattached
        // afterwards.
        fbv.setOnHierarchyChangeListener(null);
        fbv.setData(data, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked button sits two view levels below the item view whose tag
                        // holds the InfoEx, so this cast depends on that exact nesting in the item
                        // layout.
                        final FocusBillboardView.InfoEx info = (FocusBillboardView.InfoEx) ((View) v.getParent().getParent()).getTag();
                        if (info.user.focused) {
                            Msgbox.showOkCancel(context, CANCEL_FOCUS_MSG, new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    toggleFocusRecommend(httpUtil, info, fbv);
                                }
                            });
                        } else {
                            toggleFocusRecommend(httpUtil, info, fbv);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same two-level lookup as the follow button, here for the avatar click
                        // that opens the user's page.
                        FocusBillboardView.InfoEx info = (FocusBillboardView.InfoEx) ((View) v.getParent().getParent()).getTag();
                        UiCommon.viewUser(context, info.user.uid, v);
                    }
                });

        // Keeps a HorizontalScrollView parent visible only while it has content: any added child
        // makes a hidden one visible again. Parents of any other type are ignored.
        fbv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (parent instanceof HorizontalScrollView) {
                    if (parent.getVisibility() == View.GONE) {
                        parent.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent instanceof HorizontalScrollView) {
                    // Tests the removed child's own child count, not the parent's, before hiding
                    // the HorizontalScrollView.
                    if (((ViewGroup) child).getChildCount() == 0) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * One followUser request serves both directions; the resulting state is taken from
     * response.body().focused rather than inverted locally.
     */
    private static void toggleFocusRecommend(HttpUtil httpUtil, final FocusBillboardView.InfoEx info, final FocusBillboardView fbv) {
        httpUtil.goWait(Api.get().followUser(info.user.uid), new HttpSuccessCallback<ApiData.FocusUser>() {
            @Override
            public void onSuccess(Call<ApiData.FocusUser> call, Response<ApiData.FocusUser> response) {
                info.user.focused = response.body().focused;
                info.user.info = response.body().info;
                // The item is removed from the billboard whatever the outcome, so a recommended
                // user disappears once followed or unfollowed.
                fbv.removeOne(info);

                FocusDataPatch.getInstance().onFocusedUser((int) info.user.uid, response.body().focused);
            }
        });
    }


    //================================关注 玩法======================================//

    public static void atvSetData(final Context context, final AvatarTextsView atv, final User user, final HttpUtil httpUtil) {
        // Only hides the follow button for the signed-in user's own uid; for anyone else the
        // button keeps whatever visibility the widget already had.
        if (ApiTools.getInstance().isMe(user.uid)) {
            atv.showFocusButton(false);
        }
        atv.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.focusedByMe) {
                            Msgbox.showOkCancel(context, CANCEL_FOCUS_MSG, new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    toggleFocusUser(user, atv, httpUtil);
                                }
                            });
                        } else {
                            toggleFocusUser(user, atv, httpUtil);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiCommon.viewUser(context, user.uid, v);
                    }
                });
        // Draws the current user state once; later redraws come from toggleFocusUser after each
        // successful request.
        atv.setData(user);
    }


    /**
     * On success stores the returned follow flag and follower count into the shared user object,
     * redraws atv from it, then reports the change to FocusDataPatch.
     */
    private static void toggleFocusUser(final User user, final AvatarTextsView atv, HttpUtil httpUtil) {
        httpUtil.goWait(Api.get().followUser(user.uid), new HttpSuccessCallback<ApiData.FocusUser>() {
            @Override
            public void onSuccess(Call<ApiData.FocusUser> call, Response<ApiData.FocusUser> response) {
                user.focusedByMe = response.body().focused;
                user.countFocused = response.body().countFocused;
                atv.setData(user);

                FocusDataPatch.getInstance().onFocusedUser(user.uid, response.body().focused);
            }
        });
    }


    //==========================关注话题===============================//

    public static void atvSetData(final Context context, final AvatarTextsView atv, final Topic topic, final HttpUtil httpUtil) {
        atv.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topic.focused) {
                            Msgbox.showOkCancel(context, CANCEL_FOCUS_MSG, new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    toggleFocusTopic(topic, atv, httpUtil);
                                }
                            });
                        } else {
                            toggleFocusTopic(topic, atv, httpUtil);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside TopicDetailActivity the topic is already on screen, so the avatar
                        // click does nothing there instead of reopening it.
                        if (!(context instanceof TopicDetailActivity)) {
                            UiCommon.viewTopic(context, topic, v);
                        }
                    }
                });
        atv.setData(topic);
    }

    /**
     * Same pattern as toggleFocusUser but for topics: followTopic result updates focused and
     * countFocus, FocusDataPatch is notified, and only then is atv redrawn.
     */
    private static void toggleFocusTopic(final Topic topic, final AvatarTextsView atv, HttpUtil httpUtil) {
        httpUtil.goWait(
                Api.get().followTopic(topic.tid),
                new HttpSuccessCallback<ApiData.FocusTopic>() {
                    @Override
                    public void onSuccess(Call<ApiData.FocusTopic> call, Response<ApiData.FocusTopic> response) {
                        topic.focused = response.body().focused;
                        topic.countFocus = response.body().countFocus;

                        FocusDataPatch.getInstance().onFocusedTopic(topic.tid, response.body().focused);
                        atv.setData(topic);
                    }
                }
        );
    }

    /**
     * A Focus entry is either a topic or a user; its type decides both which page a tap opens and
     * which follow request is sent.
     */
    public static void atvSetData(final Context context, final AvatarTextsView atv, final Focus focus, final HttpUtil httpUtil) {
        atv.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (focus.focusedByMe) {
                            Msgbox.showOkCancel(context, CANCEL_FOCUS_MSG, new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    toggleFocus(focus, atv, httpUtil);
                                }
                            });
                        } else {
                            toggleFocus(focus, atv, httpUtil);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any type other than TOPIC is treated as a user, with targetId used as
                        // the uid.
                        if (focus.type == Focus.Type.TOPIC) {
                            UiCommon.viewTopic(context, focus.targetId, focus.text1, v);
                        } else {
                            UiCommon.viewUser(context, focus.targetId, v);
                        }
                    }
                });
        atv.setData(focus);
    }

    /**
     * Chooses followTopic or followUser by focus.type and rebuilds text2 from the returned count;
     * for example a topic response with countFocus 12 sets text2 to "12个关注者".
     */
    private static void toggleFocus(final Focus focus, final AvatarTextsView atv, HttpUtil httpUtil) {
        if (focus.type == Focus.Type.TOPIC) {
            httpUtil.goWait(Api.get().followTopic(focus.targetId), new HttpSuccessCallback<ApiData.FocusTopic>() {
                @Override
                public void onSuccess(Call<ApiData.FocusTopic> call, Response<ApiData.FocusTopic> response) {
                    focus.focusedByMe = response.body().focused;
                    focus.text2 = response.body().countFocus + "个关注者";
                    atv.setData(focus);

                    FocusDataPatch.getInstance().onFocusedTopic(focus.targetId, response.body().focused);
                }
            });
        } else {
            httpUtil.goWait(Api.get().followUser(focus.targetId), new HttpSuccessCallback<ApiData.FocusUser>() {
                @Override
                public void onSuccess(Call<ApiData.FocusUser> call, Response<ApiData.FocusUser> response) {
                    focus.focusedByMe = response.body().focused;
                    focus.text2 = response.body().countFocused + "个关注者";
                    atv.setData(focus);

                    FocusDataPatch.getInstance().onFocusedUser(focus.targetId, response.body().focused);
                }
            });
        }
    }

    // 关注状态取自 FocusDataPatch；showFocusButton 为 true 时仅在未关注时显示关注按钮
    public static void atvSetDataEx(Context context, AvatarTextsView atv, long uid, String nickname, String authIntro, HttpUtil httpUtil, boolean showFocusButton) {
        // Builds a temporary User from the given fields; its follow flags come from
        // FocusDataPatch's cached state, not from a server request.
        User user = new User(uid, nickname);
        user.signature = authIntro;
        user.focusedByMe = FocusDataPatch.getInstance().isUserFocusedByMe(uid);
        user.focusingMe = FocusDataPatch.getInstance().isUserFocusingMe(uid);
        // With showFocusButton false the button's visibility is left as it was. With true it is
        // shown only for unfollowed users, so an already followed uid hides it. The later
        // atvSetData call still hides it for the current user.
        if (showFocusButton) {
            atv.showFocusButton(!user.focusedByMe);
        }
        atvSetData(context, atv, user, httpUtil);
    }

    /**
     * Shorthand for atvSetDataEx with showFocusButton true.
     */
    public static void atvSetData(Context context, AvatarTextsView atv, long uid, String nickname, String authIntro, HttpUtil httpUtil) {
        atvSetDataEx(context, atv, uid, nickname, authIntro, httpUtil, true);
    }
}
