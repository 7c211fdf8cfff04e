/*
 * Lets the user pick a payment method for ConfirmPayDialog and reports the pick back to it. The
 * title shows the amount, the wallet row is disabled when the amount exceeds the balance, and the
 * WeChat row is disabled when WxpayHelper reports it unavailable. Checking a row, tapping the
 * close button and pressing the back key each end in dismissWithResult. It calls the target
 * fragment's onActivityResult with REQUEST_SELECT_PAY_TYPE and either the checked index or CANCEL.
 */
package com.lorberen.client.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.zaldetra.library.seedView.RadioGroupDelegate;
import com.github.zaldetra.library.seedView.RadioGroupLinearLayout;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.util.WxpayHelper;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;

public class SelectPayTypeDialog extends DialogFragment {

    public final static String EXTRA_WALLET_BALANCE = "wallet_balance";
    public final static String EXTRA_AMOUNT = "balance_is_enough";
    /**
     * Result code for a cancelled choice; ConfirmPayDialog treats any negative code as a cancel
     * and closes itself.
     */
    public final static int CANCEL = -1;
    private Unbinder unbinder;
    @BindView(R.id.titlebar) TitleBarView titlebar;
    @BindView(R.id.rg_pay_type) RadioGroupLinearLayout rgPayType;
    @BindView(R.id.cb_wallet) SettingRowView cbWallet;
    @BindView(R.id.cb_alipay) SettingRowView cbAlipay;
    @BindView(R.id.cb_wechat) SettingRowView cbWechat;

    public static SelectPayTypeDialog newInstance(float walletBalance, float amount) {
        SelectPayTypeDialog dlg = new SelectPayTypeDialog();
        Bundle args = new Bundle();
        args.putFloat(EXTRA_WALLET_BALANCE, walletBalance);
        args.putFloat(EXTRA_AMOUNT, amount);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(R.dimen.select_pay_type_dlg_width);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WidgetUtil.setDialogStyleAsRound(this);
        View v = inflater.inflate(R.layout.dialog_select_pay_type, container);
        unbinder = ButterKnife.bind(this, v);
        L.d("test","111");
        titlebar.setLeftRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(CANCEL);
            }
        }, null);
        // The back key reports CANCEL; returning false leaves the key event to the dialog's normal
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWithResult(CANCEL);
                }
                return false;
            }
        });

        float walletBalance = getArguments().getFloat(EXTRA_WALLET_BALANCE);
        float amount = getArguments().getFloat(EXTRA_AMOUNT);
        String str = String.format("待支付( ￥ %s )", StringUtil.niceFormat(amount));
        titlebar.setTitle(str);

        //判断可用余额是否足够
        String remainText = String.format("(剩余￥%s)", StringUtil.niceFormat(walletBalance));
        // Strictly greater, so an exact balance still allows the wallet: balance 50 with amount 50
        // keeps the row enabled, while amount 50.01 disables it.
        if (amount > walletBalance) {
            remainText += " 余额不足";
            cbWallet.setEnabled(false);//不足
        }
        cbWallet.setMinorText(remainText);

        rgPayType.getDelegate().setOnCheckedChangeListener(new RadioGroupDelegate.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupDelegate delegate, Checkable checkedView) {
                // The checked index becomes the PayType ordinal on the receiving side; only
                // indices above 0 are saved as the previous choice, but every index is returned.
                int pos = delegate.getCheckedIndex();
                if (pos > 0) {
                    MiscSP.setPrevSelectPayType(pos);
                }
                dismissWithResult(pos);
            }
        });

        //判断是否装了微信客户端
        WxpayHelper helper = new WxpayHelper();
        // When WxpayHelper reports no usable WeChat client, the row stays visible but is disabled
        // and carries an explanatory note.
        if (!helper.isAvaliable()) {
            cbWechat.setMinorText("没有安装微信");
            cbWechat.setEnabled(false);
        }

        ButterKnife.bind(this, v);
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    private void dismissWithResult(int result) {
        // Needs the target fragment set by ConfirmPayDialog.onClickPayType; the result is
        // delivered synchronously, before this dialog is dismissed.
        getTargetFragment().onActivityResult(ConfirmPayDialog.REQUEST_SELECT_PAY_TYPE, result, null);
        dismiss();
    }
}
