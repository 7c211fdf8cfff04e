/*
 * Shows a dialog-styled screen for sending a shared post or web link to one user as private
 * messages, with an optional note. Callers launch it through the public newIntent overloads, which
 * always add the target user and then either a post or a URL. onCreate reads those extras, titles
 * the dialog with the user's name and builds a PmMessage preview into the content container. Send
 * hands the prepared share message to PmDialogActivity, followed by the typed note if there is
 * one, and closes this screen. Cancel just closes it.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.DialogActivity;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.ShareInfo;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 从一个 Bottom 弹出的 Dialog 的编辑页面，
 * 可以输入一些文字、对消息进行分享，发送到指定用户
 */
public class PmShareActivity extends DialogActivity {
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_SHARE_POST = "share_post";
    public static final String EXTRA_SHARE_URL = "share_url";

    /**
     * Border width in dp given to the dialog base class. It is also subtracted twice, once for
     * each side, when the preview size is worked out.
     */
    private static final int DIALOG_BORDER_WIDTH_DP = 20;

    private UserLite user;          //分享的目标用户
    private ShareInfo postInfo;     //帖子类型的分享
    private String url;             //第三方网址类型的分享
    private PmMessage shareMsg;     //向 PM 中插入的消息内容

    @BindView(R.id.content_container) FrameLayout container;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.et_message) EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentBorderWidth(DIALOG_BORDER_WIDTH_DP);
        setContentView(R.layout.activity_pm_share);
        ButterKnife.bind(this);

        // Every newIntent overload adds this extra, and the title line below reads user.name
        // without a null check.
        user = (UserLite) getIntent().getSerializableExtra(EXTRA_USER);
        postInfo = (ShareInfo) getIntent().getSerializableExtra(EXTRA_SHARE_POST);
        url = getIntent().getStringExtra(EXTRA_SHARE_URL);

        tvTitle.setText(String.format(Locale.getDefault(),"分享给：%s", user.name));
        initContent();
    }

    private void initContent() {
        // Clears any earlier preview so that repeated calls do not stack views in the container.
        container.removeAllViews();
        //内容区域的最大宽高：屏幕宽度减去对话框边框和两侧边距
        int maxHeight = ScreenTool.getScreenWidth(this)
                - DensityUtils.dp2px(this, DIALOG_BORDER_WIDTH_DP) * 2
                - DimensUtil.get(this, R.dimen.margin_h) * 2;
        // The same limit is passed as both size arguments to PmContentView.get. Example: a 1080 px
        // wide screen at density 3 with margin_h resolving to 48 px gives 1080 - 60*2 - 48*2 =
        // 864.
        final int absListHeight = maxHeight;

        // A URL takes priority over a post when both extras are present. With neither, no preview
        // is built and shareMsg stays unset.
        if (url != null) {
            shareMsg = PmMessage.newFromUrl(user, url);
        } else if (postInfo != null) {
            shareMsg = PmMessage.newFromShareInfo(user, postInfo);
        } else {
            return;
        }

        PmContentView contentView = PmContentView.get(
                this, null, shareMsg,
                absListHeight, absListHeight
        );
        contentView.onSetData(container, shareMsg);
    }

    @OnClick(R.id.tv_cancel)
    public void onClickCancel() {
        finish();
    }

    @OnClick(R.id.tv_send)
    public void onClickSend() {
        ArrayList<PmMessage> data = new ArrayList<>();
        data.add(shareMsg);

        // The note is sent as a second message after the share, and only when the field is not
        // empty.
        if (!StringUtil.isEmpty(etMessage.getText())) {
            data.add(new PmMessage(user, etMessage.getText().toString()));
        }

        // finish() runs right after PmDialogActivity starts, so going back does not return to this
        // editor.
        startActivity(PmDialogActivity.newIntentSendMessages(this, data));
        finish();
    }

    /**
     * Private base builder that adds only the user. The public overloads chain the share payload
     * onto it.
     */
    private static Intent newIntent(Context context, UserLite user) {
        return new Intent(context, PmShareActivity.class)
                .putExtra(EXTRA_USER, user);
    }

    public static Intent newIntent(Context context, UserLite user, ShareInfo postInfo) {
        return newIntent(context, user)
                .putExtra(EXTRA_SHARE_POST, postInfo);
    }

    public static Intent newIntent(Context context, UserLite user, String url) {
        return newIntent(context, user)
                .putExtra(EXTRA_SHARE_URL, url);
    }
}
