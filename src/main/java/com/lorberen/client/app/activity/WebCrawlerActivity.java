/*
 * Hosts a WebView in which the user loads a page and then either collects its images or forwards
 * it as an article, depending on the crawl type passed in the launching Intent. Once a load
 * finishes, injected JavaScript calls back into the JsBridge registered as "HtmlOut" to keep a
 * copy of the page markup. Pressing save injects the same script again; the bridge stores the
 * markup and posts onJsDone, which hands it to either the image extractor or the article flow. The
 * article flow asks the server whether forwarding is allowed, tries a cloud fetch, and falls back
 * to ArticleCrawlerActivity, whose OK result finishes this screen.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.articlePaser.ArticleCrawlerModel;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.WebSaveImageInfo;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WebViewUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.TextsListDialog;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The url field is the single source of the current address: getWebUrl reads it for loading,
 * saving, forwarding, opening externally and copying, and navigation inside the WebView writes
 * back into it.
 */
public class WebCrawlerActivity extends NetActivity implements TextsListDialog.OnSelect {
    public static final String TAG = "WebSaveImageActivity";
    public static final int REQUEST_CRAWL_ARTICLE = 1;
    public static final int REQUEST_WEB_OPTION = 2;
    public static final String EXTRA_CRAWL_TYPE = "extra_crawl_type";
    public static final String EXTRA_OPEN_URL = "extra_open_url";

