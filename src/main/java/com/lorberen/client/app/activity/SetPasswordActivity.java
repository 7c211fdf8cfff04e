/*
 * Collects a new password twice and submits it, with the phone number and SMS code passed in the
 * intent, to the validation endpoint chosen by the code type. Both fields feed one TextWatcher
 * that enables the done button only when each holds at least six characters. A click then checks
 * that the entries match and pass StringUtil.isValidPassword before setPwd sends the request. On
 * success the phone is saved, the screen closes and a phone-changed event is posted; on error the
 * button is enabled again.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.Tst;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class SetPasswordActivity extends NetActivity implements View.OnClickListener {

	/**
	 * Minimum length of each field before the done button is enabled.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;

	private VerifyCodeType mVerifyCodeType;
	private String mPhone, mVerifyCode;

	@BindView(R.id.cet_new_pwd) EditText mEtNewPwd;
	@BindView(R.id.cet_repwd) EditText mEtReNewPwd;
	@BindView(R.id.btn_done) View mBtnDone;

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			handleTextChanged();
		}

		@Override public void afterTextChanged(Editable s) {

		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		ButterKnife.bind(this);

		mEtNewPwd.addTextChangedListener(mTextWatcher);
		mEtReNewPwd.addTextChangedListener(mTextWatcher);
		mBtnDone.setOnClickListener(this);
		// The button starts disabled and dimmed until handleTextChanged sees both fields long
		// enough.
		mBtnDone.setEnabled(false);
		mBtnDone.setAlpha(0.5f);

		mPhone = getIntent().getStringExtra("phone");
		mVerifyCode = getIntent().getStringExtra("verify_code");
		// The code type travels as its ordinal, matching newIntent; a missing extra selects the
		// first constant.
		mVerifyCodeType = VerifyCodeType.values()[getIntent().getIntExtra("code_type", 0)];
	}

	public static Intent newIntent(Context from, String phone, String code, VerifyCodeType codeType){
		Intent it = new Intent(from, SetPasswordActivity.class);
		it.putExtra("phone", phone);
		it.putExtra("verify_code", code);
		it.putExtra("code_type", codeType.ordinal());
		return it;
	}

	private String getNewPsw() {
		return mEtNewPwd.getText().toString();
	}

	private String getReNewPsw() {
		return mEtReNewPwd.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			if (!getNewPsw().equals(getReNewPsw())) {
				Tst.showShort(this, "两次密码不一致，请重新输入", ToastType.WARNING);
			} else if (!StringUtil.isValidPassword(getNewPsw())) {
				Tst.showShort(this, "密码长度不足", ToastType.WARNING);
			} else {
				// Disabled before sending to block repeat submissions; only onError enables it
				// again.
				mBtnDone.setEnabled(false);
				setPwd();
			}
		}
	}

	private void setPwd() {
		openWaitDialog();

		// The confirmation field's text is sent, which equals the new password because onClick
		// checked that they match.
		http.go(Api.get().validateSmsVerifyCode(mVerifyCodeType.getValidateApiPath(), new PostBody.ValidateSmsVerifyCode(mPhone, mVerifyCode, getPassword())), new HttpCallback<String>() {
			@Override public void onSuccess(Call<String> call, Response<String> response) {
				closeWaitDialog();

                ApiTools.getInstance().savePhone(mPhone);

				Tst.showShort(SetPasswordActivity.this, "设置成功", ToastType.DONE);
				finish();

				/** 发送手机号已更改的通知 */
				EventBus.getDefault().post(new UiEvent.PhoneChanged());
			}

			@Override public void onError(int error_code, String error_msg) {
				closeWaitDialog();
				mBtnDone.setEnabled(true);
			}
		});
	}

	private String getPassword() {
		return ((EditText) findViewById(R.id.cet_repwd)).getText().toString();
	}

	private void handleTextChanged() {
		// Example: 6 characters in the first field and 5 in the second keeps the button disabled
		// at half opacity.
		if (mEtNewPwd.getText().length() < MIN_PASSWORD_LENGTH
				|| mEtReNewPwd.getText().length() < MIN_PASSWORD_LENGTH) {
			mBtnDone.setEnabled(false);
			mBtnDone.setAlpha(0.5f);
		} else {
			mBtnDone.setEnabled(true);
			mBtnDone.setAlpha(1.0f);
		}
	}
}
