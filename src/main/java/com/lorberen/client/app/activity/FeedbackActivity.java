/*
 * Collects user feedback as a category, taken from a radio group, plus free text, and posts it to
 * the server. The right title bar button sends the text only when it is 5 to 400 characters long,
 * and finishes the screen after a successful response. The left button and the system back key
 * both go through backPressed, which asks before discarding text that has been typed.
 */
package com.lorberen.client.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackActivity extends NetActivity {

    @BindView(R.id.titlebar)
    TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        initTitleBar();
    }

    private void initTitleBar() {
        titleBar.setLeftRightClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackActivity.this.backPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackActivity.this.sendFeedback();
                    }
                }
        );
    }

    /**
     * Any checked id other than the bug option, including no selection (-1), maps to the
     * suggestion category.
     */
    private String getFeedbackType() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_feedback);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_program_bug) return "程序错误";
        else return "产品建议";
    }

    private String getFeedbackComment() {
        // The view is looked up on each call rather than kept in a bound field.
        EditText etComment = (EditText) findViewById(R.id.et_detail);
        return etComment.getText().toString();
    }

    private void backPressed() {
        // Non-empty text asks before closing. Empty text calls super.onBackPressed directly,
        // because calling this class's onBackPressed would loop back into this method.
        if (getFeedbackComment().length() > 0) {
            Msgbox.showOkCancel(this, "是否放弃反馈", new Msgbox.OnOkListener() {
                @Override
                public void onOk() {
                    finish();
                }
            }, new Msgbox.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else super.onBackPressed();
    }

    private void sendFeedback() {
        String feedbackType = getFeedbackType();
        String feedbackComment = getFeedbackComment();
        // Counts chars of the raw text. For example 4 is rejected, 5 and 400 are accepted, and 401
        // is rejected.
        if (feedbackComment.length() < 5) {
            Tst.showShort(this, "请至少输入5个字", ToastType.WARNING);
        } else if (feedbackComment.length() > 400) {
            Tst.showShort(this, "输入的字数不能超过400字", ToastType.WARNING);
        } else {
            http.goWait(Api.get().feedback(new PostBody.Feedback(feedbackType, feedbackComment)), new HttpSuccessCallback<String>() {
                @Override
                public void onSuccess(Call<String> call, Response<String> response) {
                    Tst.showShort(FeedbackActivity.this, "反馈成功，\n 感谢您宝贵的意见或建议~~~", ToastType.DONE);
                    // The screen closes only after a successful response.
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same confirmation as the title bar's left button.
        backPressed();
    }
}
