/*
 * Shows a bottom board for sharing one item to social targets or by private message, with an
 * optional row of extra actions. Callers build a ShareConfig with ShareConfigBuilder and start the
 * board through newIntent. onCreate reads the config back and builds the action row from
 * shareType, actionMode and recommendStatus. Tapping an action finishes the board with RESULT_OK
 * and the chosen ActionType's ordinal, so the caller carries the action out. Share targets go
 * through UMengUtil, and private messages go through SearchUserActivity and then PmShareActivity.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Enum.OperationResult;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.ShareType;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.bean.ShareInfo;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.util.WidgetUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareBoardActivity extends BaseActivity implements View.OnClickListener, UMengUtil.OnShareListener {
    /**
     * Private key, written only by newIntent and read only by readExtra.
     */
    private static final String EXTRA_CONFIG = "share_config";
    /**
     * Result extra key; its value is ActionType.ordinal() of the tapped action, so the receiver
     * decodes it with ActionType.values()[i].
     */
    public static final String EXTRA_ACTION_TYPE = "action_result";
    public static final String TAG = "ShareBoardActivity";

    /**
     * 分享到私信
     */
    public static final int REQUEST_PM_SELECT_USER = 1;

    /**
     * Set in readExtra before anything else runs; the action row and every click handler read from
     * it.
     */
    private ShareConfig config;

    @BindView(R.id.container_actions)
    LinearLayout containerActions;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Actions the board can hand back to its caller. Callers receive ordinal(), so reordering or
     * inserting constants changes what they decode. toString returns the display label that
     * ActionItem uses by default.
     */
    public enum ActionType {
        DELETE("删除本条"),
        EDIT("再次编辑"),
        MESSAGE("私信作者"),
        VIOLATE("举报"),
        COPY_LINK("复制链接"),
        BLOCK_TOPIC(""),
        MANAGE_RIGHTS("权限设置"),
        STICKY_LOCAL("置顶"),
        STICKY_GLOBAL("全局置顶"),
        RECOMMEND("推荐此帖"),
        CANCEL_RECOMMEND("取消推荐"),
        REFRESH("刷新");


        private final String name;

        ActionType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * One button in the action row: the ActionType returned on tap, its label and its top
     * drawable. The two-argument constructor takes the label from the ActionType; the
     * three-argument one lets the label vary, which BLOCK_TOPIC uses for its block and unblock
     * forms.
     */
    private class ActionItem {
        public int resId;
        public ActionType actionType;
        public String actionText;

        public ActionItem(ActionType actionType, int resId) {
            this.actionType = actionType;
            this.actionText = actionType.toString();
            this.resId = resId;
        }

        public ActionItem(ActionType actionType, String actionText, int resId) {
            this.actionType = actionType;
            this.actionText = actionText;
            this.resId = resId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareboard);
        ButterKnife.bind(this);
        WidgetUtil.patchActivityAsDialogBottomFullscreen(this);
        // readExtra must run before initActionButton and before any click, because both
        // dereference config.
        readExtra();
        initActionButton();

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_share_pm).setOnClickListener(this);
        findViewById(R.id.tv_share_wx_friend).setOnClickListener(this);
        findViewById(R.id.tv_share_wx_circle).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_share_sina).setOnClickListener(this);
    }

    private void readExtra() {
        // Expects the extra written by newIntent; without it config is null and the next line
        // throws.
        config = (ShareConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        tvTitle.setText(config.shareType.toString());
    }

    private void initActionButton() {
        // When actions are disabled (by disableAction, or by setPfCollection and setPfBoard), the
        // row and its divider are hidden. Otherwise the row is cleared so that only the items
        // built below appear.
        if (!config.actionMode.enabled) {
            containerActions.setVisibility(View.GONE);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            return;
        } else {
            containerActions.removeAllViews();
        }

        ArrayList<ActionItem> actionItems = new ArrayList<>();

        // COPY_LINK is always first and REFRESH always last, with type-specific items between
        // them. Example: an admin viewing someone else's QUESTION with recommendStatus 1 gets
        // COPY_LINK, STICKY_LOCAL, STICKY_GLOBAL, RECOMMEND, MESSAGE, VIOLATE and REFRESH, which
        // is seven buttons.
        actionItems.add(new ActionItem(ActionType.COPY_LINK, R.drawable.option_ic_copylink));

        if (config.shareType == ShareType.QUESTION || config.shareType == ShareType.ANSWER) {
            if (config.shareType == ShareType.QUESTION) {
                actionItems.add(new ActionItem(ActionType.STICKY_LOCAL, R.drawable.option_ic_sticky));
                if (MiscSP.currentUserIsAdmin()) {
                    actionItems.add(new ActionItem(ActionType.STICKY_GLOBAL, R.drawable.option_ic_sticky_global));
                }
            }
            // recommendStatus 0 adds nothing, 1 adds RECOMMEND, and any other value adds
            // CANCEL_RECOMMEND. For example, 2 gives CANCEL_RECOMMEND with the option_ic_block_off
            // icon.
            if (config.recommendStatus != 0) {
                actionItems.add(new ActionItem(
                        (config.recommendStatus == 1) ? ActionType.RECOMMEND : ActionType.CANCEL_RECOMMEND,
                        (config.recommendStatus == 1) ? R.drawable.option_ic_recommend : R.drawable.option_ic_block_off)
                );
            }
            // The viewer's own post offers DELETE; someone else's post offers MESSAGE and VIOLATE
            // instead.
            if (config.actionMode.isMe) {
                actionItems.add(new ActionItem(ActionType.DELETE, R.drawable.option_ic_delete));
            } else {
                actionItems.add(new ActionItem(ActionType.MESSAGE, R.drawable.option_ic_msg));
                actionItems.add(new ActionItem(ActionType.VIOLATE, R.drawable.option_ic_violate));
            }
        }

        if (config.shareType == ShareType.TOPIC) {
            // Both forms return the same BLOCK_TOPIC; only the label and icon follow
            // isBlockedTopic, so the receiver must know the current state to tell block from
            // unblock.
            if (config.isBlockedTopic) {
                actionItems.add(new ActionItem(ActionType.BLOCK_TOPIC, "取消屏蔽",R.drawable.option_ic_block_on));
            } else {
                actionItems.add(new ActionItem(ActionType.BLOCK_TOPIC, "屏蔽话题",R.drawable.option_ic_block_off));
            }
        }

        // MANAGE_RIGHTS appears only on other people's profiles. Types with no branch here, such
        // as RED_ENVELOPE, get only COPY_LINK and REFRESH.
        if (config.shareType == ShareType.PROFILE && !config.actionMode.isMe) {
            actionItems.add(new ActionItem(ActionType.MANAGE_RIGHTS, R.drawable.option_ic_rights));
        }

        actionItems.add(new ActionItem(ActionType.REFRESH, R.drawable.option_ic_refresh));

        for (ActionItem item : actionItems) {
            containerActions.addView(createActionButton(item));
        }
    }

    private TextView createActionButton(ActionItem item) {
        // Passing the container as parent with attach false gives the button the container's
        // layout params without adding it; initActionButton adds it afterwards.
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.tv_shareboard_action, containerActions, false);
        button.setText(item.actionText);
        // Putting resId in the top slot draws the icon above the label.
        button.setCompoundDrawablesWithIntrinsicBounds(0, item.resId, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ordinal is returned; the board performs no action itself.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION_TYPE, item.actionType.ordinal()));
                finish();
            }
        });

        return button;
    }

    /**
     * Handles the fixed share row and the cancel button. Share targets pass config.shareInfo to
     * UMengUtil and leave the board open, and onShareComplete finishes it. The private-message
     * target opens a user picker and waits for its result in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        UMengUtil uMengUtil = UMengUtil.getInstance();

        switch (v.getId()) {
            case R.id.tv_share_wx_friend:
                uMengUtil.shareByType(this, SHARE_MEDIA.WEIXIN, config.shareInfo);
                break;
            case R.id.tv_share_wx_circle:
                uMengUtil.shareByType(this, SHARE_MEDIA.WEIXIN_CIRCLE, config.shareInfo);
                break;
            case R.id.tv_share_pm:
                startActivityForResult(SearchUserActivity.newIntentForPmShare(this), REQUEST_PM_SELECT_USER);
                return;
            case R.id.tv_share_qq:
                uMengUtil.shareByType(this, SHARE_MEDIA.QQ, config.shareInfo);
                break;
            case R.id.tv_share_qzone:
                uMengUtil.shareByType(this, SHARE_MEDIA.QZONE, config.shareInfo);
                break;
            case R.id.tv_share_sina:
                uMengUtil.shareByType(this, SHARE_MEDIA.SINA, config.shareInfo);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onShareComplete(OperationResult result, String shareMediaName) {
        // finish() only schedules the close, so the report below still runs.
        finish();

        if (result == OperationResult.SUCCESS) {
            // 给服务器发送分享事件
            if (config.shareInfo.postType != PostType.REDENVELOP && config.shareInfo.postType != PostType.ADVERTISE) {
                // Uses the application context because this activity is already finishing;
                // goNoResult is given no callback, so the response is not handled.
                HttpUtil httpUtil = new HttpUtil(getApplicationContext());
                httpUtil.goNoResult(Api.get().touchForward(config.shareInfo.qid, shareMediaName));
            }
        }
    }


    /**
     * The config travels as a Serializable extra, so everything inside ShareConfig, including
     * ShareInfo, must be serializable for the board to start.
     */
    public static Intent newIntent(Context context, ShareConfig config) {
        Intent intent = new Intent(context, ShareBoardActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The board finishes after the picker returns, whether or not a user was chosen. On
            // RESULT_OK, the selected_user extra and shareInfo are passed to PmShareActivity.
            case REQUEST_PM_SELECT_USER:
                if (resultCode == RESULT_OK) {
                    UserLite user = (UserLite) data.getSerializableExtra("selected_user");
                    startActivity(PmShareActivity.newIntent(this, user, config.shareInfo));
                }
                finish();
                break;

            default:
                // Any other request code is forwarded to UMShareAPI, so the share flows it started
                // can finish and report back.
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * 创建一个分享 Dialog 配置对象
     */
    public static final class ShareConfigBuilder {
        /**
         * The builder holds one ShareConfig; build returns that same object, so builder calls made
         * after build still change it.
         */
        ShareConfig config;

        public ShareConfigBuilder() {
            config = new ShareConfig();
        }

        public ShareConfigBuilder disableAction() {
            config.actionMode.enabled = false;
            return this;
        }

        public ShareConfigBuilder isMe(boolean is) {
            config.actionMode.isMe = is;
            return this;
        }

        /**
         * Maps postType to shareType: ANSWER becomes ANSWER, REDENVELOP becomes RED_ENVELOPE, and
         * anything else becomes QUESTION (for example, ADVERTISE shows as QUESTION). The raw
         * postType is kept in shareInfo so onShareComplete can skip reporting.
         */
        public ShareConfigBuilder setPost(long qid, String title, String content, String targetUrl, PostType postType) {
            switch (postType) {
                case ANSWER:
                    config.shareType = ShareType.ANSWER;
                    break;
                case REDENVELOP:
                    config.shareType = ShareType.RED_ENVELOPE;
                    break;
                default:
                    config.shareType = ShareType.QUESTION;
                    break;
            }

            config.shareInfo.postType = postType;
            config.shareInfo.qid = qid;
            config.shareInfo.title = title;
            config.shareInfo.content = content;
            config.shareInfo.targetUrl = targetUrl;

            return this;
        }

        /**
         * Sets the topic id and title; the content line is built from countFocus and countRef (12
         * and 5 give a line showing 12 followers and 5 items), and the link comes from ApiTools
         * for the tid.
         */
        public ShareConfigBuilder setTopic(Topic topic, boolean isBlockedTopic) {
            config.shareType = ShareType.TOPIC;

            config.isBlockedTopic = isBlockedTopic;
            config.shareInfo.tid = topic.tid;
            config.shareInfo.title = topic.title;
            config.shareInfo.content = (String.format("%d人关注，%d条内容", topic.countFocus, topic.countRef));
            config.shareInfo.targetUrl = ApiTools.getTopicH5Url(topic.tid);
            return this;
        }

        /**
         * The title is a fixed prefix plus the profile name; the content holds the follower and
         * article counts, and the link is built from the uid.
         */
        public ShareConfigBuilder setProfile(Profile profile) {
            config.shareType = ShareType.PROFILE;

            config.shareInfo.uid = profile.uid;
            config.shareInfo.title = ("花园圈 - " + profile.name);
            config.shareInfo.content = String.format("%d粉丝，%d条回答", profile.countFocusedUser, profile.countArticle);
            config.shareInfo.targetUrl = ApiTools.getUserH5Url(profile.uid);
            return this;
        }

        /**
         * Switches actions off regardless of any earlier isMe or disableAction call, so only the
         * share row shows.
         */
        public ShareConfigBuilder setPfCollection(long clid, String title, String description, String clImageUrl) {
            config.shareType = ShareType.PF_COLLECTION;
            config.actionMode.enabled = false;

            config.shareInfo.clid = clid;
            config.shareInfo.title = title;
            config.shareInfo.clImageUrl = clImageUrl;
            config.shareInfo.content = description;
            config.shareInfo.targetUrl = ApiTools.getPfCollectionH5Url(clid);
            return this;
        }

        /**
         * Same pattern as setPfCollection, keyed by the board id, with the cover URL stored in
         * shareInfo.
         */
        public ShareConfigBuilder setPfBoard(long bid, String title, String description, String boardCoverUr) {
            config.shareType = ShareType.PF_BOARD;
            config.actionMode.enabled = false;

            config.shareInfo.bid = bid;
            config.shareInfo.title = title;
            config.shareInfo.boardCoverUr = boardCoverUr;
            config.shareInfo.content = description;
            config.shareInfo.targetUrl = ApiTools.getPfBoardH5Url(bid);
            return this;
        }

        /**
         * Only QUESTION and ANSWER boards read this value.
         */
        public ShareConfigBuilder recommendStatus(int status) {
            // 推荐选项 0=不显示，1=推荐，其他=取消推荐
            config.recommendStatus = status;
            return this;
        }

        public ShareConfig build() {
            return config;
        }
    }

    /**
     * Defaults: a QUESTION share with actions enabled, not the viewer's own item, and
     * recommendStatus 1. So a builder with no other calls yields a question board that offers
     * RECOMMEND.
     */
    public static final class ShareConfig implements Serializable {
        public ShareInfo shareInfo;
        public boolean isBlockedTopic;
        public ShareType shareType;
        public ActionMode actionMode;
        public int recommendStatus;

        public ShareConfig() {
            shareInfo = new ShareInfo();
            isBlockedTopic = false;
            shareType = ShareType.QUESTION;
            actionMode = new ActionMode();
            recommendStatus = 1;
        }

        /**
         * enabled controls whether the action row shows at all; isMe chooses between own-item and
         * other-user items (DELETE versus MESSAGE and VIOLATE, and whether MANAGE_RIGHTS appears).
         */
        public class ActionMode implements Serializable {
            public boolean enabled;
            public boolean isMe;

            public ActionMode() {
                enabled = true;
                isMe = false;
            }
        }
    }
}
