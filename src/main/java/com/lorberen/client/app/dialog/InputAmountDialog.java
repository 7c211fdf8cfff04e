/*
 * Asks the user for an amount between 0 and MAX_AMOUNT, turning the text red and disabling OK
 * while the input fails MoneyUtil.isAmountValid. OK parses the text as a float, hands it to the
 * host activity through OnAmountInputted and closes the dialog; the close icon only dismisses it.
 */
package com.lorberen.client.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.WidgetUtil;

/**
 * 输入金额
 */
public class InputAmountDialog extends DialogFragment {

    private EditText etAmount;
    private Button btnOk;
    /**
     * Upper bound used both in the hint text and in the validity check, so changing it updates
     * both.
     */
    private int MAX_AMOUNT = 1000;

    public static InputAmountDialog newInstance() {
        return new InputAmountDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window width comes from the same dimension ConfirmPayDialog uses and is applied on
        // every resume.
        int width = getResources().getDimensionPixelSize(R.dimen.input_amount_dlg_width);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WidgetUtil.setDialogStyleAsRound(this);
        View v = inflater.inflate(R.layout.dialog_input_amount, container);
        initView(v);
        return v;
    }

    private void initView(View v) {
        etAmount = ButterKnife.findById(v, R.id.et_amount);
        btnOk = ButterKnife.findById(v, R.id.btn_ok);
        WidgetUtil.setCursorPositionToEnd(etAmount);

        // Looks up the same btn_ok view again; it is the one already stored in btnOk.
        ButterKnife.findById(v, R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });

        etAmount.setHint("不超过" + MAX_AMOUNT);

        etAmount.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etAmount, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText v) {
                // Runs on every text change with bounds 0 and MAX_AMOUNT; whether those bounds are
                // inclusive is decided by MoneyUtil.
                boolean isValid = MoneyUtil.isAmountValid(v.getText().toString(), 0, MAX_AMOUNT);
                if (isValid) {
                    v.setTextColor(getResources().getColor(R.color.text_main));
                    btnOk.setEnabled(true);
                } else {
                    v.setTextColor(Color.RED);
                    btnOk.setEnabled(false);
                }
            }
        }));

        ButterKnife.findById(v, R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnAmountInputted {
        void onAmountInputted(float amount);
    }

    public void onClickOk() {
        // The host activity must implement OnAmountInputted; the callback runs before dismiss.
        OnAmountInputted act = (OnAmountInputted) getActivity();
        float amount = Float.parseFloat(etAmount.getText().toString());
        act.onAmountInputted(amount);
        dismiss();
    }
}