    /**
     * Mode is carried in the Intent as an ordinal, so the order of these constants is part of the
     * contract between the newIntent factories and onCreate.
     */
    enum CrawlType {
        CRAWL_IMAGE,
        CRAWL_ARTICLE,
    }

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnForward)
    ImageButton btnForward;
    @BindView(R.id.btnClose)
    ImageView btnClose;
    @BindView(R.id.btnSave)
    TextView btnSave;
    @BindView(R.id.btnGo)
    TextView btnGo;
    @BindView(R.id.btnOption)
    ImageView btnOption;
    @BindView(R.id.ivMask)
    ImageView ivMask;
    @BindView(R.id.etUrl)
    EditText etUrl;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.ivPaste)
    ImageView ivPaste;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvHintHowTo)
    TextView tvHintHowTo;

    /**
     * Set on the first load; from then on the focus listener may show ivMask over the page while
     * the url field is being edited.
     */
    private boolean webViewHasGo;

    private CrawlType crawlType;

    private String getWebUrl() {
        return urlAddHttp(etUrl.getText().toString());
    }

    @NonNull
    private static String urlAddHttp(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    private String getWebUrlBase() {
        return getWebUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_crawler);
        ButterKnife.bind(this);

        // The extra must be a valid ordinal; a missing extra defaults to 0, which selects
        // CRAWL_IMAGE.
        this.crawlType = CrawlType.values()[getIntent().getIntExtra(EXTRA_CRAWL_TYPE, 0)];
        initView();
    }

    private void initView() {
        switch (crawlType) {
            default:
            // Article mode also serves as the fallback branch, although any CrawlType value
            // reaches one of the two named cases.
            case CRAWL_ARTICLE:
                btnSave.setText("转发");
                tvHintHowTo.setText("提示：粘贴网址，点击[转发]按钮\n支持：微信公众号、微博、今日头条等");

                // 检查是否有剪贴板数据
                CharSequence text = ClipboardUtil.getText(this);
                // Without an http-like clipboard entry the user is told to copy a link and the
                // screen closes on OK; the break still lets the shared setup below the switch run.
                if (StringUtil.isEmpty(text) || !text.toString().startsWith("http")) {
                    Msgbox.showOk(this, "请先复制文章链接", "知道了", new Msgbox.OnOkListener() {
                        @Override public void onOk() {
                            finish();
                        }
                    });
                    break;
                }

                // Paste and load are deferred through post rather than called inline.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onClickPaste();
                        onClickGo();
                    }
                });
                break;
            case CRAWL_IMAGE:
                btnSave.setText("采集");
                tvHintHowTo.setText("提示：输入网址，点击[采集]按钮\n即可采集网页图片");
                break;
        }

        // Save stays hidden and disabled until onProgressChanged reports 100, and Go stays
        // disabled until the text watcher sees a non-empty address.
        ivPaste.setVisibility(ClipboardUtil.hasText(this) ? View.VISIBLE : View.INVISIBLE);
        btnSave.setVisibility(View.GONE);

        btnGo.setVisibility(View.VISIBLE);
        btnGo.setEnabled(false);
        btnSave.setEnabled(false);

        webView.setVisibility(View.INVISIBLE);

        pbLoading.setVisibility(View.INVISIBLE);

        tvHintHowTo.setVisibility(View.VISIBLE);

        etUrl.requestFocus();
        // Gaining focus shows Go, plus the mask only after a page has been loaded; losing focus
        // hides both.
        etUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                ivPaste.setVisibility(View.INVISIBLE);
                btnGo.setVisibility(hasFocus ? View.VISIBLE: View.GONE);
                ivMask.setVisibility(hasFocus && webViewHasGo ? View.VISIBLE: View.GONE);
                L.d(TAG, "AAA");
            }
        });
        etUrl.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etUrl, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editor) {
                btnGo.setEnabled(editor.getText().length() > 0);
                ivPaste.setVisibility(View.INVISIBLE);
            }
        }));
        // The keyboard's Go action loads the page directly; other actions return false so the
        // default handling applies.
        etUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    webViewGo();
                    return true;
                }
                return false;
            }
        });

        initWebView();

        // When an address is supplied, it is normalized with urlAddHttp and loaded at once.
        String openUrl = getIntent().getStringExtra(EXTRA_OPEN_URL);
        if (!StringUtil.isEmpty(openUrl)) {
            etUrl.setText(urlAddHttp(openUrl));
            webViewGo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtil.destroy(webView);
    }

    /**
     * Save is disabled again here, so a new load cannot be saved until its progress reaches 100.
     */
    private void webViewGo() {
        webViewHasGo = true;
        btnSave.setEnabled(false);
        tvHintHowTo.setVisibility(View.INVISIBLE);
        ivMask.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        pbLoading.setProgress(0);
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
        webView.loadUrl(getWebUrl());
        KeyboardUtils.closeKeyboard(etUrl, this);
    }

    /**
     * Reflection reaches setAllowUniversalAccessFromFileURLs on API 16 and above; any of the four
     * caught reflection exceptions is printed and otherwise ignored, leaving the other settings in
     * place.
     */
    public static void settingWebView(Context context, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // invoked by reflection
                Method m = webView.getSettings().getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webView.getSettings(), true);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void initWebView() {
        settingWebView(this, webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The name "HtmlOut" must match window.HtmlOut in the script built by getJsCallStatement,
        // or the markup never reaches the bridge.
        webView.addJavascriptInterface(jsBridge, "HtmlOut");

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // adjust ProgressBar
                L.d(TAG, "web loading progress = " + newProgress);
                // The bar is shown only below 100, and any progress event hides Go; at 100, Save
                // appears and the history buttons are refreshed.
                pbLoading.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
                pbLoading.setProgress(newProgress);

                btnGo.setVisibility(View.GONE);
                if (newProgress >= 100) {
                    btnSave.setVisibility(View.VISIBLE);
                    btnSave.setEnabled(true);
                    btnBack.setEnabled(webView.canGoBack());
                    btnForward.setEnabled(webView.canGoForward());
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Passing pageFinished true makes the bridge store the markup in
                // htmlSourcePageFinished only, without triggering onJsDone; onClickSave later
                // inspects that copy.
                String jsCallStatement = getJsCallStatement(false, true);
                L.v(TAG, "onPageFinished() jsCallStatement = " + jsCallStatement);

                // capture the html source once the page has loaded
                webView.loadUrl(jsCallStatement);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; copying http(s) links
                // into etUrl keeps getWebUrl in step with the page actually shown.
                btnBack.setEnabled(webView.canGoBack());
                btnForward.setEnabled(webView.canGoForward());
                if (url.startsWith("http")) {
                    etUrl.setText(url);
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load of a page that has a certificate error.
                handler.cancel();
            }
        });

        btnBack.setEnabled(false);
        btnForward.setEnabled(false);
    }

    /**
     * Empty input and unparsable text both give 0; for example "300" gives 300, while "300px"
     * gives 0.
     */
    public static int str2Int(String str) {
        if (StringUtil.isEmpty(str)) {
            return 0;
        }

        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            L.e(TAG, "str2Int: NumberFormatException! str=" + str);
            return 0;
        }
    }

    public static ArrayList<WebSaveImageInfo> getImageUrlsFromHtml(String html, String webUrl) {
        ArrayList<WebSaveImageInfo> imageUrls = new ArrayList<>();
        // An empty document yields an empty list.
        if (html.length() == 0) {
            return imageUrls;
        }
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsByTag("img");
        if (StringUtil.isEmpty(doc.baseUri())) {
            doc.setBaseUri(webUrl);
        }
        for (Element element : elements) {
            String url = element.absUrl("src");
            if (StringUtil.isEmpty(url)) {
                // When src is absent, the dataimg attribute is tried; images with neither are
                // skipped.
                url = element.absUrl("dataimg");
            }
            if (StringUtil.isEmpty(url)) {
                continue;
            }
            WebSaveImageInfo img = new WebSaveImageInfo();
            img.referUrl = webUrl;
            img.url = url;
            img.text = element.attr("alt");
            // Missing or non-numeric width and height attributes become 0 through str2Int.
            img.size.width = str2Int(element.attr("width"));
            img.size.height = str2Int(element.attr("height"));
            // Duplicates are dropped with contains, which compares entries through
            // WebSaveImageInfo.equals.
            if (!imageUrls.contains(img)) {
                imageUrls.add(img);
            }
        }
        return imageUrls;
    }

    // 本地文章自动抓取与重定向
    private void prepareFetchArticle() {
        // The permission check uses the address currently in the url field, not the address the
        // markup was captured from.
        http.goWait(Api.get().checkArticleCrawlPermission(new PostBody.Url(getWebUrl())),
                new HttpSuccessCallback<ApiData.CheckArticleCrawlPermission>() {
                    @Override public void onSuccess(Call<ApiData.CheckArticleCrawlPermission> call, final Response<ApiData.CheckArticleCrawlPermission> response) {
                        // A positive pid means the article was already forwarded; OK closes this
                        // screen and opens that article, and Cancel leaves the user on this
                        // screen.
                        if (response.body().pid > 0) {
                            // 文章此前已转发, 询问是否查看
                            Msgbox.showOkCancel(WebCrawlerActivity.this, "文章此前已转发，是否查看？", new Msgbox.OnOkListener() {
                                @Override public void onOk() {
                                    finish();
                                    startActivity(UiCommon.newIntentViewArticle(WebCrawlerActivity.this,response.body().pid));
                                }
                            });
                            return;
                        }

                        // 无权限转发
                        if (response.body().message != null && response.body().message.compareToIgnoreCase("OK") != 0) {
                            Msgbox.showOk(WebCrawlerActivity.this, response.body().message, "知道了", new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    finish();
                                }
                            });
                            return;
                        }

                        // 有权限, 在云端尝试抓取
                        cloudFetchArticle(getWebUrl());
                    }
                });
    }

    private void cloudFetchArticle(final String originUrl) {
        final String webUrl = originUrl.startsWith("https://") ? "http://" + originUrl.substring("https://".length()) : originUrl;

        // Both outcomes close this wait dialog: the pid-success path directly, and the failure
        // paths through appFetchArticle.
        this.openWaitDialog();

        http.go(Api.get().fetchArticle(new PostBody.FetchArticle(originUrl)), new HttpCallback<ApiData.FetchArticle>() {
            @Override public void onSuccess(Call<ApiData.FetchArticle> call, Response<ApiData.FetchArticle> response) {
                if (response.body().pid > 0) {
                    // 在云端转发成功, 直接打开文章
                    closeWaitDialog();
                    Tst.done(getAty(),"转发成功");
                    finish();
                    startActivity(UiCommon.newIntentViewArticle(WebCrawlerActivity.this,response.body().pid));
                    return;
                }

                // 　云端抓取失败时
                appFetchArticle();
            }

            @Override public void onError(int code, String message) {
                // Network or server errors take the same local fallback as a cloud result without
                // a pid.
                appFetchArticle();
            }

            private void appFetchArticle() {
                closeWaitDialog();

                // 转由本地APP尝试抓取
                if (!ArticleCrawlerModel.isSupport(webUrl)) {
                    Tst.warn(getAty(),"不支持转发");
                } else {
                    // The local crawler receives the WebView user agent and the markup captured at
                    // save time, and its OK result finishes this activity in onActivityResult.
                    startActivityForResult(ArticleCrawlerActivity.newIntent(getAty(), webUrl, webView.getSettings().getUserAgentString(), jsBridge.htmlSource), REQUEST_CRAWL_ARTICLE);
                }
            }
        });
    }

    private void doSaveImage() {
        // The markup is the copy taken when Save was pressed, and relative image URLs are resolved
        // against the current address.
        final ArrayList<WebSaveImageInfo> imageUrls = getImageUrlsFromHtml(jsBridge.htmlSource, getWebUrlBase());
        L.d(TAG, String.format(Locale.getDefault(),"onJsDone: image count = %d", imageUrls.size()));

        if (imageUrls.size() == 0) {
            Tst.warn(this,"没有图片");
            return;
        }

        startActivity(WebShowImageActivity.newIntent(this, imageUrls));
    }

    /**
     * Receives page markup from injected script: load-time copies and save-time copies go to
     * separate fields, and only save-time copies trigger the listener.
     */
    class JsBridge {
        public OnJsDoneListener jsDoneListener;
        /**
         * Both fields start empty, so before any callback the iframe check fails and image
         * extraction returns nothing.
         */
        public String htmlSourcePageFinished = "";
        public String htmlSource = "";

        public JsBridge(OnJsDoneListener jsDoneListener) {
            this.jsDoneListener = jsDoneListener;
        }

        /**
         * JavascriptInterface methods run on a WebView thread, so the listener call is handed to
         * post rather than invoked directly.
         */
        @JavascriptInterface
        public void saveHtmlSource(String htmlContent, String pageFinished) {
            L.v(TAG, "pageFinished = " + pageFinished);
            L.v(TAG, "html content: " + htmlContent);

            // The flag arrives as the text "true" or "false" built by getJsCallStatement, and
            // Boolean.valueOf maps it back.
            if (Boolean.valueOf(pageFinished)) {
                htmlSourcePageFinished = htmlContent;
                return;
            }

            htmlSource = htmlContent;
            post(new Runnable() {
                @Override
                public void run() {
                    jsDoneListener.onJsDone();
                }
            });
        }
    }

    /**
     * Created as a field initializer, so the bridge exists before initWebView registers it; the
     * switch reads crawlType, which is set in onCreate.
     */
    private JsBridge jsBridge = new JsBridge(new OnJsDoneListener() {
        @Override
        public void onJsDone() {
            switch (crawlType) {
                default:
                case CRAWL_ARTICLE:
                    prepareFetchArticle();
                    break;
                case CRAWL_IMAGE:
                    doSaveImage();
                    break;
            }
        }
    });

    interface OnJsDoneListener {
        void onJsDone();
    }

    /**
     * innerHTML omits the html element itself, so the script wraps it again; with false and true
     * it produces a javascript: URL calling window.HtmlOut.saveHtmlSource('<html>' +
     * document.getElementsByTagName('html')[0].innerHTML+'</html>', 'true').
     */
    private String getJsCallStatement(boolean fetchInIframe, boolean pageFinished) {
        return    "javascript:window.HtmlOut.saveHtmlSource('<html>' + " +
                (fetchInIframe ? "document.getElementsByTagName('iframe')[0].contentDocument" : "document")
                + ".getElementsByTagName('html')[0].innerHTML" +
                "+'</html>', '"+pageFinished+"')";
    }

	@OnClick(R.id.btnSave) public void onClickSave() {
        // some pages keep their content inside an iframe; read it from the iframe's document then
        boolean iframeContentDocument = getWebUrl().contains("m.v.qq.com/page") && jsBridge.htmlSourcePageFinished.contains("iframe src=\"about:blank\"");
        String jsCallStatement = getJsCallStatement(iframeContentDocument, false);
        L.v(TAG, "onClickSave() jsCallStatement = " + jsCallStatement);
        webView.loadUrl(jsCallStatement);
	}

    @OnClick(R.id.btnGo) public void onClickGo() {
        webViewGo();
    }

    @OnClick(R.id.btnClose) public void onClickClose() {
        finish();
    }

    /**
     * Requesting focus fires the focus listener, which shows Go and hides the paste icon.
     */
    @OnClick(R.id.ivPaste) public void onClickPaste() {
        ivPaste.setVisibility(View.INVISIBLE);
        ClipboardUtil.paste(this, etUrl, true);
        WidgetUtil.setCursorPositionToEnd(etUrl);
        etUrl.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the screen open; only a successful article crawl
        // closes it.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CRAWL_ARTICLE) {
            finish();
        }
    }

    // this make webView back when press phone back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and leaves the activity only when no page is
        // left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The open URL is added only when non-empty, so onCreate loads nothing on its own without one.
     */
    public static Intent newIntentCrawlImage(Context context, String openUrl) {
        Intent intent = new Intent(context, WebCrawlerActivity.class);
        intent.putExtra(EXTRA_CRAWL_TYPE, CrawlType.CRAWL_IMAGE.ordinal());
        if (!StringUtil.isEmpty(openUrl)) {
            intent.putExtra(EXTRA_OPEN_URL, openUrl);
        }
        return intent;
    }

    /**
     * No address is passed; article mode takes its address from the clipboard in initView.
     */
    public static Intent newIntentCrawlArticle(Context context) {
        Intent intent = new Intent(context, WebCrawlerActivity.class);
        intent.putExtra(EXTRA_CRAWL_TYPE, CrawlType.CRAWL_ARTICLE.ordinal());
        return intent;
    }

    @OnClick(R.id.btnBack) public void onClickWebBack() {
        webView.goBack();
    }

    @OnClick(R.id.btnForward) public void onClickWebForward() {
        webView.goForward();
    }

    @OnClick(R.id.btnOption) public void onClickWebOption() {
        // The labels split into index 0 (open in a browser) and index 1 (copy the link), which are
        // the positions onTextsListSelect tests.
        TextsListDialog.getInstance("浏览器打开,复制链接".split(","), REQUEST_WEB_OPTION)
                .show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onTextsListSelect(int position, String text, int requestCode, long param) {
        // The requestCode is not checked, so any selection from a TextsListDialog shown here is
        // treated as a web option.
        if (position == 0) { // "浏览器打开"
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebUrl())));
        } else if (position == 1) { // "复制链接"
            ClipboardUtil.copy(this, getWebUrl());
        }
    }
}
