/*
 * A withdrawal form that shows the wallet balance, prefills the saved account and name, and checks
 * the input on every edit. The OK button is enabled only while the amount passes MoneyUtil's check
 * against a minimum of 10 and the balance, the account has at least 6 characters and the name at
 * least 2. On submit the account format is checked, a confirmation dialog shows the amount and the
 * taxed amount, and on confirmation the account and name are saved and the withdrawal request is
 * sent. Success returns RESULT_OK and closes the screen.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提现到支付宝
 *
 */
public class DrawCashActivity extends NetActivity {

    private static final String TAG = DrawCashActivity.class.getSimpleName();

    public static final String EXTRA_WALLET_BALANCE = "balance";

    @BindView(R.id.tv_balance)
    TextView tvBalance;

    @BindView(R.id.et_alipay_account)
    EditText etAlipayAccount;
    @BindView(R.id.et_alipay_name)
    EditText etAlipayName;
    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.tv_amount_taxed)
    TextView tvAmountTaxed;
    @BindView(R.id.tv_amount_taxed_head)
    TextView tvAmountTaxedHead;
    @BindView(R.id.tv_amount_taxed_tail)
    TextView tvAmountTaxedTail;
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * Upper bound for a valid amount; it comes from the intent and defaults to 0 when the extra is
     * absent.
     */
    private float mWalletBalance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_draw_cash);
        ButterKnife.bind(this);

        mWalletBalance = getIntent().getFloatExtra(EXTRA_WALLET_BALANCE, 0.0f);

        initView();
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift as the amount
     * becomes valid or invalid.
     */
    private void showAmountTip(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        tvAmountTaxed.setVisibility(visibility);
        tvAmountTaxedHead.setVisibility(visibility);
        tvAmountTaxedTail.setVisibility(visibility);
    }

    private void initView() {
        tvBalance.setText(String.format("%s元", StringUtil.niceFormat(mWalletBalance)));
        etAlipayAccount.setText(MiscSP.getWithdrawAlipayAccount());
        etAlipayName.setText(MiscSP.getWithdrawAlipayName());

        // The amount watcher also recolours the field and refreshes the taxed-amount tip; the
        // account and name watchers below only recompute whether the button is enabled.
        etAmount.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etAmount, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                onEtChangedAmount(editText);
            }
        }));
        etAlipayAccount.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etAmount, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                onEtChangedAccount(editText);
            }
        }));
        etAlipayName.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etAmount, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                onEtChangedName(editText);
            }
        }));

        // The amount starts empty, so the taxed-amount tip starts hidden.
        showAmountTip(false);
    }

    /**
     * Delegates to MoneyUtil with the raw text, 10 as the minimum and the wallet balance as the
     * maximum.
     */
    private boolean isAmountValid() {
        return MoneyUtil.isAmountValid(getInputAmount(), 10.0f, mWalletBalance);
    }

    private void onEtChangedAmount(EditText editText) {
        // A valid amount restores the normal colour and shows the taxed amount, but enables the
        // button only if the account and name lengths also pass; an invalid one turns the text
        // red, hides the tip and always disables the button.
        if (isAmountValid()) {
            editText.setTextColor(getResources().getColor(R.color.text_main));
            showAmountTip(true);
            tvAmountTaxed.setText(MoneyUtil.getTaxedAmount(etAmount.getText().toString()));

            if (checkFieldsLength()) btnOk.setEnabled(true);
        } else {
            editText.setTextColor(Color.RED);
            showAmountTip(false);
            btnOk.setEnabled(false);
        }
    }

    /**
     * The account and name handlers apply the same rule: both amount and field lengths must pass
     * for the button to be enabled.
     */
    private void onEtChangedAccount(EditText editText) {
        if (isAmountValid() && checkFieldsLength()) btnOk.setEnabled(true);
        else btnOk.setEnabled(false);
    }

    private void onEtChangedName(EditText editText) {
        if (isAmountValid() && checkFieldsLength()) btnOk.setEnabled(true);
        else btnOk.setEnabled(false);
    }

    /**
     * Length-only check used while typing: an account of "abc12" (5 characters) or a one-character
     * name keeps the button disabled.
     */
    private boolean checkFieldsLength() {
        if (getInputAccount().length() < 6) return false;
        if (getInputName().length() < 2) return false;
        return true;
    }

    /**
     * The email or phone format is checked only when OK is tapped, not while typing, so the button
     * can be enabled for an account that is then rejected here.
     */
    private boolean checkAccountFormat() {
        return StringUtil.isValidEmail(getInputAccount()) || StringUtil.isValidPhone(getInputAccount());
    }

    private String getInputAccount() {
        return etAlipayAccount.getText().toString();
    }

    private String getInputName() {
        return etAlipayName.getText().toString();
    }

    private String getInputAmount() {
        return etAmount.getText().toString();
    }

    /**
     * Shows the format warning and stops, or asks for confirmation with the amount, the taxed
     * amount, the account, the name and a 1 to 3 working day arrival note.
     */
    public void onClickOk(View view) {
        if (!checkAccountFormat()) {
            Tst.showShort(this, "支付宝帐号格式错误 \n 请输入手机号或电子邮件地址", ToastType.WARNING);
            return;
        }

        Msgbox.showOkCancel(this,
                String.format("提现：%s元 (到账%s元)\n支付宝帐号：%s\n姓名：%s\n到账时间：1 ~ 3个工作日",
                        StringUtil.niceFormat(Float.parseFloat(getInputAmount())),
                        MoneyUtil.getTaxedAmount(getInputAmount()),
                        getInputAccount(),
                        getInputName()),
                new Msgbox.OnOkListener() {
                    @Override
                    public void onOk() {
                        // The account and name are saved before the request, so they are prefilled
                        // next time even if the withdrawal then fails.
                        MiscSP.setWithdrawAlipayAccount(getInputAccount());
                        MiscSP.setWithdrawAlipayName(getInputName());

                        withdrawCash();
                    }
                });
    }

    private void withdrawCash() {
        // Sends the amount as a float with the account and name; only the success reply is handled
        // here.
        http.goWait(Api.get().withdrawCash(new PostBody.Withdraw(
                Float.parseFloat(getInputAmount()), getInputAccount(), getInputName())),
                new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        Tst.showShort(DrawCashActivity.this, "提现请求已提交", ToastType.DONE);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The balance travels as a float extra and is read back with a 0 default in onCreate.
     */
    public static Intent newIntent(Context context, float walletBalance) {
        Intent intent = new Intent(context, DrawCashActivity.class);
        intent.putExtra(EXTRA_WALLET_BALANCE, walletBalance);
        return intent;
    }
}
