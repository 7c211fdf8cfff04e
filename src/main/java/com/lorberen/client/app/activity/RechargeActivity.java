/*
 * Lets the user top up a balance by entering an amount and paying through Alipay or WeChat Pay.
 * onCreate restores the last chosen method and falls back to Alipay when WeChat Pay is
 * unavailable. It enables OK only while the amount is a positive number with at most two decimals.
 * onClickOk saves the method, fetches a prepare record from the server and hands it to the
 * matching helper. Results arrive either through onPayResult, as the listener given to the Alipay
 * helper, or as a PayResultEvent on EventBus, which onEvent forwards to it.
 */
package com.lorberen.client.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.helper.AlipayHelper;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.PayType;
import com.lorberen.client.app.bean.PayResult;
import com.lorberen.client.app.bean.PayResultListener;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.event.UiEventData;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.util.WxpayHelper;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RechargeActivity extends NetActivity implements PayResultListener {
    @BindView(R.id.rg_pay_type)
    RadioGroup rgPayType;
    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.rb_wechat)
    RadioButton rbWechat;

    /**
     * Created in onCreate with this activity as both its context and its result listener.
     */
    private AlipayHelper mAlipayHelper;
    private WxpayHelper mWxpayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);

        mAlipayHelper = new AlipayHelper(this, this);
        mWxpayHelper = new WxpayHelper();

        // Any stored type other than ALIPAY selects WeChat Pay.
        if (MiscSP.getPrevSelectPayType() == PayType.ALIPAY) {
            rgPayType.check(R.id.rb_alipay);
        } else {
            rgPayType.check(R.id.rb_wechat);
        }
        rbWechat.setEnabled(mWxpayHelper.isAvaliable());
        // 没有安装微信时说明原因，并改选支付宝，否则默认选中的是不能用的微信
        if (!rbWechat.isEnabled()) {
            rbWechat.setText("微信支付（没有安装微信）");
            rgPayType.check(R.id.rb_alipay);
        }
        // Stays disabled until the watcher below sees a valid amount.
        btnOk.setEnabled(false);
        etAmount.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etAmount, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                String stAmount = etAmount.getText().toString();
                float amount;
                try {
                    // Empty or unparsable text counts as 0, so it falls into the invalid branch.
                    amount = stAmount.length() > 0 ? Float.parseFloat(stAmount) : 0;
                } catch (NumberFormatException e) {
                    amount = 0;
                }

                // For example, "12.34" is positive with two decimals, so OK is enabled. "12.345"
                // has three decimals and "0" is not positive, so both turn red and disable OK.
                if (amount > 0 && MoneyUtil.getNumberOfDecimal(stAmount) < 3) {
                    editText.setTextColor(getResources().getColor(R.color.text_main));
                    btnOk.setEnabled(true);
                } else {
                    editText.setTextColor(Color.RED);
                    btnOk.setEnabled(false);
                }
            }
        }));
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // Any other result leaves the page open so the user can try again.
        if (payResult == PayResult.SUCCESS || payResult == PayResult.SUSPEND) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private PayType getPayType() {
        // Anything but the Alipay button, including no selection, counts as WeChat Pay.
        return rgPayType.getCheckedRadioButtonId() == R.id.rb_alipay ? PayType.ALIPAY : PayType.WECHAT;
    }

    public void onClickOk(View view) {
        // Stored as the ordinal; onCreate reads it back to preselect the same method next time.
        MiscSP.setPrevSelectPayType(getPayType().ordinal());
        // Relies on the text watcher having enabled OK only for a parsable, positive amount.
        final float amount = Float.parseFloat(etAmount.getText().toString());
        switch (getPayType()) {
            case WECHAT: {
                // WeChat Pay takes the amount in cents, so 12.34 becomes 1234. Rounding rather
                // than truncating keeps a float product that lands a hair below a whole number
                // from losing a cent.
                http.goWait(Api.get().getPrepareForWxpay(Math.round(amount * 100)), new HttpSuccessCallback<ApiData.PayPrepareWxpay>() {
                    @Override
                    public void onSuccess(Call<ApiData.PayPrepareWxpay> call, Response<ApiData.PayPrepareWxpay> response) {
                        mWxpayHelper.doPay(response.body());
                    }
                });
                break;
            }
            default: {
                // This prepare call yields only an order id; the amount is passed to the helper
                // together with it.
                http.goWait(Api.get().getPrepareForAlipay(), new HttpSuccessCallback<ApiData.PayPrepareAlipay>() {
                    @Override
                    public void onSuccess(Call<ApiData.PayPrepareAlipay> call, Response<ApiData.PayPrepareAlipay> response) {
                        mAlipayHelper.doPay(amount, response.body().orderId);
                    }
                });
                break;
            }
        }
    }

    public void onEvent(UiEvent.PayResultEvent event) {
        // EventBus delivers to this method by its onEvent name. The payload is cast to
        // PayResultData and handled exactly like a direct result.
        onPayResult(((UiEventData.PayResultData) event.data).payResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again each time the screen comes back, so this check avoids registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 微信支付时本页被微信盖住而 onStop，结果在那之后才到，所以到关闭时才停止接收
        EventBus.getDefault().unregister(this);
    }
}
