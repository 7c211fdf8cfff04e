/*
 * Verifies a phone number by SMS code for the VerifyCodeType passed in the Intent. The send button
 * turns on once the phone field holds 11 or more characters; it requests a code and, on success,
 * starts a 60-second countdown that keeps the button disabled. The next-step button turns on at 4
 * or more code characters and asks the server to validate the pair on the path the type supplies.
 * On success the phone and code are returned as the activity result, and the type decides whether
 * the phone is saved locally or the password screen opens.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TimeCountdown;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 验证手机 Activity: 输入手机号码, 获取并校验短信验证码.
 */
public class InputVerifyCodeActivity extends NetActivity {

    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_VERIFY_CODE = "verify_code";
    /**
     * The type travels as its ordinal; newIntent writes it and onCreate turns it back through
     * values().
     */
    public static final String EXTRA_VERIFY_CODE_TYPE = "code_type";

    @BindView(R.id.titlebar) TitleBarView titlebar;
    @BindView(R.id.et_phone) EditText etPhone;
    @BindView(R.id.et_verify_code) EditText etVerifyCode;
    @BindView(R.id.btn_send) Button btnSend;
    @BindView(R.id.btn_next_step) Button btnNextStep;

    private TimeCountdown mTimeCountdown;
    /**
     * True from a successful send until the countdown finishes; while true the phone watcher
     * leaves the send button alone.
     */
    private boolean mCountdownIsDoing;
    private VerifyCodeType mVerifyCodeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verify_code);
        ButterKnife.bind(this);

        // A missing extra defaults to BIND_PHONE; an ordinal outside the enum's range would throw
        // ArrayIndexOutOfBoundsException in the next line.
        int type = getIntent().getIntExtra(EXTRA_VERIFY_CODE_TYPE, VerifyCodeType.BIND_PHONE.ordinal());
        mVerifyCodeType = VerifyCodeType.values()[type];
        initView();
    }

    private void initView() {
        String title;
        String editTextHint = "请输入您的手机号码";
        String buttonNextStepText;
        // UPDATE_PHONE differs from BIND_PHONE only in the hint and the next-step button text;
        // every other type gets the 验证手机 title.
        switch (mVerifyCodeType) {
            case BIND_PHONE:
                title = "绑定手机";
                buttonNextStepText = "下一步";
                break;
            case UPDATE_PHONE:
                title = "绑定手机";
                editTextHint = "请输入新手机号码";
                buttonNextStepText = "完成";
                break;
            default:
                title = "验证手机";
                buttonNextStepText = "下一步";
                break;
        }

        etPhone.setHint(editTextHint);
        titlebar.setTitle(title);
        btnNextStep.setText(buttonNextStepText);

        // 这2个按钮都置灰
        btnNextStep.setEnabled(false);
        // Both buttons stay disabled until the watchers below see enough input.
        btnSend.setEnabled(false);

        etPhone.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etPhone, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                if (!mCountdownIsDoing) { // 如果不在倒计时过程中，就根据手机号码长度启用发送按钮
                    // Length only: 10 characters keep the button off and 11 turn it on; the
                    // number's format is checked on click.
                    btnSend.setEnabled(editText.getText().length() >= 11);
                }
            }
        }));

        etVerifyCode.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etVerifyCode, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                // Example: three code characters keep next-step disabled, four enable it.
                btnNextStep.setEnabled(editText.getText().length() >= 4);
            }
        }));
    }

    private String getPhone() {
        return etPhone.getText().toString();
    }

    private String getVerifyCode() {
        return etVerifyCode.getText().toString();
    }

    @OnClick(R.id.btn_send)
    public void onClickSend() {
        String phone = getPhone();

        // An invalid number shows a warning and sends no request.
        if (!StringUtil.isValidPhone(phone)) {
            Tst.showShort(this, "请输入有效的手机号码", ToastType.WARNING);
            return;
        }

        // Focus moves to the code field before the request goes out.
        if (!etVerifyCode.isFocused()) etVerifyCode.requestFocus(); // 请求获取验证码的，要让用户输入验证码

        PostBody.SmsVerifyCode postData = new PostBody.SmsVerifyCode(getPhone(), mVerifyCodeType);
        // Only success is handled here, so a failed request leaves the countdown flag and the send
        // button as they were.
        http.goWait(Api.get().getSmsVerifyCode(postData), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Tst.showShort(InputVerifyCodeActivity.this, "验证码发送成功", ToastType.DONE);

                mCountdownIsDoing = true;
                // Disabled together with setting the flag, so the phone watcher cannot re-enable
                // it during the countdown.
                btnSend.setEnabled(false);
                countDown();
            }
        });
    }

    private void countDown() {
        // 发送验证码后开始倒计时，直到倒计时结束
        mTimeCountdown = new TimeCountdown(60000, 1000) {
            @Override
            public void countdownListener(int millisUntilFinished, boolean isOnFinished) {
                if (isOnFinished) {
                    // On finish the flag is cleared and the send button is enabled whatever the
                    // phone field now holds.
                    mCountdownIsDoing = false;
                    btnSend.setEnabled(true);
                    btnSend.setText("重新发送");
                } else {
                    btnSend.setText(String.format("%s 秒后重发", millisUntilFinished / 1000));
                }
            }
        };
    }

    @OnClick(R.id.btn_next_step)
    public void onClickNextStep() {
        // 校验手机号码与验证码
        final PostBody.ValidateSmsVerifyCode postData = new PostBody.ValidateSmsVerifyCode(getPhone(), getVerifyCode());
        // The validate path comes from the type, so each type checks the code against its own
        // endpoint.
        http.goWait(
                Api.get().validateSmsVerifyCode(mVerifyCodeType.getValidateApiPath(), postData),
                new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_PHONE, getPhone());
                        intent.putExtra(EXTRA_VERIFY_CODE, getVerifyCode());
                        // The result is set before the branching, so every type returns phone and
                        // code to the caller.
                        setResult(RESULT_OK, intent);
                        // UPDATE_PHONE stores the new phone locally, BIND_PHONE opens the password
                        // screen with phone and code, and other types just finish.
                        if (mVerifyCodeType == VerifyCodeType.UPDATE_PHONE) {
                            ApiTools.getInstance().savePhone(getPhone());
                            Tst.done(getAty(), "绑定成功");
                        } else if (mVerifyCodeType == VerifyCodeType.BIND_PHONE) { // 绑定手机号码，要设定密码
                            startActivity(SetPasswordActivity.newIntent(getAty(), getPhone(), getVerifyCode(), VerifyCodeType.BIND_PHONE_SET_PWD));
                        }
                        // Runs in every branch, including after starting SetPasswordActivity.
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever sent successfully; otherwise its callback is removed before
        // the activity goes away.
        if (mTimeCountdown != null) {
            mTimeCountdown.removeCallback();
        }
        super.onDestroy();
    }

    /**
     * Stores the ordinal, matching what onCreate decodes.
     */
    public static Intent newIntent(Context context, VerifyCodeType verifyCodeType) {
        Intent intent = new Intent(context, InputVerifyCodeActivity.class);
        intent.putExtra(InputVerifyCodeActivity.EXTRA_VERIFY_CODE_TYPE, verifyCodeType.ordinal());
        return intent;
    }
}
