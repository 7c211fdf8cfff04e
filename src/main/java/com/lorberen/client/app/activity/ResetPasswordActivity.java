/*
 * Lets the user change their password by entering the old one and the new one twice. One shared
 * text watcher enables the change button, at full opacity, only while all three fields are
 * non-empty. A click first checks that the two new entries match and pass
 * StringUtil.isValidPassword. Only then does it send the old and new passwords to the server, and
 * on success it shows a toast and closes.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordActivity extends NetActivity implements View.OnClickListener {

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.ce_old_pwd)
    EditText mEtOldPwd;
    @BindView(R.id.ce_new_pwd)
    EditText mEtNewPwd;
    @BindView(R.id.ce_repeat_new_pwd)
    EditText mEtReNewPwd;
    @BindView(R.id.btn_change_pwd)
    View mBtnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        ButterKnife.bind(this);

        mEtOldPwd.addTextChangedListener(mTextWatcher);
        mEtNewPwd.addTextChangedListener(mTextWatcher);
        mEtReNewPwd.addTextChangedListener(mTextWatcher);

        mBtnChange.setOnClickListener(this);
        // The button starts disabled and half transparent because every field starts empty;
        // handleTextChanged always changes both together.
        mBtnChange.setEnabled(false);
        mBtnChange.setAlpha(0.5f);
    }

    /**
     * One watcher serves all three fields. As a field initializer it already exists when onCreate
     * registers it, and only onTextChanged does any work.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_pwd:
                doChangePassword();
                break;
        }
    }

    private String getOldPwd() {
        // The getters read text by id from the same views that are bound to the fields.
        return ButterKnife.<EditText>findById(this, R.id.ce_old_pwd).getText().toString();
    }

    private String getNewPsw() {
        return ButterKnife.<EditText>findById(this, R.id.ce_new_pwd).getText().toString();
    }

    private String getReNewPsw() {
        return ButterKnife.<EditText>findById(this, R.id.ce_repeat_new_pwd).getText().toString();
    }

    private void doChangePassword() {
        // The match check runs first, so "abc" against "abd" shows the mismatch warning and sends
        // nothing, whatever the length.
        if (!getNewPsw().equals(getReNewPsw())) {
            Tst.showShort(this, "两次新密码不一致，请重新输入", ToastType.WARNING);
            return;
        }

        // A new password rejected by isValidPassword shows a warning and no request is sent.
        if (!StringUtil.isValidPassword(getNewPsw())) {
            Tst.showShort(this, "新密码长度不足", ToastType.WARNING);
            return;
        }

        // Both checks have passed, so the repeated entry equals the new password here; the toast
        // and finish happen only in the success callback.
        http.goWait(Api.get().resetPassword(new PostBody.ResetPassword(getOldPwd(), getReNewPsw())), new HttpSuccessCallback<String>(){
            @Override
            public void onSuccess(Call<String> call, Response<String> response){
                Tst.showShort(ResetPasswordActivity.this, "设置成功", ToastType.DONE);
                finish();
            }
        });
    }

    private void handleTextChanged() {
        // For example, old and new filled but the repeat empty leaves the button disabled at 0.5
        // alpha.
        if (mEtOldPwd.getText().length() > 0 && mEtNewPwd.getText().length() > 0 && mEtReNewPwd.getText().length() > 0) {
            mBtnChange.setEnabled(true);
            mBtnChange.setAlpha(1.0f);
        } else {
            mBtnChange.setEnabled(false);
            mBtnChange.setAlpha(0.5f);
        }
    }
}
