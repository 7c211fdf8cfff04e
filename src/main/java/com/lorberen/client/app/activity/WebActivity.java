package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WebViewUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.TextsListDialog;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;

/**
 * 应用内浏览器：标题栏、加载进度、后退/前进，以及"浏览器打开、复制链接"选项
 */
public class WebActivity extends BaseActivity implements TextsListDialog.OnSelect {
    public static final String TAG = "WebActivity";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final int REQUEST_WEB_OPTION = 1;

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnForward)
    ImageButton btnForward;
    @BindView(R.id.btnOption)
    ImageView btnOption;

    /**
     * 为空时标题取网页的标题
     */
    private String title;

    /**
     * @param title 标题，传 "" 则显示网页自己的标题
     */
    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!StringUtil.isEmpty(title)) {
            titlebar.setTitle(title);
        }

        initWebView();
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void initWebView() {
        WebCrawlerActivity.settingWebView(this, webView);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbLoading.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
                pbLoading.setProgress(newProgress);
                updateNavButtons();
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (StringUtil.isEmpty(title) && pageTitle != null) {
                    titlebar.setTitle(pageTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d(TAG, "shouldOverrideUrlLoading() url = " + url);
                // 网页链接在本页打开，其它（weplant:// 等）交给应用内的链接处理
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                WeplantURLSpan.openUrlInApp(url, WebActivity.this);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateNavButtons();
            }
        });

        btnBack.setEnabled(false);
        btnForward.setEnabled(false);
    }

    private void updateNavButtons() {
        btnBack.setEnabled(webView.canGoBack());
        btnForward.setEnabled(webView.canGoForward());
    }

    private String getCurrentUrl() {
        String url = webView.getUrl();
        return StringUtil.isEmpty(url) ? getIntent().getStringExtra(EXTRA_URL) : url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtil.destroy(webView);
    }

    // 返回键先在网页内后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btnBack)
    public void onClickWebBack() {
        webView.goBack();
    }

    @OnClick(R.id.btnForward)
    public void onClickWebForward() {
        webView.goForward();
    }

    @OnClick(R.id.btnOption)
    public void onClickWebOption() {
        TextsListDialog.getInstance("浏览器打开,复制链接".split(","), REQUEST_WEB_OPTION)
                .show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onTextsListSelect(int position, String text, int requestCode, long param) {
        if (position == 0) { // "浏览器打开"
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentUrl())));
        } else if (position == 1) { // "复制链接"
            ClipboardUtil.copy(this, getCurrentUrl());
        }
    }
}
