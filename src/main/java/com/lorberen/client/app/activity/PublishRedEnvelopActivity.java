/*
 * Screen for composing a red envelope. The user enters a packet count, an amount, an optional key
 * and a wish message, and picks the random or fixed type. Text watchers post debounced messages to
 * the handler, whose checks color the fields, show warning toasts and set two validity flags; Send
 * is enabled and labelled with the total only when both flags hold. Tapping Send runs a per-packet
 * minimum check and opens a confirm-pay dialog built from the wallet summary fetched at startup.
 * The dialog calls back onConfirmPay, which posts the envelope and returns the server's reply as
 * the activity result.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.dialog.ConfirmPayDialog;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class PublishRedEnvelopActivity extends NetActivity implements View.OnClickListener, ConfirmPayDialog.OnConfirmPay {

    public static final String TAG = "PubRedEnvelopActivity";
    /**
     * Intent extra key under which the published envelope from the server reply is returned to the
     * caller with RESULT_OK.
     */
    public static final String EXTRA_OUT_PUBLISHED_DATA = "published_data";

    /**
     * Amount limits in yuan: 0.1 is the smallest amount per packet, 200 the largest per packet,
     * and 5000 the largest total of a random envelope.
     */
    private static final float MIN_BALANCE = 0.1f;
    private static final float MAX_BALANCE = 200.00f;
    private static final float MAX_TOTAL_BALANCE = 5000.00f;
    private static final int MAX_PACKET_NUM = 200;
    private static final int MAX_KEY_LENGTH = 10;
    private static final int MAX_WISH_MSG_LENGTH = 140;
    /**
     * Message codes for the handler; each one names a delayed check posted by a text watcher.
     */
    private static final int CHECK_PACKAGE_NUM = 1;
    private static final int CHECK_AMOUNT = 2;
    private static final int CHECK_WISH_MSG_LENGTH = 3;
    private static final int CHECK_KEY_LENGTH = 4;

    @BindView(R.id.btn_send) Button btnDone;
    @BindView(R.id.et_num) EditText etCount;
    @BindView(R.id.et_balance) EditText etAmount;
    @BindView(R.id.switch_key) SettingRowView switchKey;
    @BindView(R.id.et_key) EditText etKey;
    @BindView(R.id.et_wish_msg) EditText etWishMsg;
    @BindView(R.id.tv_toggle_type) TextView tvToggleRETypes;
    @BindView(R.id.tv_type) TextView tvTypeDescription;

    /**
     * Upper bound that checkAmount compares the typed amount against: 200 for fixed envelopes, and
     * for random ones the smaller of count × 200 and 5000.
     */
    private float mMaxBalance = MAX_TOTAL_BALANCE;
    /**
     * Validity flags set by checkPackageNum and checkAmount; setBtnDoneEnabled enables Send only
     * when both are true.
     */
    private Boolean mNumIsAble = false;
    private Boolean mAmountIsAble = false;
    private RedEnvelopType mRedEnvelopType;

    private ConfirmPayDialog mConfirmPayDialog;
    /**
     * Stays null until getWalletSummary succeeds; while it is null, Send shows a
     * network-unavailable toast instead of the pay dialog.
     */
    private ApiData.WalletSummary mWalletSummary;

    /**
     * Runs the delayed checks on the main thread. The watchers remove any pending message with the
     * same code before posting, so only the last edit in a burst is checked.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_PACKAGE_NUM) checkPackageNum();
            if (msg.what == CHECK_AMOUNT) {
                Editable editable = (Editable) msg.obj;
                checkAmount(editable);
            }
            if (msg.what == CHECK_WISH_MSG_LENGTH) {
                // Over-long text only triggers a warning: it is not trimmed and the validity flags
                // are not touched.
                int wishMsgLength = WidgetUtil.getEditText(etWishMsg).length();
                if (wishMsgLength > MAX_WISH_MSG_LENGTH) {
                    Tst.showShort(PublishRedEnvelopActivity.this, "最多不能超过" + MAX_WISH_MSG_LENGTH + "个字符", ToastType.WARNING);
                }
            }
            if (msg.what == CHECK_KEY_LENGTH) {
                int keyLength = WidgetUtil.getEditText(etKey).length();
                if (keyLength > MAX_KEY_LENGTH) {
                    Tst.showShort(PublishRedEnvelopActivity.this, "最多不能超过" + MAX_KEY_LENGTH + "个字符", ToastType.WARNING);
                }
            }
        }
    };

    /**
     * Posts from beforeTextChanged; the 100 ms delay lets the check read the text after the edit
     * has landed.
     */
    private TextWatcher mKeyLengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeKeyLengthChanged();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mWishMsgLengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeWishMsgLengthChanged();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Watches the amount field; the changed Editable travels in the message so checkAmount can
     * delete from it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterAmountChanged(s);
        }
    };

    private TextWatcher mPackageNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterPackageChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_red_envelope);
        ButterKnife.bind(this);

        btnDone.setOnClickListener(this);
        btnDone.setEnabled(false);
        etCount.requestFocus();
        etCount.addTextChangedListener(mPackageNumTextWatcher);

        tvToggleRETypes.setOnClickListener(this);
        // The key switch state is stored as a preference, so the choice carries over between
        // launches; EditPwdSwitchOn reads the same key.
        switchKey.setChecked((boolean) SPUtils.getInstance().get("setting_setting_edit_pwd", false));
        switchKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put("setting_setting_edit_pwd", isChecked);
                setEditPwdStatue(isChecked);
            }
        });
        etKey.addTextChangedListener(mKeyLengthWatcher);
        etWishMsg.setHint(ApiTools.getInstance().getAppConfig().defaultLuckyMessage);
        etWishMsg.addTextChangedListener(mWishMsgLengthWatcher);
        // Starts as random. initView runs before the amount watcher is attached, so clearing the
        // amount here triggers no check.
        mRedEnvelopType = RedEnvelopType.random;
        initView(mRedEnvelopType);

        etAmount.addTextChangedListener(mTextWatcher);
        // The wallet summary is fetched 500 ms after creation; Send needs it to build the pay
        // dialog.
        postDelay(new Runnable() {
            @Override
            public void run() {
                getWalletSummary();
            }
        }, 500);
    }

    private void getWalletSummary() {
        http.go(Api.get().getWalletSummary(), new HttpCallback<ApiData.WalletSummary>() {
            @Override
            public void onSuccess(Call<ApiData.WalletSummary> call, Response<ApiData.WalletSummary> response) {
                mWalletSummary = response.body();
            }

            @Override
            public void onError(int httpStatue, String errMsg) {
                // Failure is only logged, and mWalletSummary stays null.
                L.e(TAG, "http.apiRequest(WalletSummary) failed! errMsg = " + errMsg);
            }
        });
    }

    /**
     * Sets the random-type bound and hint from the count. Example: 3 packets give 3 × 200 = 600
     * and the hint "0.3~600.0"; 30 packets give 6000 > 5000, so the bound is capped at 5000; a
     * count of 0 also uses 5000.
     */
    private void setRandomTypeHint(int packageNum) {
        if (packageNum * MAX_BALANCE > MAX_TOTAL_BALANCE || packageNum == 0) {
            mMaxBalance = MAX_TOTAL_BALANCE;
        } else {
            mMaxBalance = packageNum * MAX_BALANCE;
        }
        // minimum total is 0.1 per packet
        etAmount.setHint(packageNum * 10.0 / 100.0 + "~" + mMaxBalance);
    }

    private void initView(RedEnvelopType type) {
        setEditPwdStatue(EditPwdSwitchOn());
        // Clearing the amount on every type switch means the old value is not reused under the
        // other type. Once the watcher is attached, this also re-runs checkAmount on empty text,
        // which disables Send.
        etAmount.setText("");
        switch (type) {
            case random:
                initRandomView();
                break;
            case fixed:
                initFixedView();
        }
    }

    private void initRandomView() {
        WidgetUtil.setTextIcon(this, R.id.tv_item_name, "总金额", R.drawable.icon_red_envelop_fight,
                DrawablePosition.RIGHT);
        TextView tvItemName = findViewById(R.id.tv_item_name);
        tvItemName.setCompoundDrawablePadding(10);

        tvTypeDescription.setText("当前为拼手气红包，");
        tvToggleRETypes.setText("改为普通红包");
        mMaxBalance = MAX_TOTAL_BALANCE; // 拼手气红包的最大金额范围：0.1~5000
        etAmount.setHint("0.1~5000");
        // Narrows the bound to the current count only when a valid count has already been entered.
        if (mNumIsAble && getCount() > 0) setRandomTypeHint(getCount());
    }

    private void initFixedView() {
        etAmount.setHint("0.1~200");
        WidgetUtil.setTextIcon(this, R.id.tv_item_name, "单个金额", -1,
                DrawablePosition.RIGHT);

        tvTypeDescription.setText("当前为普通红包，");
        tvToggleRETypes.setText("改为拼手气红包");
        // The fixed type keeps the bound at 200 per packet, whatever the count.
        mMaxBalance = MAX_BALANCE; // 普通红包的最大金额为 200
    }

    private void setEditPwdStatue(boolean isOpen) {
        if (isOpen) {
            etKey.setVisibility(View.VISIBLE);
        } else {
            etKey.setVisibility(View.GONE);
            etKey.setText(""); // 关闭红包口令时，同时清空口令内容
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The per-packet minimum is checked here rather than while typing, because it
                // depends on both fields.
                String errorMsg = checkAmountExtra();
                if (errorMsg != null) {
                    Tst.showShort(this, errorMsg, ToastType.WARNING);
                } else {
                    if (mWalletSummary == null) {
                        Tst.showShort(this, "网络不可用，请稍后再试", ToastType.WARNING);
                    } else {
                        // The dialog receives the full amount to pay, taken from calculateAmount,
                        // together with the wallet summary.
                        mConfirmPayDialog = ConfirmPayDialog.newInstance("发红包", calculateAmount(), mWalletSummary);
                        mConfirmPayDialog.show(getSupportFragmentManager(), "confirm");
                    }
                }
                break;
            case R.id.tv_toggle_type:
                // The toggle flips the type and rebuilds the labels, hint and bound.
                if (RedEnvelopType.random.equals(mRedEnvelopType)) {
                    mRedEnvelopType = RedEnvelopType.fixed;
                } else {
                    mRedEnvelopType = RedEnvelopType.random;
                }
                initView(mRedEnvelopType);
        }
    }

    /**
     * Returns a warning text, or null when the values are acceptable. It only applies to random
     * envelopes with more than one packet. Example: 0.5 over 6 packets is about 0.083 each, which
     * is below 0.1, so a warning is returned.
     */
    private String checkAmountExtra() {
        if (getCount() > 1 && mRedEnvelopType == RedEnvelopType.random) {
            if (getAmount() / getCount() < MIN_BALANCE) {
                return String.format("单个红包金额不能小于%s元", StringUtil.niceFormat(MIN_BALANCE));
            }
        }
        return null;
    }

    /**
     * An empty count reads as 0; any other text is parsed as an int.
     */
    private int getCount() {
        if (StringUtil.isEmpty(etCount.getText().toString())) {
            return 0;
        } else {
            return Integer.parseInt(etCount.getText().toString());
        }
    }

    private float getAmount() {
        if (StringUtil.isEmpty(etAmount.getText().toString())) {
            return 0f;
        } else {
            return Float.parseFloat(etAmount.getText().toString());
        }
    }

    /**
     * Total to be paid: the fixed type multiplies the per-packet amount by the count (2.5 × 4 =
     * 10.0), and the random type uses the entered total. Both fields must hold parseable numbers;
     * setBtnDoneEnabled only calls this after both flags are set.
     */
    public float calculateAmount() {
        int num = Integer.parseInt(etCount.getText().toString());
        float balance = Float.parseFloat(WidgetUtil.getEditText(etAmount));
        return RedEnvelopType.fixed.equals(mRedEnvelopType) ? balance * num : balance;
    }

    public static boolean EditPwdSwitchOn() {
        return (boolean) SPUtils.getInstance().get("setting_setting_edit_pwd", false);
    }

    private void afterAmountChanged(Editable editable) {
        // Debounce: each new keystroke cancels the pending check and restarts the 300 ms wait.
        handler.removeMessages(CHECK_AMOUNT);
        Message m = new Message();
        m.obj = editable;
        m.what = CHECK_AMOUNT;
        handler.sendMessageDelayed(m, 300);
    }

    private void afterPackageChanged() {
        handler.removeMessages(CHECK_PACKAGE_NUM);
        handler.sendEmptyMessageDelayed(CHECK_PACKAGE_NUM, 300);
    }

    private void checkPackageNum() {
        String numberStr = WidgetUtil.getEditText(etCount);
        // An empty count resets the hint to the random range and disables Send.
        if (StringUtil.isEmpty(numberStr)) {
            etAmount.setHint("0.1~5000");
            setBtnDoneFalseStatue();
            return;
        }
        int number = Integer.parseInt(numberStr);
        if (number < 1 || number > MAX_PACKET_NUM) {
            etCount.setTextColor(Color.RED);
            mNumIsAble = false;
            // Out-of-range counts of one or two digits, such as "0", are only marked red without a
            // toast. Longer ones, such as "201" or "000", get a warning and then fall through to
            // setBtnDoneEnabled, which disables Send because mNumIsAble is false.
            if (numberStr.length() < 3) {
                setBtnDoneFalseStatue();
                return;
            } else {
                if (number >= MAX_PACKET_NUM) {
                    Tst.showShort(this, "红包个数不能超过" + MAX_PACKET_NUM, ToastType.WARNING);
                } else {
                    Tst.showShort(this, "红包个数不能少于" + 1, ToastType.WARNING);
                }
            }
        } else {
            // For the random type, a new count changes the bound, so the current amount is
            // re-checked against it at once.
            if (RedEnvelopType.random.equals(mRedEnvelopType)) {
                setRandomTypeHint(number);
                checkAmount(etAmount.getText());
            }
            mNumIsAble = true;
            etCount.setTextColor(Color.parseColor("#7E7E8A"));
        }
        setBtnDoneEnabled();
    }

    private void checkAmount(Editable s) {
        String balanceStr = WidgetUtil.getEditText(etAmount);
        String errTip = "";
        // Cursor positions are captured before any change, so the character just before the cursor
        // can be removed.
        int start = etAmount.getSelectionStart();
        int end = etAmount.getSelectionEnd();

        if (StringUtil.isEmpty(balanceStr)) {
            mAmountIsAble = false;
            setBtnDoneFalseStatue();
            return;
        }

        if (MoneyUtil.isValidAmountFormat(balanceStr)) {
            mAmountIsAble = true;
            // 保留两位小数
            if (MoneyUtil.getNumberOfDecimalLength(balanceStr) > 2) {
                // Drops the character typed just before the cursor. Example: "1.234" with the
                // cursor at 5 deletes index 4, leaving "1.23" and the cursor at 4. setText fires
                // the watcher again, so another check follows.
                s.delete(start - 1, end);
                etAmount.setText(s);
                etAmount.setSelection(end - 1);
            }
            etAmount.setTextColor(Color.parseColor("#7E7E8A"));
            float totalBalance = Float.parseFloat(balanceStr);
            // Going over the bound turns the field red and disables Send. The toast names the 5000
            // total limit for random amounts at or above 5000, and the 200 per-packet limit
            // otherwise; for example, random 700 with 3 packets (bound 600) gets the 200 message.
            if (totalBalance > mMaxBalance) {
                mAmountIsAble = false;
                etAmount.setTextColor(Color.RED);
                if (RedEnvelopType.random.equals(mRedEnvelopType) && totalBalance >= MAX_TOTAL_BALANCE) {
                    errTip = "红包总金额不能大于" + MAX_TOTAL_BALANCE + " 元";
                } else if (totalBalance >= MAX_BALANCE) {
                    errTip = "单个红包金额不能大于 " + MAX_BALANCE + " 元";
                }
            }
            // Whole numbers such as "0" only disable Send here, so the user can go on typing "0.5".
            if (totalBalance < MIN_BALANCE) mAmountIsAble = false;
            // A value below 0.1 that already has decimals, such as "0.05", is flagged red with a
            // toast.
            if (totalBalance < MIN_BALANCE && MoneyUtil.getNumberOfDecimalLength(balanceStr) > 0) {
                mAmountIsAble = false;
                etAmount.setTextColor(Color.RED);
                errTip = "红包总金额不能小于 " + MIN_BALANCE + " 元";
            }
        } else {
            // Invalid text loses its last-typed character in the same way as extra decimals, and a
            // toast explains why.
            s.delete(start - 1, end);
            etAmount.setText(s);
            etAmount.setSelection(end - 1);
            etAmount.setTextColor(Color.RED);
            errTip = "无效的数字，请重新输入";
        }
        if (!StringUtil.isEmpty(errTip)) {
            Tst.showShort(this, errTip, ToastType.WARNING);
        }
        // Every path except empty text ends here, so Send always reflects the latest flags.
        setBtnDoneEnabled();
    }

    private void beforeKeyLengthChanged() {
        handler.removeMessages(CHECK_KEY_LENGTH);
        Message m = new Message();
        m.what = CHECK_KEY_LENGTH;
        handler.sendMessageDelayed(m, 100);
    }

    private void beforeWishMsgLengthChanged() {
        handler.removeMessages(CHECK_WISH_MSG_LENGTH);
        Message m = new Message();
        m.what = CHECK_WISH_MSG_LENGTH;
        handler.sendMessageDelayed(m, 100);
    }

    /**
     * Requires both flags and a non-empty count; the button label carries the total from
     * calculateAmount.
     */
    private void setBtnDoneEnabled() {
        if (mAmountIsAble && mNumIsAble) {
            String editText = WidgetUtil.getEditText(etCount);
            if (StringUtil.isEmpty(editText)) return;
            btnDone.setEnabled(true);
            btnDone.setText(String.format("塞钱 ￥%s元", StringUtil.niceFormat(calculateAmount())));
        } else {
            setBtnDoneFalseStatue();
        }
    }

    private void setBtnDoneFalseStatue() {
        btnDone.setText("塞钱");
        btnDone.setEnabled(false);
    }

    /**
     * Called by ConfirmPayDialog with the amount and the pay password. It sends the count, type
     * name, key text and wish message, with the message defaulted when blank. On success, it
     * copies the wish message and a locked flag (true when a key was entered) into the reply,
     * returns the reply as the result extra, closes the dialog and finishes.
     */
    @Override
    public void onConfirmPay(float totalAmount, String paypwd) {
        http.goWait(Api.get().pubRedEnvelop(
                new PostBody.PublishRedEnvelop(getWishMessage(), etKey.getText().toString(),
                        mRedEnvelopType.toString(), totalAmount,
                        Integer.parseInt(WidgetUtil.getEditText(etCount)),
                        paypwd, "/api/payment/luckymoney/publish")),
                new HttpSuccessCallback<ApiData.RedEnvelopPublish>() {
            @Override
            public void onSuccess(Call<ApiData.RedEnvelopPublish> call, Response<ApiData.RedEnvelopPublish> response) {
                Intent intent = new Intent();
                response.body().wishMessage = getWishMessage();
                response.body().locked = !StringUtil.isEmpty(etKey.getText().toString());
                L.d(TAG, "PubRedEnvelop() lmid=" + response.body().luckymoneyId);
                intent.putExtra(EXTRA_OUT_PUBLISHED_DATA, response.body());
                mConfirmPayDialog.dismiss();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Blank input falls back to the app-config default, which is also shown as the field's hint.
     */
    private String getWishMessage() {
        String defaultLM = etWishMsg.getText().toString();
        return StringUtil.isEmpty(defaultLM) ? ApiTools.getInstance().getAppConfig().defaultLuckyMessage : defaultLM;
    }
}
