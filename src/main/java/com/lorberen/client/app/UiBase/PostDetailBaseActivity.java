/*
 * Generic base for post-detail screens that fetches a post of type T through a subclass-supplied
 * call, records stats and browsing history, passes the body to onInitDetail and renders the post
 * HTML in a WebView inside a NestedScrollView. The scroll view stays hidden behind a loading view
 * until page JavaScript reports its rendered height through JsBridge, or until a timeout fires;
 * only then does showContent reveal it together with the option button and the bottom bar.
 * initBaseView has to run before loadData, because both rely on the title bar and the other views
 * it looks up. Choices made on the options screen come back as an ActionType ordinal and go to
 * delete, chat, report, refresh, copy-link, sticky and recommend flows. A nested ad manager
 * appends feed ads into the related-posts container once that list has loaded.
 */
package com.lorberen.client.app.UiBase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.admob.admobgensdk.ad.information.ADMobGenInformation;
import cn.admob.admobgensdk.ad.information.IADMobGenInformation;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.PayStickyActivity;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.activity.WebCrawlerActivity;
import com.lorberen.client.app.activity.splash.WeplantSplashActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.BrowsingHistory;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.StickyType;
import com.lorberen.client.app.bean.PostRecommend;
import com.lorberen.client.app.bean.QuestionMeta;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.AdmobInfoBaseListener;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DetailHtmlProcess;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.IAdManager;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.SpanUtils;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.VideoEnabledWebChromeClient;
import com.lorberen.client.app.util.WebViewUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.CachedWebViewClient;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PostDetailBaseActivity<T> extends NetActivity implements NestedScrollView.OnScrollChangeListener {
    /**
     * Milliseconds getDetail waits after onInitDetail before revealing the content anyway, in case
     * the WebView never reports its height.
     */
    public static final int WEBVIEW_WAIT_RESIZE_TIMEOUT = 3_000;
    public static final String TAG = "PostDetailBaseActivity";
    /**
     * Intent extra key for the post id; when the extra is absent, postId becomes 0.
     */
    protected static final String EXTRA_POST_ID = "post_id";
    /**
     * Request code for the options screen; onActivityResult dispatches only results that carry
     * this code.
     */
    protected static final int REQUEST_CODE_OPTION_ACTION = 1001;

    protected long postId;
    protected PostType postType;
    /**
     * Body of the last successful fetch; null until then, and read by the title logic and by the
     * option handlers.
     */
    protected T postDetail;

    private TitleBarView titlebar;
    private NestedScrollView svClient;
    private ViewGroup bottomBar;
    private WebView webView;
    /**
     * Registered with the page as the "JsBridge" object in initWebView, so page scripts can call
     * back into this activity.
     */
    private PostDetailBaseActivity<T>.JsBridge jsBridge = new JsBridge();
    /**
     * Image URLs reported by the page in pageLoadedInitDone; while this is still empty, image taps
     * open nothing.
     */
    private String[] imageUrls = new String[0];
    /**
     * Set once JsBridge has resized the WebView; the timeout scheduled in getDetail checks it so
     * it does not reveal the content a second time.
     */
    private boolean webViewResized;

    private PostDetailBaseActivity<T>.AdManager adman = new AdManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postId = getIntent().getLongExtra(EXTRA_POST_ID, 0);

        // postType is switched on here, so it has to be assigned before this method runs; types
        // other than the three listed record no event at all, not even read_post.
        StatEvent event = null;
        switch (postType) {
            case QUESTION:
                event = StatEvent.read_question;
                break;
            case ARTICLE:
                event = StatEvent.read_article;
                break;
            case FARM:
                event = StatEvent.read_farm;
                break;
        }
        if (event != null) {
            Stat.getInstance().record(event);
            Stat.getInstance().record(StatEvent.read_post);
        }

        // This only builds the ad object and its listener; ads are requested later from
        // initRelatives, once a container exists.
        adman.init();
    }

    /**
     * While scrolled past the header it shows the post's own title if the subclass supplies one;
     * otherwise it shows fixed labels for articles and answers, or the type's title plus a suffix.
     * For example, with scrollOverTitle false and postType ARTICLE the result is "正文".
     */
    private void setTitleText(boolean scrollOverTitle) {
        String title =
            scrollOverTitle && provideContentTitle(postDetail) != null ? provideContentTitle(postDetail)
                : postType == PostType.ARTICLE ? "正文"
                : postType == PostType.ANSWER ? "回答"

                : postType.title + "详情";
        titlebar.setTitle(title);
    }

    protected void initBaseView() {
        titlebar = ButterKnife.findById(this, R.id.titlebar);
        svClient = ButterKnife.findById(this, R.id.sv_client);
        bottomBar = ButterKnife.findById(this, R.id.container_bottom_bar);
        webView = ButterKnife.findById(this, R.id.web_view);

        // set title
        titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar scrolls the body back to the top.
                svClient.smoothScrollTo(0, 0);
            }
        });
        setTitleText(false);

        showBottomBar(false);

        // INVISIBLE rather than GONE keeps the body in the layout while it stays hidden until
        // showContent.
        svClient.setVisibility(View.INVISIBLE);
        svClient.setOnScrollChangeListener(this);
    }

    private void showBottomBar(boolean visibility) {
        bottomBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The retry listener attached here is what the error branch of getDetail relies on; the same
     * method also serves the REFRESH option.
     */
    protected final void loadData() {
        mLoadingView.attach(titlebar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setStatusAsLoading();
                getDetail(postId);
            }
        });
        // getDetail in the next looper pass
        titlebar.post(new Runnable() {
            @Override
            public void run() {
                getDetail(postId);
            }
        });
    }

    /**
     * Reached either from JsBridge.resizeHeight or from the timeout in getDetail; each call resets
     * the scroll to the top and reinstalls the option button.
     */
    protected void showContent() {
        mLoadingView.detach();
        svClient.setVisibility(View.VISIBLE);
        svClient.scrollTo(0, 0);

        // show option button
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options intent is built from the current postDetail, and its result returns
                // through onActivityResult under REQUEST_CODE_OPTION_ACTION.
                startActivityForResult(provideOptionIntent(postDetail), REQUEST_CODE_OPTION_ACTION);
            }
        });

        showBottomBar(true);
    }

    //////////////////////////////////////////////////////////////////
    // abstract
    //////////////////////////////////////////////////////////////////

    public abstract Call<T> provideApiGetDetail(long postId);

    /**
     * May return null; setTitleText then falls back to the type label, and the null is also what
     * gets stored in browsing history.
     */
    public abstract String provideContentTitle(T detail);

    public abstract UserLite providePostAuthor(T detail);

    /**
     * Invoked on every successful fetch, including retries and REFRESH, before the reveal timeout
     * is scheduled.
     */
    public abstract void onInitDetail(T detail);

    /**
     * The screen this intent opens must return an "action_result" extra that holds an ActionType
     * ordinal.
     */
    public abstract Intent provideOptionIntent(T detail);

    public abstract Call<String> provideApiRemovePost(long postId);

    //////////////////////////////////////////////////////////////////
    // option action
    //////////////////////////////////////////////////////////////////

    private QuestionType getQuestionTypeForBrowsingHistory() {
        // Maps the post type to a browsing-history category; any other type returns null and is
        // left out of history.
        switch (postType) {
            case QUESTION:
                return QuestionType.QUESTION;
            case ARTICLE:
                return QuestionType.ARTICLE;
            case FARM:
                return QuestionType.FARM;
        }
        return null;
    }

    private void getDetail(final long postId) {
        http.go(provideApiGetDetail(postId), new HttpCallback<T>() {
            @Override
            public void onSuccess(Call<T> call, Response<T> response) {
                // Replaces any earlier body, so option actions afterwards always use the latest
                // fetch.
                postDetail = response.body();

                QuestionType qt = getQuestionTypeForBrowsingHistory();
                if (qt != null) {
                    // The history entry is keyed by post id and stores the category as its enum
                    // ordinal.
                    BrowsingHistory.getInstance().put(postId, qt.ordinal(), provideContentTitle(postDetail));
                }

                onInitDetail(postDetail);

                // 如果 webview 在 3 秒尚未返回布局大小, 则强制显示整个布局
                titlebar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!webViewResized) showContent();
                    }
                }, WEBVIEW_WAIT_RESIZE_TIMEOUT);
            }

            @Override
            public void onError(int code, String msg) {
                // The retry state reuses the click listener attached in loadData, which fetches
                // the same postId again.
                mLoadingView.setStatusAsRetry(msg);
            }
        });
    }

    private void onOptionAction(ShareBoardActivity.ActionType actionType) {
        switch (actionType) {
            case DELETE:
                Msgbox.showOkCancel(PostDetailBaseActivity.this, "确定删除吗？", new Msgbox.OnOkListener() {
                    @Override
                    public void onOk() {
                        // Deletion runs only after the user confirms, and the screen closes only
                        // when the remove call succeeds.
                        http.goWait(provideApiRemovePost(postId), new HttpSuccessCallback<String>() {
                            @Override
                            public void onSuccess(Call<String> call, Response<String> response) {
                                Tst.done(getAty(), "已删除");
                                finish();
                            }
                        });
                    }
                });
                break;
            case MESSAGE:
                // The author is read from postDetail, so this assumes a detail has already been
                // fetched.
                startActivity(UiCommon.newIntentBeginChat(PostDetailBaseActivity.this,
                        providePostAuthor(postDetail).uid, providePostAuthor(postDetail).name));
                break;
            case VIOLATE:
                startActivity(ViolateReportActivity.newIntent(PostDetailBaseActivity.this,
                        postType.violateType, postId));
                break;
            case REFRESH:
                loadData();
                break;
            case COPY_LINK: {
                // The link is built from the fixed host, the type's h5Prefix and the id; for
                // example, prefix "q" and id 42 give host/q/42.
                String msg = String.format(Locale.US, "%s/%s/%d", "http://h5.example",
                        postType.h5Prefix, postId);
                L.d(TAG, "copy h5 url = " + msg);
                ClipboardUtil.copy(PostDetailBaseActivity.this, msg);
                Tst.done(this, "已复制");
                break;
            }
            case STICKY_LOCAL:
                // Both sticky variants open the same payment screen with one request code;
                // onActivityResult does not act on its result.
                startActivityForResult(PayStickyActivity.newIntent(PostDetailBaseActivity.this, postId,
                        StickyType.STICKY_LOCAL), 111);
                break;
            case STICKY_GLOBAL:
                startActivityForResult(PayStickyActivity.newIntent(PostDetailBaseActivity.this, postId,
                        StickyType.STICKY_GLOBAL), 111);
                break;
            // Both options go to one toggle call, and the response's canceled flag reports which
            // of the two happened.
            case RECOMMEND:
            case CANCEL_RECOMMEND:
                http.go(Api.get().toggleRecommendPost(postId),
                        new HttpSuccessCallback<ApiData.ToggleRecommendPost>() {
                            @Override
                            public void onSuccess(Call<ApiData.ToggleRecommendPost> call,
                                                  Response<ApiData.ToggleRecommendPost> response) {
                                L.v(TAG, "toggleRecommendPost() response=" + response.body());
                                ApiData.ToggleRecommendPost data = response.body();
                                Tst.done(PostDetailBaseActivity.this, data.canceled ? "已取消" : "已推荐");

                                afterToggleRecommendPost(data.canceled);
                            }
                        });
                break;
        }
    }

    /**
     * Hook for subclasses to update their UI after a recommend toggle; canceled is true when the
     * recommendation was removed.
     */
    protected void afterToggleRecommendPost(boolean canceled) {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as when the options screen closes without a choice, is ignored.
        if (requestCode == REQUEST_CODE_OPTION_ACTION && data != null) {
            // If the extra is missing, index 0 selects the first ActionType constant.
            final ShareBoardActivity.ActionType actionType =
                    ShareBoardActivity.ActionType.values()[data.getIntExtra("action_result", 0)];
            onOptionAction(actionType);
        }
    }

    //////////////////////////////////////////////////////////////////
    //ui
    //////////////////////////////////////////////////////////////////

    protected void initMeta(QuestionMeta metaData) {
        AvatarTextsView atvHeader = (AvatarTextsView) findViewById(R.id.atv_header);
        FocusCommon.atvSetData(this, atvHeader, metaData.askerId, metaData.askerName,
                ApiTools.getSignature(metaData.signature), http);

        // 正文标题
        WidgetUtil.tvSetText(this, R.id.tv_title, metaData.title);

        // publish info
        String info = StringUtil.tsToHuman(metaData.timeUpdate) + "    " + metaData.location;
        // The view count is added only when it is non-zero, giving "time    location    count人阅读".
        if (metaData.countView != 0) {
            info = info + "    " + StringUtil.bigNumFormat(metaData.countView,
                    null, "人阅读");
        }
        WidgetUtil.tvSetText(this, R.id.tv_publish_info, info);
    }

    /**
     * Existing topic views are cleared first; an empty or null list hides the container but keeps
     * its space, and otherwise one tv_topic view is inflated per item.
     */
    protected void initTopics(List<TopicLite> topics, LinearLayout topicsContainer) {
        topicsContainer.removeAllViews();
        if (CollectionUtil.isEmpty(topics)) {
            topicsContainer.setVisibility(View.INVISIBLE);
            return;
        }

        DynLayout.addViews(topicsContainer, R.layout.tv_topic, topics, null, new DynLayout.ItemDataSetter<TopicLite>() {
            @Override
            protected void onSetData(int position, View itemView, final TopicLite item) {
                ((TextView) itemView).setText(item.title);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Topic topic = new Topic(item);
                        UiCommon.viewTopic(getAty(), topic, null);
                    }
                });
            }
        });
    }

    /**
     * Call order matters: init builds the ad object, setViewContainer supplies the target, and
     * loadData fetches the ad config, which starts an ad load only when it allows one. The
     * container must be set before an ad arrives, because the listener adds into it.
     */
    private class AdManager implements IAdManager {

        private ADMobGenInformation adMobGenInformation;
        private ViewGroup container;

        @Override
        public void init() {
            adMobGenInformation = new ADMobGenInformation(PostDetailBaseActivity.this, 4, 0);
            adMobGenInformation.setListener(new AdmobInfoBaseListener() {
                @Override
                protected void onAdShouldAdd(IADMobGenInformation ad) {
                    // The ad view goes at the end of the container, after the related-post rows.
                    container.addView(ad.getInformationAdView());
                    ad.render();
                }

                @Override
                protected void onAdShouldRemove(IADMobGenInformation ad) {
                    // Removes the last child, which is where onAdShouldAdd placed the ad.
                    container.removeViewAt(container.getChildCount() - 1);
                }
            });
        }

        @Override
        public void destroy() {
            // The null check and the reset make repeated destroy calls harmless, including when
            // init never ran.
            if (adMobGenInformation != null) {
                adMobGenInformation.destroy();
                adMobGenInformation = null;
            }
        }

        @Override
        public void loadData() {
            fetchAdConfigFromCache();
        }

        private void fetchAdConfigFromCache() {
            http.go(WeplantSplashActivity.getCallOfAd(getAty(), true), new HttpSuccessCallback<ApiData.Ad>() {
                @Override
                public void onSuccess(Call<ApiData.Ad> call, Response<ApiData.Ad> response) {
                    ApiData.Ad data = response.body();
                    L.v("fetchAdConfigFromCache",
                            "success, admob detailRelative=" + data.admobConfig.detailRelative);

                    // Ads load only when the config enables them for the related area of detail
                    // pages.
                    if (data.admobConfig.detailRelative) {
                        adMobGenInformation.loadAd();
                    }
                }
            });
        }

        public void setViewContainer(ViewGroup container) {
            this.container = container;
        }
    }

    /**
     * The ad manager is pointed at this same container only after the rows are shown, so any ad
     * lands below them.
     */
    protected final void initRelatives(final Context context, final LinearLayout viewGroup) {
        http.go(Api.get().getPostRecommends(postId),
                new HttpSuccessCallback<ArrayList<PostRecommend>>() {
                    @Override
                    public void onSuccess(Call<ArrayList<PostRecommend>> call, Response<ArrayList<PostRecommend>> response) {
                        ArrayList<PostRecommend> data = response.body();
                        showRelatives(context, viewGroup, data);

                        adman.setViewContainer(viewGroup);
                        adman.loadData();
                    }
                });
    }

    private void showRelatives(final Context context, final LinearLayout viewGroup,
                               List<PostRecommend> data) {
        // A null or empty list leaves the container untouched, yet initRelatives still hands it to
        // the ad manager.
        if (CollectionUtil.isEmpty(data)) return;

        viewGroup.removeAllViews();
        DynLayout.addViews(viewGroup, R.layout.row_explore_post, data, null,
                new DynLayout.ItemDataSetter<PostRecommend>() {
                    @Override
                    protected void onSetData(int position, View view, PostRecommend item) {
                        setRelativesData(context, view, item);
                    }
                });
    }

    private void setRelativesData(final Context context, View itemView, final PostRecommend item) {
        final SimpleDraweeView iv = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumbnail);
        // Rows with a thumbnail use the image layout with tv_title and tv_footer; rows without one
        // use the text-only container with tv_title2 and tv_footer2.
        final boolean hasThumbnail = !StringUtil.isEmpty(item.thumbnail);

        iv.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.rl_container_img).setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.ll_container).setVisibility(hasThumbnail ? View.GONE : View.VISIBLE);

        if (hasThumbnail) {
            FrescoUtil.setImageUrlThumbnail(iv, item.thumbnail);
        }

        ((TextView) itemView.findViewById(hasThumbnail ? R.id.tv_title : R.id.tv_title2)).setText(item.title);
        ((TextView) itemView.findViewById(hasThumbnail ? R.id.tv_footer : R.id.tv_footer2)).setText(item.info);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stat.getInstance().record(StatEvent.mainpage_related);
                // Every related item opens as a question by its qid, whatever the current postType
                // is.
                startActivity(UiCommon.newIntentViewQuestion(context, item.qid));
            }
        });
    }

    //////////////////////////////////////////////////////////////////
    // webview
    //////////////////////////////////////////////////////////////////

    public int getClientAreaHeight() {
        return ScreenTool.getContentHeight(this);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Scroll positions go to the page only in lazy-load mode; then the title switches to the
        // post title once the scroll passes one scroll-view height.
        if (DetailHtmlProcess.isImageLazyLoad() && webView != null) {
            webViewOnScrollChange(scrollY);
        }

        // set title
        setTitleText(scrollY > v.getMeasuredHeight());
    }

    /**
     * The bridge is registered before any HTML loads. When the page finishes, onPageFinished asks
     * it to report its height and run pageLoadedInit, and those calls come back through JsBridge.
     */
    protected final void initWebView(final String html) {
        WebCrawlerActivity.settingWebView(this, webView);

        webView.setVerticalScrollBarEnabled(false);
        // Serves cached resources when they exist, even if stale, and uses the network only when
        // they are missing.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets embedded media start without a user tap on API 17 and newer.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        View webContainer = findViewById(R.id.container_post);
        ViewGroup nonVideoLayout = (ViewGroup) findViewById(R.id.container_video_fs);
        WebChromeClient webChromeClient = new VideoEnabledWebChromeClient(webContainer,
                nonVideoLayout, null, webView);
        webView.setWebChromeClient(webChromeClient);
        webView.addJavascriptInterface(jsBridge, "JsBridge");
        webView.setWebViewClient(new CachedWebViewClient(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.e(PostDetailBaseActivity.TAG, "onPageFinished");
                // The page reports its body height in CSS pixels, and resizeHeight converts that
                // to device pixels.
                webView.loadUrl("javascript:JsBridge.resizeHeight(document.body.getBoundingClientRect().height)");
                webView.loadUrl("javascript:pageLoadedInit()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation goes to the in-app URL handler, and returning true stops
                // the WebView from navigating itself.
                WeplantURLSpan.openUrlInApp(url, view.getContext());
                return true;
            }
        });

        // process html off the ui thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // HTML processing runs on a background thread, and only the load call returns to
                // the UI thread.
                final String bodyHtml = DetailHtmlProcess.getResult(getAty(), html);

                getAty().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The asset base URL lets relative references in the body resolve to files
                        // bundled in the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", bodyHtml,
                                "text/html; charset=UTF-8", "utf-8", null);
                    }
                });

            }
        }).start();
    }

    private void webViewOnScrollChange(int scrollY) {
        // Bottom edge of the visible area in WebView coordinates, in pixels; for example, scrollY
        // 1000, WebView top 200 and client height 1800 give 2600, which is converted to dp before
        // being sent to the page's onScroll.
        int webBottom = scrollY - (int) webView.getY() + getClientAreaHeight();

        String jsMethod = "javascript:onScroll(%d)";
        String js = String.format(Locale.US, jsMethod, (int) DensityUtils.px2dp(PostDetailBaseActivity.this,
                webBottom));
        webView.loadUrl(js);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is torn down after super.onDestroy, and the null check covers screens
            // where initBaseView never ran.
            WebViewUtil.destroy(webView);
        }

        adman.destroy();
    }

    /**
     * Methods the page's JavaScript calls through the "JsBridge" name; each view change is handed
     * to the UI thread.
     */
    class JsBridge {
        public static final String TAG = "JsBridge";

        @JavascriptInterface
        public void resizeHeight(final float heightDp) {
            L.e(TAG, "webView resized height(dp) = " + heightDp);
            getAty().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The WebView height is set from the page height converted from dp to pixels,
                    // so the outer scroll view, not the WebView, does the scrolling.
                    WidgetUtil.resize(webView, -1, DensityUtils.dp2px(getAty(), heightDp));

                    titlebar.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before showContent, so the pending timeout in
                            // getDetail sees it and skips its own reveal.
                            webViewResized = true;
                            showContent();
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void imageOnClick(final String url) {
            L.d(TAG, "click image url = " + url);
            getAty().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The gallery opens at the tapped image; a URL that is not in the list falls
                    // back to the first image.
                    if (imageUrls.length > 0 && !StringUtil.isEmpty(url)) {
                        int index = Arrays.asList(imageUrls).indexOf(url);
                        if (index < 0) index = 0;
                        startActivity(PhotoGalleryActivity.newIntent(getAty(), imageUrls, index));
                    }
                }
            });
        }

        @JavascriptInterface
        public void pageLoadedInitDone(String imageUrls0) {
            // The page sends its image URLs as one comma-joined string.
            imageUrls = imageUrls0.split(",");

            // onScroll
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends the page an initial visible-bottom value for scroll position 0.
                    webViewOnScrollChange(0);

                    // lazy load 模式由 webview 滚动函数时进行加载, 否则直接加载所有图片.
                    if (!DetailHtmlProcess.isImageLazyLoad()) {
                        webView.loadUrl("javascript:loadAllImages()");
                    }
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////
    // other
    //////////////////////////////////////////////////////////////////

    protected final void setAppreciateItemData(View convertView, final ApiData.UserAppreciate item) {
        // The avatar is loaded from a URL derived from the uid, and tapping it opens that user.
        final SimpleDraweeView ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
        ivAvatar.setImageURI(Uri.parse(ApiTools.getImgUrlAvatar(item.uid)));
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(getAty(), item.uid, ivAvatar);
            }
        });

        ((TextView) convertView.findViewById(R.id.tv_info))
                .setText(new SpanUtils()
                        // name
                        .appendLine(String.format(Locale.getDefault(), "%s感谢了 ", item.name))
                        .setForegroundColor(getResources().getColor(R.color.text_minor))
                                // amount
                        .append(String.format(Locale.getDefault(), "%.2f", item.amount))
                        .setForegroundColor(getResources().getColor(R.color.red_envelope))
                                // unit
                        .append(" 元").setForegroundColor(getResources().getColor(R.color.text_minor))
                        .create()
                );
    }
}
