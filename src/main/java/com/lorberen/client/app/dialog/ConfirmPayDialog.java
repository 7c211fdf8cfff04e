/*
 * Confirms a payment of a given amount by wallet balance, Alipay or WeChat Pay, and asks for a
 * wallet password when limits require it. onCreateView reads the amount and wallet summary from
 * the arguments, registers with EventBus and calls initView. initView picks the wallet if the
 * balance covers the amount, otherwise the saved previous type, and opens SelectPayTypeDialog when
 * that is UNKNOWN. The choice comes back through onActivityResult, which redraws the visible row
 * and the password field. OK either confirms at once or first fetches a prepared order for Alipay
 * or WeChat; a SUCCESS or SUSPEND result, from the Alipay listener or an EventBus event, ends in
 * doConfirm, which hands the amount and password to the host activity.
 */
package com.lorberen.client.app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alipay.helper.AlipayHelper;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseDialogFragment;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData.PayPrepareAlipay;
import com.lorberen.client.app.bean.ApiData.PayPrepareWxpay;
import com.lorberen.client.app.bean.ApiData.WalletSummary;
import com.lorberen.client.app.bean.Enum.PayType;
import com.lorberen.client.app.bean.PayResult;
import com.lorberen.client.app.bean.PayResultListener;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.event.UiEventData;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.util.WxpayHelper;
import com.lorberen.client.app.widget.TitleBarView;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import static com.lorberen.client.app.bean.Enum.PayType.WALLET;

/**
 * 确认支付弹窗
 */
public class ConfirmPayDialog extends BaseDialogFragment implements PayResultListener {

    /**
     * Request code shared with SelectPayTypeDialog, whose dismissWithResult replies with this same
     * value so onActivityResult can recognise the answer.
     */
    public static final int REQUEST_SELECT_PAY_TYPE = 1;

    //immutable fields
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_AMOUNT = "amount";
    public final static String EXTRA_WALLET = "wallet";

    //不用输入密码，可以直接支付最大金额
    public final static float WITHOUT_PSW_ONE_PAYOUT = 10;//单次支付最大金额
    //不用输入密码, 每天最大支付金额
    public final static float WITHOUT_PSW_DAY_PAYOUT = 100;//累计支付最大金额

