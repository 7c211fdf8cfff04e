/*
 * Binds the eight views of DrawCashActivity by id: the balance label, the account, name and amount
 * inputs, the three taxed-amount labels and the OK button. Each lookup fails at bind time if its
 * view is missing or has the wrong type. The one-argument constructor searches from the window's
 * decor view.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class DrawCashActivity_ViewBinding implements Unbinder {
	private DrawCashActivity target;

	@UiThread
	public DrawCashActivity_ViewBinding(DrawCashActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public DrawCashActivity_ViewBinding(DrawCashActivity target, View source) {
		this.target = target;

		// The field names in quotes only label the error raised when a lookup fails.
		target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
		target.etAlipayAccount = Utils.findRequiredViewAsType(source, R.id.et_alipay_account, "field 'etAlipayAccount'", EditText.class);
		target.etAlipayName = Utils.findRequiredViewAsType(source, R.id.et_alipay_name, "field 'etAlipayName'", EditText.class);
		target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
		target.tvAmountTaxed = Utils.findRequiredViewAsType(source, R.id.tv_amount_taxed, "field 'tvAmountTaxed'", TextView.class);
		target.tvAmountTaxedHead = Utils.findRequiredViewAsType(source, R.id.tv_amount_taxed_head, "field 'tvAmountTaxedHead'", TextView.class);
		target.tvAmountTaxedTail = Utils.findRequiredViewAsType(source, R.id.tv_amount_taxed_tail, "field 'tvAmountTaxedTail'", TextView.class);
		target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DrawCashActivity target = this.target;
		// unbind may run once: it clears the target reference first, so a second call throws
		// instead of nulling fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// All eight fields are nulled so the activity no longer holds references to its views
		// after unbinding.
		target.tvBalance = null;
		target.etAlipayAccount = null;
		target.etAlipayName = null;
		target.etAmount = null;
		target.tvAmountTaxed = null;
		target.tvAmountTaxedHead = null;
		target.tvAmountTaxedTail = null;
		target.btnOk = null;
	}
}
