/*
 * A full-screen text input screen whose title, right-button text and hint come from Intent extras
 * set by newInstance. The caller's listener is kept in a static field, so only the most recent
 * caller's listener is kept. Tapping the title bar's right button rejects empty text, converts
 * @mentions picked through the user selector to HTML, passes the text to the listener and closes
 * the screen. Picked users are collected in atUsers by onActivityResult and read back at submit
 * time.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import java.util.HashMap;
import java.util.Map;

/**
 * 全屏输入Activity.
 * 1. 显示标题栏;
 * 2. 输入框全屏编辑;
 * <p>
 * 标题、右侧按钮文字和输入提示通过 Intent 传递, 提交结果通过静态的 OnSubmitListener 回调.
 */
public class InputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code given to the @ input filter; onActivityResult adds a picked user only when this
     * code comes back.
     */
    public static final int REQUEST_SELECT_AT_USER = 4;

    private EditText etContent;
    /**
     * Filled through UiCommon.showAtUserToEditText as users are picked, then passed to the HTML
     * conversion on submit.
     */
    private Map<String, UserLite> atUsers = new HashMap<>();

    /**
     * Static so the started activity can reach the caller's listener; newInstance sets it and a
     * successful submit clears it.
     */
    private static OnSubmitListener mSubmitListener;

    public interface OnSubmitListener {
        void onSubmit(String content);
    }

    public static void newInstance(Context context, String title, String rightText, String inputHint,
                                   OnSubmitListener submitListener) {
        Intent intent = new Intent(context, InputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("rightText", rightText);
        intent.putExtra("inputHint", inputHint);
        context.startActivity(intent);
        mSubmitListener = submitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        String title = getIntent().getStringExtra("title");
        String rightText = getIntent().getStringExtra("rightText");
        String inputHint = getIntent().getStringExtra("inputHint");

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setData(title, 0, rightText, 0);
        // Only the right button gets a listener, so onClick below treats every click it receives
        // as a submit.
        titleBarView.setLeftRightClickListener(null, this);

        etContent = (EditText) findViewById(R.id.etContent);
        etContent.setFilters(new InputFilter[]{new UiCommon.AtCharInputFilter(this, REQUEST_SELECT_AT_USER)});

        ((EditText) findViewById(R.id.etContent)).setHint(inputHint);
    }

    private String getContentText() {
        return etContent.getText().toString();
    }

    @Override
    public void onClick(View v) {
        String contentText = getContentText();
        // Empty text shows a warning toast and keeps the screen open.
        if (StringUtil.isEmpty(contentText)) {
            Tst.showShort(this, "请输入内容...", ToastType.WARNING);
            return;
        }

        // With no listener the tap does nothing: the text is not converted and the screen stays
        // open.
        if (mSubmitListener != null) {
            // The conversion runs only when the text contains an @ character.
            if (contentText.contains("@")) {
                // 将 @用户名 转换为 HTML
                contentText = StringUtil.replaceAtUserNameToHtml(contentText, atUsers, null, true);
            }

            mSubmitListener.onSubmit(contentText);
            finish();
            // Cleared after finishing so the static field stops holding the caller's listener once
            // this screen is done.
            mSubmitListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SELECT_AT_USER:
                // A missing result Intent is ignored, leaving the text and atUsers unchanged.
                if (data == null) return;

                UserLite user = (UserLite) data.getSerializableExtra("at_user");
                UiCommon.showAtUserToEditText(etContent, user, atUsers);
                break;
            default:
                break;
        }
    }
}
