/*
 * First sign-up step: verifies a phone number by SMS before handing over to SignUpActivity, and
 * also offers WEIXIN and QQ OAuth through UMengUtil with LoginActivity's callback. The send button
 * needs at least 11 characters and no running countdown. A successful code request starts a
 * 60-second countdown that relabels the button each second and re-enables it at the end. The next
 * button needs at least 4 characters and asks the server to check the phone and code; on success
 * this screen finishes and SignUpActivity receives both values.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TimeCountdown;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 注册手机验证页面
 */
public class SignUpVerifyActivity extends NetActivity {
    public static final String TAG = "SignUpVerifyCodeActivity";

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;

    private TimeCountdown mTimeCountdown;  // 时间倒数
    private boolean mCountdownIsDoing;  // 时间倒数是否在倒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_verify);
        ButterKnife.bind(this);
        initView();
        Stat.getInstance().record(StatEvent.register_new);
    }

    private void initView() {
        // Both buttons stay off until the text watchers see enough input.
        btnSend.setEnabled(false);
        btnNextStep.setEnabled(false);

        etPhone.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etPhone, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText et) {
                // While counting down, the watcher leaves btnSend alone, so editing the number
                // cannot re-enable it early. The 11-character rule only checks length; onClickSend
                // checks the format.
                if (!mCountdownIsDoing) {
                    btnSend.setEnabled(et.getText().length() >= 11);
                }
            }
        }));

        etVerifyCode.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etVerifyCode, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText et) {
                // A pure length gate; the code itself is checked only by the server in
                // onClickNextStep.
                btnNextStep.setEnabled(et.getText().length() >= 4);
            }
        }));
    }

    @OnClick(R.id.btn_service_protocol)
    public void onClickProtocol() {
        startActivity(WebActivity.newIntent(this, "使用协议", "http://app.example/mobile/principle.htm"));
    }

    @OnClick(R.id.btn_privacy)
    public void onClickPrivacy() {
        startActivity(WebActivity.newIntent(this, "隐私条款", "http://app.example/mobile/privacy.htm"));
    }

    @OnClick(R.id.btn_weixin_login)
    public void onClickWechatLogin() {
        Stat.getInstance().record(StatEvent.register_wechat);
        // Sign-up by a third-party account reuses LoginActivity.oAuthCallback; the platform's
        // answer comes back through onActivityResult.
        UMengUtil.getInstance().doOAuth(this, SHARE_MEDIA.WEIXIN, LoginActivity.oAuthCallback);
    }

    @OnClick(R.id.btn_qq_login)
    public void onClickQQLogin() {
        Stat.getInstance().record(StatEvent.register_QQ);
        UMengUtil.getInstance().doOAuth(this, SHARE_MEDIA.QQ, LoginActivity.oAuthCallback);
    }

    @OnClick(R.id.btn_back)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.btn_send)
    public void onClickSend() {
        // An invalid number stops here; a valid one moves focus to the code field before the
        // request is sent.
        if (!StringUtil.isValidPhone(getPhone())) {
            Tst.showShort(this, "请输入有效的手机号码", ToastType.WARNING);
            return;
        } else if (!etVerifyCode.isFocused()) {
            etVerifyCode.requestFocus();
        }

        http.goWait(Api.get().getSmsVerifyCode(new PostBody.SmsVerifyCode(getPhone(), VerifyCodeType.SIGN_UP)),
                new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        Stat.getInstance().record(StatEvent.register_code);
                        Tst.showShort(SignUpVerifyActivity.this, "验证码发送成功", ToastType.DONE);
                        // Set before the countdown starts so that edits to the number during the
                        // 60 seconds keep the button off.
                        mCountdownIsDoing = true;
                        btnSend.setEnabled(false);
                        // 60000 ms in total with 1000 ms ticks. For example, a tick with 45000 ms
                        // left shows 45, and the final tick clears the flag and re-enables send.
                        mTimeCountdown = new TimeCountdown(60 * 1000, 1000) {
                            @Override
                            public void countdownListener(int millisUntilFinished, boolean isDone) {
                                if (isDone) {
                                    mCountdownIsDoing = false;
                                    btnSend.setEnabled(true);
                                    btnSend.setText("重新发送");
                                } else {
                                    btnSend.setText(String.format("%s 秒后重发", (millisUntilFinished / 1000)));
                                }
                            }
                        };
                    }
                });
    }

    @OnClick(R.id.btn_next_step)
    public void onClickNextStep() {
        // The code is validated by the server through the SIGN_UP validate path; locally it only
        // passed the 4-character gate.
        http.goWait(
                Api.get().validateSmsVerifyCode(
                        VerifyCodeType.SIGN_UP.getValidateApiPath(),
                        new PostBody.ValidateSmsVerifyCode(getPhone(), getVerifyCode())),
                new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        // Finishes this screen, then opens SignUpActivity with the phone and code
                        // read from the fields, which still hold their text at this point.
                        finish();
                        startActivity(SignUpActivity.newIntent(SignUpVerifyActivity.this, getPhone(), getVerifyCode()));
                    }
                }
        );
    }

    private String getPhone() {
        return etPhone.getText().toString();
    }

    private String getVerifyCode() {
        return etVerifyCode.getText().toString();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever sent; otherwise the timer callback is removed so it stops
        // updating the buttons after destroy.
        if (mTimeCountdown != null) {
            mTimeCountdown.removeCallback();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes any wait dialog still showing each time the screen starts, for example when
        // returning from another activity.
        closeWaitDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to UMengUtil's shared API only when it is set, so OAuth started by doOAuth can
        // receive its result.
        if (UMengUtil.mShareAPI != null) {
            UMengUtil.mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }
}
