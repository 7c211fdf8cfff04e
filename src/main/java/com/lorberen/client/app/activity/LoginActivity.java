/*
 * Signs a user in with phone and password or through WeChat or QQ, then routes them to the
 * new-user topic screen or to HomeActivity. Typing in either field runs handleTextChanged, which
 * moves focus and enables the login button. signIn and oAuthCallback are static, so other
 * NetActivity screens reuse the same server call, saved login data and routing. The
 * forgot-password flow returns a phone and verify code through onActivityResult, which then opens
 * SetPasswordActivity. onStart prefills a stored valid phone number.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.OAuthPlatformType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.OAuthOriginalInfo;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.OAuthCallback;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UMengUtil;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends NetActivity implements OnClickListener {
	public static final String TAG = "LoginActivity";

	private EditText etPhone, etPassword;
	private Button btnLogin;

	/**
	 * Request code for the forgot-password verify screen; onActivityResult matches it to continue
	 * to SetPasswordActivity.
	 */
	public static final int REQUEST_CODE_FORGET_PASSWORD_VCODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_done);
		findViewById(R.id.btn_wechat_login).setOnClickListener(this);
		findViewById(R.id.btn_qq_login).setOnClickListener(this);

		etPhone.setOnClickListener(this);
		etPassword.setOnClickListener(this);

		// One watcher serves both fields, so any change to either one re-checks focus and the
		// button state.
		etPassword.addTextChangedListener(mTextWatcher);
		etPhone.addTextChangedListener(mTextWatcher);

		etPhone.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					etPassword.requestFocus();
					return true;
				}
				return false;
			}
		});
		btnLogin.setOnClickListener(this);
		// Starts disabled; only handleTextChanged enables it, once both fields hold text.
		btnLogin.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_done:
				doSignIn();
				break;
			case R.id.btn_forget_pwd:
				// Started for a result so the verified phone and code come back through
				// onActivityResult.
				startActivityForResult(InputVerifyCodeActivity.newIntent(this, VerifyCodeType.FORGET_PASSWORD),
									   REQUEST_CODE_FORGET_PASSWORD_VCODE);
				break;
			case R.id.btn_wechat_login:
				UMengUtil.getInstance().doOAuth(this, SHARE_MEDIA.WEIXIN, oAuthCallback);
				break;
			case R.id.btn_qq_login:
				UMengUtil.getInstance().doOAuth(this, SHARE_MEDIA.QQ, oAuthCallback);
				break;
		}
	}

	private String getPhone() {
		return ((EditText) findViewById(R.id.et_phone)).getText().toString();
	}

	private String getPsw() {
		return ((EditText) findViewById(R.id.et_password)).getText().toString();
	}

	private void doSignIn() {
		// Phone is checked before password, so at most one warning shows per tap and a bad phone
		// hides any password problem.
		if (!StringUtil.isValidPhone(getPhone())) {
			Tst.showShort(this, "请输入有效的手机号码", ToastType.WARNING);
		} else if (!StringUtil.isValidPassword(getPsw())) {
			Tst.showShort(this, "密码长度不足", ToastType.WARNING);
		} else {
			signIn(getPhone(), getPsw(), this);
		}
	}
	/**
	 * Copies the "NotifyType" PushData extra, if present, from the current activity's intent onto
	 * the HomeActivity intent. This lets a launch from a notification carry its data on to the
	 * home screen.
	 */
	public static void gotoHomeActivity(NetActivity netActivity) {
		Intent intent = new Intent(netActivity, HomeActivity.class);
		PushData pushData = null;
		//get PushData from activity intent
		try {
		    pushData = (PushData) netActivity.getIntent().getSerializableExtra("NotifyType");
		} catch (Exception e) {
		    e.printStackTrace();
		    L.e(TAG, "get pushData Exception occurred!");
		}
		if (pushData != null) {
            L.d(TAG, "pushData get!");
		    intent.putExtra("NotifyType", pushData);
        }
		netActivity.startActivity(intent);
	}

	/**
	 * The caller is finished on success, so it must be the screen the user should leave. A call
	 * from SignUpActivity is always treated as a new user.
	 */
	public static void signIn(String phone, String password, NetActivity netActivity) {
		netActivity.http.goWait(Api.get().signIn(new PostBody.SignIn(phone, password)), new HttpSuccessCallback<ApiData.SignIn>() {
			@Override
            public void onSuccess(Call<ApiData.SignIn> call, Response<ApiData.SignIn> response) {
                final ApiData.SignIn signInData = response.body();
                // Login data is saved before any navigation, so the next screen already sees the
                // signed-in account.
                ApiTools.getInstance().saveLoginData(signInData);
                MobclickAgent.onProfileSignIn(String.valueOf(response.body().uid));
                if (netActivity instanceof SignUpActivity) {//直接登陆的不用弹出图片话题广场注册
                    signInData.isNewUser = true;
                }
                if (signInData.isNewUser) {
                	netActivity.finish();
                    netActivity.startActivity(new Intent(netActivity, TopicPlazaNewRegisterActivity.class));
                } else {
                    netActivity.finish();
                    gotoHomeActivity(netActivity);
                }
			}
		});
	}

	/**
	 * Static so any NetActivity can pass it to doOAuth. If the loaded account already has a phone
	 * but no binding for this platform, it opens TipBindActivity instead of signing in. Otherwise
	 * it signs in with the OAuth data, recording a register stat for new users.
	 */
	public static OAuthCallback oAuthCallback = new OAuthCallback() {
		@Override
		public void onSuccess(final OAuthOriginalInfo info, NetActivity netActivity) {
			ApiTools.getInstance().loadMe();
			final OAuthInfo oAuthInfo = ApiTools.getInstance().getOAuthInfo(OAuthPlatformType.from(info.platform));
			if (ApiTools.getInstance().hasPhone() && oAuthInfo == null) {
				netActivity.startActivity(TipBindActivity.newIntent(netActivity, ApiTools.getInstance().getMe(), info));
			} else {
				netActivity.http.goWait(Api.get().signInByOAuth(info), new HttpSuccessCallback<ApiData.SignIn>() {
					@Override
					public void onSuccess(Call<ApiData.SignIn> call, Response<ApiData.SignIn> response) {
						ApiTools.getInstance().saveLoginData(response.body());
						MobclickAgent.onProfileSignIn(info.platform, String.valueOf(response.body().uid));
						netActivity.finish();
						if (response.body().isNewUser) {
							Stat.getInstance().record(StatEvent.register, "type", info.platform);
							netActivity.startActivity(new Intent(netActivity, TopicPlazaNewRegisterActivity.class));
						} else {
							gotoHomeActivity(netActivity);
						}
					}
				});
			}
		}

		@Override
		public void onFailed(Context context) {
			Tst.showShort(context, "登录失败，请重试", ToastType.WARNING);
		}
	};

    /**
     * beforeTextChanged and afterTextChanged are left empty; only onTextChanged drives the UI.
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

    /**
     * Example: typing the 11th digit of the phone moves focus to the password field. The button
     * stays disabled until the password holds at least one character. Text set in code, as in
     * onStart, also passes through here.
     */
    private void handleTextChanged() {
        if (etPhone.getText().length() == 11 && !etPassword.hasFocus()) {
            etPassword.requestFocus();
        }
        if (etPhone.getText().length() > 0 && etPassword.getText().length() > 0) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share API gets every result before the RESULT_OK check, so OAuth flows started by
		// doOAuth also see cancelled results.
		if (UMengUtil.mShareAPI != null) {
			UMengUtil.mShareAPI.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode != RESULT_OK) {
			return;
		}

		if (REQUEST_CODE_FORGET_PASSWORD_VCODE == requestCode) {
			startActivity(SetPasswordActivity.newIntent(this,
														data.getStringExtra("phone"),
														data.getStringExtra("verify_code"),
														VerifyCodeType.RESET_PASSWORD));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any wait dialog left from an earlier request is closed whenever the screen becomes
		// visible again.
		closeWaitDialog();
		if (StringUtil.isValidPhone(ApiTools.getInstance().getUserPhone())) {
			// setText fires the text watcher, so the button state and focus update as if the user
			// had typed it.
			etPhone.setText(ApiTools.getInstance().getUserPhone());
			etPassword.requestFocus();
			KeyboardUtils.openKeyboard(etPassword, this);
		}
	}

    @Override
    public void onPause(){
        super.onPause();
        // Closes the keyboard that onStart may have opened for the password field.
        KeyboardUtils.closeKeyboard(etPassword, this);
    }

}
