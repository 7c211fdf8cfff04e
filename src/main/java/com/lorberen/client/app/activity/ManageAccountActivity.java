/*
 * Shows the signed-in account's bound phone (masked), WeChat and QQ bindings from ApiTools, and
 * lets the user change the phone, change the password, or bind and unbind each platform. Each
 * action first checks hasPhone or the existing bindings. After a bind, an unbind, a PhoneChanged
 * event or an update-phone result, the rows are redrawn from ApiTools by initView or initPhone.
 * The row fields are filled by ManageAccountActivity_ViewBinding when ButterKnife.bind runs in
 * onCreate.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.EventNetActivity;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.OAuthPlatformType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.OAuthOriginalInfo;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.OAuthCallback;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class ManageAccountActivity extends EventNetActivity {
    public static final String TAG = "ManageAccountActivity";

    /**
     * Returned to onActivityResult after the confirmed update-phone flow; an OK result refreshes
     * the phone row.
     */
    public static final int REQUEST_INPUT_VERIFY_CODE_FOR_UPDATE_PHONE = 1;
    public static final int REQUEST_INPUT_VERIFY_CODE_FOR_BIND_PHONE   = 2;

    @BindView(R.id.titlebar)   TitleBarView    titleBar;
    @BindView(R.id.bind_phone) SettingRowView  bindPhone;
    @BindView(R.id.bind_wechat)SettingRowView  bindWechat;
    @BindView(R.id.btn_change_pwd)  SettingRowView  changePwd;
    @BindView(R.id.bind_qq)    SettingRowView   bindQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        // Must run before initView, because the row fields are null until bound.
        ButterKnife.bind(this);

        this.initView();
    }

    //------------------------------------------------------------------------------------------------------------------
    private void initView() {
        initPhone();
        initWeixin();
        initQQ();
    }

    private void initPhone() {
        String phone = ApiTools.getInstance().getUserPhone();
        if (!StringUtil.isEmpty(phone)) {
            // Keeps the first three and last four digits of an 11-digit run: 12345678901 becomes
            // 123****8901. An empty or missing phone skips masking and shows the unbound text.
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        setTextValue(this.bindPhone, phone);
    }

    private void initWeixin() {
        OAuthInfo weixin = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.WEIXIN);
        String name = (weixin!=null)? weixin.name : null;
        setTextValue(this.bindWechat, name);
    }

    private void initQQ() {
        OAuthInfo qq = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.QQ);
        String name = (qq!=null)? qq.name : null;
        setTextValue(this.bindQQ, name);
    }

    //------------------------------------------------------------------------------------------------------------------
    private void setTextValue(SettingRowView textView, String text) {
        String value = (!StringUtil.isEmpty(text))?
                text :
                "未绑定";
        int colorId = (!StringUtil.isEmpty(text))?
                R.color.text_hint :
                R.color.text_highlight;

        textView.setMinorTextColorId(colorId);
        textView.setMinorText(value);
    }

    //------------------------------------------------------------------------------------------------------------------
    //绑定手机
    @OnClick(R.id.bind_phone)
    public void bindPhone() {
        // With a phone already bound, the flow updates it after a confirmation dialog; without
        // one, it goes straight to binding a new phone.
        VerifyCodeType codeType = (ApiTools.getInstance().hasPhone())?
                VerifyCodeType.UPDATE_PHONE :
                VerifyCodeType.BIND_PHONE;
        Intent intent = InputVerifyCodeActivity.newIntent(this, codeType);

        if (ApiTools.getInstance().hasPhone()) {
            //ask for updating phone
            Msgbox.showOkCancel(this, "是否更换绑定的手机号？", intent, REQUEST_INPUT_VERIFY_CODE_FOR_UPDATE_PHONE);
        } else {
            //start 输入验证码
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_change_pwd)
    public void changePassword() {
        // Password changes depend on a bound phone; without one the user only gets a warning.
        if (ApiTools.getInstance().hasPhone()) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else {
            Tst.showShort(this, "请先绑定手机号", ToastType.WARNING);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @OnClick(R.id.bind_wechat)
    public void bindWechat() {
        OAuthInfo info = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.WEIXIN);
        OAuthInfo qq   = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.QQ);
        bindThird(info, SHARE_MEDIA.WEIXIN, qq);
    }

    @OnClick(R.id.bind_qq)
    public void bindQQ() {
        OAuthInfo info = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.QQ);
        OAuthInfo wechat = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.WEIXIN);
        bindThird(info, SHARE_MEDIA.QQ, wechat);
    }

    /**
     * Three cases. If the platform is not bound, it starts OAuth to bind it. If it is bound but
     * the account has neither a phone nor the other platform, unbinding is refused. Otherwise the
     * user is asked to confirm the unbind. Example: WeChat bound, no phone and no QQ gives the
     * warning.
     */
    private void bindThird(final OAuthInfo info, final SHARE_MEDIA platform, OAuthInfo other) {
        if (info == null) {
            //do authorize if possible
            UMengUtil.getInstance().doOAuth(this, platform, oAuthCallback);
        } else if (!ApiTools.getInstance().hasPhone() && other == null) {
            Tst.showShort(this, "请先绑定手机号码", ToastType.WARNING);
        } else {
            tipUnbind(info);
        }
    }

    private void tipUnbind(final OAuthInfo info) {
        Msgbox.showOkCancel(this, "是否解除绑定？", new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                unbind(info);
            }
        });
    }

    /**
     * On success, the local binding for that platform is deleted and all rows are redrawn, so this
     * row shows the unbound label again.
     */
    private void unbind(final OAuthInfo info) {
        this.http.goWait(Api.get().unbindOpenid(info), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                final OAuthPlatformType type = OAuthPlatformType.from(info.platform);
                ApiTools.getInstance().deleteOAuthInfo(type);
                initView();
                Tst.showShort(ManageAccountActivity.this, "解绑成功", ToastType.DONE);
            }
        });
    }

    /**
     * Instance callback that binds the authorized account to the signed-in user rather than
     * signing in. It saves an OAuthInfo built from the returned data and redraws the rows.
     */
    private OAuthCallback oAuthCallback = new OAuthCallback() {
        @Override
        public void onSuccess(final OAuthOriginalInfo info, NetActivity netActivity) {
            http.goWait(Api.get().bindOpenid(info), new HttpSuccessCallback<String>() {
                @Override
                public void onSuccess(Call<String> call, Response<String> response) {
                    Tst.showShort(ManageAccountActivity.this, "绑定成功", ToastType.DONE);
                    ApiTools.getInstance().updateOAuthInfo(new OAuthInfo(info));
                    initView();
                }
            });
        }

        @Override
        public void onFailed(Context context) {
            Tst.showShort(context, "绑定失败，请重试");
        }
    };

    private TextView findTextViewById(int parentId, int childId) {
        return (TextView) findViewById(parentId).findViewById(childId);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //umeng
        if (UMengUtil.mShareAPI != null) {
            UMengUtil.mShareAPI.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK) return;

        if (REQUEST_INPUT_VERIFY_CODE_FOR_UPDATE_PHONE == requestCode) {
            initPhone();
        }
    }

    /**
     * Redraws only the phone row whenever a PhoneChanged event is delivered, for example after a
     * phone change made in another screen.
     */
    public void onEvent(UiEvent.PhoneChanged event) {
        L.d(TAG, "onEvent(UiEvent.PhoneChanged");
        initPhone();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes any wait dialog still open when the screen returns to the foreground.
        closeWaitDialog();
    }
}