    private float mAmount;
    /**
     * Current method; its ordinal is the index of the visible child in containerPayType, and
     * ALIPAY or WECHAT selects the prepare-order path in onClickOk.
     */
    private PayType mPayType;
    /**
     * Supplies balance and todayPayout and is dereferenced without checks, so newInstance must be
     * given a non-null summary.
     */
    private WalletSummary mWalletSummary;
    private Unbinder unbinder;
    @BindView(R.id.titlebar) TitleBarView titlebar;
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.cb_wallet) SettingRowView cbWallet;
    @BindView(R.id.cb_alipay) SettingRowView cbAlipay;
    @BindView(R.id.cb_wechat) SettingRowView cbWechat;
    @BindView(R.id.container_pay_type) LinearLayout containerPayType;
    @BindView(R.id.et_wallet_password) EditText etWalletPassword;
    @BindView(R.id.btn_ok) Button btnOk;

    /**
     * Packs title, amount and wallet summary into the arguments so they survive fragment
     * recreation; the summary is stored as a Serializable.
     */
    public static ConfirmPayDialog newInstance(String title, float amount, WalletSummary wallet){
        ConfirmPayDialog dlg = new ConfirmPayDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putFloat(EXTRA_AMOUNT, amount);
        args.putSerializable(EXTRA_WALLET, wallet);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();
        WidgetUtil.setDialogWidth(this, R.dimen.input_amount_dlg_width);
    }

    private AlipayHelper mAlipayHelper;
    private WxpayHelper mWxpayHelper;
    /**
     * Keeps a second text watcher off the password field, since showWalletPassword runs again on
     * every pay type change; it is reset in onCreateView because a new view brings a new EditText.
     */
    private boolean mPasswordWatcherAdded;

    //余额支付时才需要输入支付密码
    private boolean isNeedInputPassword(){
        // Only the wallet path can need a password: a single payment of 10 or more, or one that
        // pushes today's total past 100. For example, 5 with todayPayout 95 gives 100, which is
        // not over the limit, so no password is asked; with todayPayout 96 it gives 101 and a
        // password is required.
        if (mPayType == WALLET){
            if (mAmount >= WITHOUT_PSW_ONE_PAYOUT || mAmount + mWalletSummary.todayPayout > WITHOUT_PSW_DAY_PAYOUT) {
                return true;
            }
        }
        return false;
    }

    private void showWalletPassword() {
        if (isNeedInputPassword()){
            etWalletPassword.setVisibility(View.VISIBLE);
            // OK is enabled only while the typed text passes StringUtil.isValidPassword.
            btnOk.setEnabled(StringUtil.isValidPassword(etWalletPassword.getText().toString()));
            if (!mPasswordWatcherAdded) {
                mPasswordWatcherAdded = true;
                etWalletPassword.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etWalletPassword, new WidgetUtil.EditorTextChangedListener() {
                    @Override
                    public void onEditorTextChanged(EditText v) {
                        btnOk.setEnabled(StringUtil.isValidPassword(v.getText().toString()));
                    }
                }));
            }
        }else{
            // With no password needed, OK is enabled and the field hidden; any text already typed
            // stays in the field and doConfirm still passes it on.
            btnOk.setEnabled(true);
            etWalletPassword.setVisibility(View.GONE);
        }
    }


    private void initPayType(View v, PayType payType){
        // Shows only the child whose index equals the pay type's ordinal, so the children of
        // containerPayType must follow the order of the PayType constants; an ordinal past the
        // last child hides them all.
        for (int i=0; i < containerPayType.getChildCount(); i++){
            View child = containerPayType.getChildAt(i);
            if (payType.ordinal() == i){
                child.setVisibility(View.VISIBLE);
            } else{
                child.setVisibility(View.GONE);
            }
        }

        showWalletPassword();
    }

    private void initView(final View v){
        titlebar.setTitle(getArguments().getString(EXTRA_TITLE));
        titlebar.setLeftRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//点击叉叉
            }
        }, null);
        tvAmount.setText(StringUtil.niceFormat(mAmount));

        //默认选中钱包支付
        if (mWalletSummary.balance >= mAmount) {
            mPayType = WALLET;
        } else{
            mPayType = MiscSP.getPrevSelectPayType();
        }

        //取上次一次选择的支付方式，如果未设置，则让用户选择
        if (mPayType == PayType.UNKNOWN){
            onClickPayType();
        }
        initPayType(v, mPayType);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });

        cbWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPayType();
            }
        });

        cbAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPayType();
            }
        });

        cbWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPayType();
            }
        });

        cbWallet.setMinorText(String.format("%s元", StringUtil.niceFormat(mWalletSummary.balance)));
    }

    private void onClickPayType() {
        // The selector gets the balance and amount so it can disable the wallet row when the
        // balance is short; setTargetFragment lets it call back into onActivityResult.
        SelectPayTypeDialog dlg = SelectPayTypeDialog.newInstance(mWalletSummary.balance, mAmount);
        dlg.setTargetFragment(this, REQUEST_SELECT_PAY_TYPE);
        dlg.show(getFragmentManager(), "pay-type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WidgetUtil.setDialogStyleAsRound(this);
        // Registered here and unregistered in onDestroy, so PayResultEvent posts reach onEvent
        // while the dialog exists.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.dialog_confirm_amount, container);
        unbinder = ButterKnife.bind(this, v);
        mPasswordWatcherAdded = false;
        mAmount = getArguments().getFloat(EXTRA_AMOUNT);
        mWalletSummary = (WalletSummary) getArguments().getSerializable(EXTRA_WALLET);

        //1.支付宝
        mAlipayHelper = new AlipayHelper(getActivity(), this);
        //2.微信
        mWxpayHelper = new WxpayHelper();

        // The amount, the wallet summary and both helpers must be set before this call, because
        // initView reads them and may open the selector straight away.
        initView(v);
        return v;
    }


    public interface OnConfirmPay{
        void onConfirmPay(float amount, String password);
    }

    private void doConfirm(){
        // The host activity must implement OnConfirmPay or the cast throws ClassCastException; the
        // password text is sent even when the field is hidden.
        OnConfirmPay listener = (OnConfirmPay) getActivity();
        listener.onConfirmPay(mAmount, etWalletPassword.getText().toString());
    }

    public void onClickOk(){

        // The host must be a NetActivity; goWait runs the prepare request and the callback starts
        // the payment with the response body.
        NetActivity act = (NetActivity) getActivity();
        switch (mPayType){
            case ALIPAY://支付宝
            {
                act.http.goWait(Api.get().getPrepareForAlipay(), new HttpSuccessCallback<PayPrepareAlipay>() {
                    @Override
                    public void onSuccess(Call<PayPrepareAlipay> call, Response<PayPrepareAlipay> response) {
                        // The order id comes from the server's prepare response; AlipayHelper was
                        // given this dialog as its listener in onCreateView, so its result lands
                        // in onPayResult.
                        mAlipayHelper.doPay(mAmount, response.body().orderId);
                    }
                });
                break;
            }
            case WECHAT://微信
            {
                // Rounded to whole cents: 12.5 yuan becomes 1250.
                final int cents = Math.round(mAmount * 100);
                act.http.goWait(Api.get().getPrepareForWxpay(cents), new HttpSuccessCallback<PayPrepareWxpay>() {
                    @Override
                    public void onSuccess(Call<PayPrepareWxpay> call, Response<PayPrepareWxpay> response) {
                        mWxpayHelper.doPay(response.body());
                    }
                });

                break;
            }
            // WALLET and any other type confirm directly with no prepared order; the password rule
            // is enforced beforehand through the OK button's enabled state.
            default:
                doConfirm();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PAY_TYPE){
            // Non-negative codes are the index chosen in the selector, used as a PayType ordinal;
            // CANCEL (-1) closes this dialog too and abandons the payment.
            if (resultCode >= 0){
                mPayType = PayType.values()[resultCode];
                initPayType(getView(), mPayType);
            }else{
                dismiss();//点击取消按钮，取消支付
            }
        }
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // SUSPEND is treated like SUCCESS and confirms; any other result leaves the dialog open.
        if (payResult == PayResult.SUCCESS || payResult == PayResult.SUSPEND){
            doConfirm();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscriber method for greenrobot EventBus, found by its name onEvent and its parameter type;
     * the event's data is cast to PayResultData.
     */
    public void onEvent(UiEvent.PayResultEvent e){
        UiEventData.PayResultData data = (UiEventData.PayResultData) e.data;
        onPayResult(data.payResult);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so the dialog's views must not be touched after this.
        unbinder.unbind();
    }
}
