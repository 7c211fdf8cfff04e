/*
 * A dialog-style editor for one piece of text. newIntent() passes the old text in under
 * EXTRA_IN_TEXT, and onCreate puts it in the editor with Save disabled. The first change reported
 * by the text watcher enables Save. Save returns the current text under EXTRA_OUT_TEXT with
 * RESULT_OK, while Cancel returns RESULT_CANCELED with no data.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.DialogActivity;
import com.lorberen.client.app.util.WidgetUtil;

// 编辑文本。
public class TextEditorActivity extends DialogActivity {

    // 传入待编辑的文本。
    public static final String EXTRA_IN_TEXT = "text_in";

    // 传出编辑后的文本。
    public static final String EXTRA_OUT_TEXT = "text_out";

    @BindView(R.id.btnCancel) TextView btnCancel;
    @BindView(R.id.btnSave) TextView btnSave;
    @BindView(R.id.editText) EditText editText;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        ButterKnife.bind(this);
        String oldText = getIntent().getStringExtra(EXTRA_IN_TEXT);

        editText.setText(oldText);
        // Save starts disabled so an unchanged text cannot be returned.
        btnSave.setEnabled(false);
        editText.addTextChangedListener(WidgetUtil.newEditorTextWatcher(
                editText, new WidgetUtil.EditorTextChangedListener() {
            @Override public void onEditorTextChanged(EditText editText) {
                // Nothing disables Save again, so it stays on even if the user restores the
                // original text.
                btnSave.setEnabled(true);
            }
        }));
    }

    public static Intent newIntent(Context context, String oldText) {
        Intent intent = new Intent(context, TextEditorActivity.class);
        intent.putExtra(EXTRA_IN_TEXT, oldText);
        return intent;
    }

    @OnClick(R.id.btnSave)
    public void onClickSave() {
        Intent intent = new Intent();

        // The caller reads the edited text under this key only when the result is RESULT_OK.
        intent.putExtra(EXTRA_OUT_TEXT, editText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.btnCancel)
    public void onClickCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
