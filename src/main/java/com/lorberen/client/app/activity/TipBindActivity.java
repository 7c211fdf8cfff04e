/*
 * Shown after a third-party login to ask whether to link that account to an existing user. The
 * caller passes the earlier user and the third-party data. Choosing not to bind signs in with the
 * third-party data alone and opens either the new-user topic page or the home page. Choosing to
 * bind asks for a password, signs in with the stored phone and that password, then calls
 * bindOpenid and opens the home page. Each network step runs only from the previous step's success
 * callback.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.umeng.analytics.MobclickAgent;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.OAuthPlatformType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.OAuthOriginalInfo;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.Stat;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 第三方登录后，询问是否需要绑定已有的帐号。
 */
public class TipBindActivity extends NetActivity {

    // 传入用户数据。
    public static final String EXTRA_OLD_ME = "old_me";

    // 传入第三方信息。
    public static final String EXTRA_OAUTH_INFO = "oauth_info";

    @BindView(R.id.iv_headimg) SimpleDraweeView ivAvatar;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.btn_not_bind) TextView btnNotBind;

    private UserLite mUser; // 原已登录的某用户。
    private OAuthOriginalInfo mOAuthInfo; // 第三方的用户数据。
    private OAuthPlatformType mPlatformType; // 第三方平台的类型。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tip_bind);
        ButterKnife.bind(this);

        mUser = (UserLite) getIntent().getSerializableExtra(EXTRA_OLD_ME);
        mOAuthInfo = (OAuthOriginalInfo) getIntent().getSerializableExtra(EXTRA_OAUTH_INFO);
        // The platform type is derived from the third-party data and used only to label the
        // not-bind button.
        mPlatformType = OAuthPlatformType.from(mOAuthInfo.platform);

        initView();
    }

    private void initView() {
        // The avatar is looked up from the earlier user's uid, so the screen shows who the
        // third-party account would be linked to.
        FrescoUtil.setAvatarImage(ivAvatar, mUser.uid);
        tvName.setText(mUser.name);

        btnNotBind.setText(String.format("使用%s直接登录", mPlatformType.toLocalString()));
    }

    public static Intent newIntent(Context context, UserLite user, OAuthOriginalInfo oauthInfo) {
        Intent intent = new Intent(context, TipBindActivity.class);
        intent.putExtra(EXTRA_OLD_ME, user);
        intent.putExtra(EXTRA_OAUTH_INFO, oauthInfo);
        return intent;
    }

    @OnClick(R.id.btn_bind)
    public void onClickBind() {
        alertInputPassword();
    }

    @OnClick(R.id.btn_not_bind)
    public void onClickNotBind() {
        // This signs in with only the third-party data, so no link to the earlier user is made.
        http.goWait(Api.get().signInByOAuth(mOAuthInfo), new HttpSuccessCallback<ApiData.SignIn>() {
            @Override
            public void onSuccess(Call<ApiData.SignIn> call, Response<ApiData.SignIn> response) {
                ApiData.SignIn data = response.body();
                ApiTools.getInstance().saveLoginData(data);
                // Unlike the phone sign-in, this sign-in also reports the third-party platform
                // along with the uid.
                MobclickAgent.onProfileSignIn(mOAuthInfo.platform, String.valueOf(data.uid));

                Class<?> activityClass;
                // The server decides whether this login created a new user. Only then is a
                // register event recorded, tagged with the platform.
                if (data.isNewUser) {
                    Stat.getInstance().record(StatEvent.register, "type", mOAuthInfo.platform);
                    activityClass = TopicPlazaNewRegisterActivity.class; // 首次注册，显示推荐话题页。
                }
                else {
                    activityClass = HomeActivity.class;
                }
                // finish() comes before startActivity so this screen leaves the back stack and the
                // back key cannot return to it.
                finish();
                startActivity(new Intent(TipBindActivity.this, activityClass));
            }
        });
    }

    // 点击返回直接关闭。
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The dialog's layout contains et_password. The OnShown callback opens the keyboard on that
     * field once the dialog is visible.
     */
    private void alertInputPassword() {
        Msgbox.showCustomizedView(
                this,
                String.format("用户名：%s", mUser.name),
                "确定", "取消",
                R.layout.alert_input_password, new Msgbox.OnOkListenerCustomized() {
                    @Override
                    public boolean onOkCustomized(View layoutView) {
                        String password = ((EditText) layoutView.findViewById(R.id.et_password)).getText().toString();
                        // Passwords shorter than 6 characters get a warning toast and a false
                        // return, and no request is sent.
                        if (password.length() < 6) {
                            Tst.showShort(TipBindActivity.this, "密码长度不足", ToastType.WARNING);
                            return false;
                        }
                        // The phone comes from the stored login data, not from mUser, so the
                        // sign-in uses whatever phone ApiTools holds.
                        signInThenBind(ApiTools.getInstance().getUserPhone(), password);
                        return true;
                    }
                }, new Msgbox.OnShown() {
                    @Override
                    public void onShown(View layoutView, Context context) {
                        EditText etPassword = (EditText) layoutView.findViewById(R.id.et_password);
                        KeyboardUtils.openKeyboard(etPassword, context);
                    }
                });
    }

    private void signInThenBind(String phone, String password) {
        http.goWait(Api.get().signIn(new PostBody.SignIn(phone, password)), new HttpSuccessCallback<ApiData.SignIn>() {
            @Override
            public void onSuccess(Call<ApiData.SignIn> call, Response<ApiData.SignIn> response) {
                // The new login data is saved before bind() runs, so the bindOpenid request
                // follows the saved phone login.
                ApiTools.getInstance().saveLoginData(response.body());
                MobclickAgent.onProfileSignIn(String.valueOf(response.body().uid));

                bind(mOAuthInfo);
            }
        });
    }

    private void bind(final OAuthOriginalInfo oauthInfo) {
        // oauthInfo is final so the success callback can pass it to updateOAuthInfo.
        http.goWait(Api.get().bindOpenid(oauthInfo), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Tst.showShort(TipBindActivity.this, "绑定成功", ToastType.DONE);
                // The locally stored third-party info is updated only after the server confirms
                // the binding.
                ApiTools.getInstance().updateOAuthInfo(new OAuthInfo(oauthInfo));

                finish();
                startActivity(new Intent(TipBindActivity.this, HomeActivity.class));
            }
        });
    }

}
