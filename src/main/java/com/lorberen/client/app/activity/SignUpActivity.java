/*
 * Second sign-up step: takes the phone and verify code passed in through newIntent, collects a
 * username and password, and registers the account. The done button stays disabled and half
 * transparent until both fields have text. On tap, the inputs are checked with StringUtil and the
 * SignUp body is posted through the inherited http helper. On success, a register stat is recorded
 * and LoginActivity.signIn logs in with the same phone and password.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户注册
 */
public class SignUpActivity extends NetActivity implements View.OnClickListener {
    /**
     * Both extras are written by newIntent and read in doSignUp.
     */
    public static final String EXTRA_VERIFY_CODE = "extra_verify_code";
    public static final String EXTRA_PHONE = "extra_phone";

    private EditText mEtUsername;
    private EditText mEtPassword;
    private View mBtnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnDone = findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(this);
        // Starts disabled because both fields start empty; handleTextChanged keeps it in step
        // afterwards.
        mBtnDone.setEnabled(false);
        mBtnDone.setAlpha(0.5f);

        mEtUsername = (EditText) findViewById(R.id.et_username);
        // The password field is the et_phone view, and getPsw reads that same view.
        mEtPassword = (EditText) findViewById(R.id.et_phone);

        mEtPassword.addTextChangedListener(mTextWatcher);
        mEtUsername.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_done:
                doSignUp();
                break;
        }
    }

    /**
     * Shared by both fields, so any edit in either one re-checks the done button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            handleTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void handleTextChanged() {
        // Checks only that both fields are non-empty; doSignUp checks that the values are valid.
        if (mEtUsername.getText().length() > 0 && mEtPassword.getText().length() > 0) {
            mBtnDone.setEnabled(true);
            mBtnDone.setAlpha(1f);
        } else {
            mBtnDone.setEnabled(false);
            mBtnDone.setAlpha(0.5f);
        }
    }

    /**
     * Looks the view up again instead of using mEtUsername; both refer to et_username.
     */
    private String getName() {
        return ((EditText) findViewById(R.id.et_username)).getText().toString();
    }

    private String getPsw() {
        return ((EditText) findViewById(R.id.et_phone)).getText().toString();
    }

    private void doSignUp() {
        // 验证数据
        if (!StringUtil.isValidUsername(getName())) {
            Tst.showShort(this, "请输入有效的用户名", ToastType.WARNING);
            return;
        }
        if (!StringUtil.isValidPassword(getPsw())) {
            Tst.showShort(this, "密码长度不足", ToastType.WARNING);
            return;
        }

        // Phone and code come from the intent, as validated by SignUpVerifyActivity, and are not
        // entered again here.
        final String phone = getIntent().getStringExtra(EXTRA_PHONE);
        String verifyCode = getIntent().getStringExtra(EXTRA_VERIFY_CODE);

        Call<String> call = Api.get().signUp(new PostBody.SignUp(phone, getPsw(), getName(), verifyCode));
        // Only the success path is given here; nothing in this class runs on failure.
        http.goWait(call, new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Stat.getInstance().record(StatEvent.register, "type", "phone");
                // Logs in with the phone as the account name, reusing LoginActivity's flow.
                LoginActivity.signIn(phone, getPsw(), SignUpActivity.this);
            }
        });
    }

    public static Intent newIntent(Context context, String phone, String verifyCode) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_VERIFY_CODE, verifyCode);
        return intent;
    }
}
