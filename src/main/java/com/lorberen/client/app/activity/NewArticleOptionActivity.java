/*
 * A bottom-anchored dialog that lets the user pick between writing an article and importing one
 * from the web. Both choices first run BindPhoneUtil.check. Only when its listener reports that no
 * binding is required does the code launch the next screen, set RESULT_OK and close. Cancel just
 * finishes, so the caller gets Android's default RESULT_CANCELED.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.WidgetUtil;

public class NewArticleOptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with the dialog-like
        // style.
        setTheme(R.style.AppTheme_LikeDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_article_option);
        WidgetUtil.patchActivityAsDialogBottomFullscreen(this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tvWriteArticle)
    public void onClickWriteArticle() {
        BindPhoneUtil.check(this, new BindPhoneUtil.ContinueListener() {
            @Override
            public void onContinue(boolean mustBind) {
                // If binding is required, nothing happens here: the dialog stays open and no
                // result is set.
                if (mustBind) return;
                startActivity(AskActivity.newIntent(NewArticleOptionActivity.this, QuestionType.ARTICLE));
                // RESULT_OK is sent without an Intent, so NewContentActivity's handler returns
                // early because data is null.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @OnClick(R.id.tvCrawlArticle)
    public void onClickCrawlArticle() {
        BindPhoneUtil.check(this, new BindPhoneUtil.ContinueListener() {
            @Override
            public void onContinue(boolean mustBind) {
                if (mustBind) return;
                startActivity(WebCrawlerActivity.newIntentCrawlArticle(NewArticleOptionActivity.this));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @OnClick(R.id.tvCancel)
    public void onClickCancel() {
        finish();
    }
}
