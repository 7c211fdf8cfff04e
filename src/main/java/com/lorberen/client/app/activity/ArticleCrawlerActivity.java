/*
 * Turns a web article into a post: it loads and parses the page, re-hosts its media on Qiniu, lets
 * the user adjust the result, then submits the rewritten HTML. A background thread fetches the
 * page (or uses HTML passed in) and fills the image and video lists, then control returns to the
 * UI thread. prepareCrawl runs video first, then images one at a time, then prepareSubmit; each
 * step's callback starts the next, so only one transfer runs at once. Every media step rewrites
 * its jsoup element in place, so the content element's html() at submit time already points at
 * uploaded copies. The title, text and image editors return through onActivityResult and mutate
 * the same DOM.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.CenterNetDialogActivity;
import com.lorberen.client.app.articlePaser.ArticleCrawlerModel;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.ElementEditorItem;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.ImageUploadedInfo;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.CrawlerUtil;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.utils.PhotoResize;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * 文章抓取转发
 */
public class ArticleCrawlerActivity extends CenterNetDialogActivity {

    public static final String TAG = "ArticleCrawlerDialog";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to route each
     * editor's returned data.
     */
    public static final int REQUEST_TEXT_EDITOR = 1;
    public static final int REQUEST_IMAGE_EDITOR = 2;
    public static final int REQUEST_TITLE_EDITOR = 3;

    @BindView(R.id.tvStatus) TextView tvStatus;
    @BindView(R.id.containerStatus) LinearLayout containerStatus;
    @BindView(R.id.containerOperation) LinearLayout containerOperation;
    @BindView(R.id.btnSubmit) TextView btnSubmit;
    @BindView(R.id.iv_close) ImageView ivClose;
    @BindView(R.id.srvEditTitle) SettingRowView srvEditTitle;
    @BindView(R.id.srvEditText) SettingRowView srvEditText;
    @BindView(R.id.srvEditImage) SettingRowView srvEditImage;

    /**
     * One CrawlItem per media element the parser found, kept in document order; each item keeps
     * the live jsoup element so uploads rewrite the DOM directly.
     */
    private List<CrawlItem> imageCrawlList = new ArrayList<>();
    private List<CrawlItem> videoCrawlList = new ArrayList<>();
    /**
     * Starts as the parser's non-empty text elements and is rebuilt on each text-edit click, so
     * its positions match the list sent to HtmlTextListActivity.
     */
    private Elements textElements = new Elements();
    private QiniuUploadConfig imageUploadConfig = new QiniuUploadConfig();
    private QiniuUploadConfig videoUploadConfig = new QiniuUploadConfig();
    /**
     * Shared by crawlImage and onCrawlImageCompleteOne, which read the item at this position;
     * prepareCrawlImage resets it to 0 before the chain starts.
     */
    private int crawlIndex; // 当前抓取的图片索引
    private String title;
    private String articleUrl;
    private String renderedHtmlSource;
    private ArticleCrawlerModel crawler;
    /**
     * Attribute the parser reports as holding each image's url; when it differs from "src" it is
     * replaced by "src" after upload.
     */
    private String imageAttrName;
    /**
     * Set only around the video upload; finish() reads it together with isUploadCanceling to
     * decide whether to close at once.
     */
    private boolean isUploading; // 是否正在上传视频
    private boolean isUploadCanceling;
    /**
     * Guards doSubmit so a repeated submit does not prepend a second author/source line to the
     * same content element.
     */
    private boolean isReferenceLinkAdded;

    // intent
    public static final String EXTRA_ARTICLE_URL = "article_url";
    public static final String EXTRA_UA = "user_agent";
    public static final String EXTRA_HTML_SOURCE = "html_source";

    /**
     * Packs the article url, the user agent for the page request and an optional pre-rendered HTML
     * source into the extras read in onCreate and getContent.
     */
    public static Intent newIntent(Context context, String url, String userAgent, String htmlSource) {
        Intent intent = new Intent(context, ArticleCrawlerActivity.class);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_UA, userAgent);
        intent.putExtra(EXTRA_HTML_SOURCE, htmlSource);
        return intent;
    }

    private ArticleCrawlerModel.Parser getParser() {
        return crawler.getParser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_crawler);
        ButterKnife.bind(this);
        // The status area shows progress while crawling; the operation buttons appear only once
        // prepareSubmit runs.
        containerStatus.setVisibility(View.VISIBLE);
        containerOperation.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        articleUrl = getIntent().getStringExtra(EXTRA_ARTICLE_URL);
        renderedHtmlSource = getIntent().getStringExtra(EXTRA_HTML_SOURCE);
        crawler = new ArticleCrawlerModel(articleUrl);
        // Read once here because crawlImage and onCrawlImageCompleteOne both depend on it for
        // every image.
        imageAttrName = getParser().getImageAttrName();
        getContent();
    }

    public void getContent() {
        tvStatus.setText("读取文章");
        // Network I/O cannot run on the main thread, so parsing happens here and UI work is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ua = getIntent().getStringExtra(EXTRA_UA);
                    Document doc = null;

                    // A parser that uses rendered HTML gets a null document and works from
                    // renderedHtmlSource; only otherwise is the page downloaded with the given
                    // user agent.
                    if (! getParser().isUseRenderedHtml()) {
                        doc = Jsoup.connect(articleUrl).userAgent(ua).get();
                    }

                    // A failed init is turned into an IOException so it reaches the same catch
                    // block as a network failure: a warning, then the activity closes.
                    if (! getParser().init(doc, renderedHtmlSource)) {
                        throw new IOException("find content Element failed!");
                    }

                    title = getParser().getTitle();
                    // Strips every '#', e.g. "#news# Today" becomes "news Today".
                    title = title.replace("#", ""); // 去掉文章标题中的 hash tag
                    textElements = getParser().getTextElementsNotEmpty();
                    addElementsToCrawler(imageCrawlList, getParser().getImageElements());
                    addElementsToCrawler(videoCrawlList, getParser().getVideoElements());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            srvEditTitle.setMinorText(title);
                            // Starts the media pipeline only after both lists are filled, since
                            // prepareCrawl decides its first step by which list is non-empty.
                            prepareCrawl();
                        }
                    });

                } catch (final IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tst.warn(ArticleCrawlerActivity.this, "读取失败");
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Replaces the list contents with one wrapper per element; newUrl stays null until that
     * element is uploaded or found in the upload cache.
     */
    private void addElementsToCrawler(List<CrawlItem> list, Elements elements) {
        list.clear();
        for (Element el : elements) {
            CrawlItem item = new CrawlItem();
            item.element = el;
            list.add(item);
        }
    }

    /**
     * Points the element's src at the uploaded copy, then continues with images if any exist,
     * otherwise shows the submit controls.
     */
    private void onCrawlVideoComplete(CrawlItem item, String videoUrl) {
        item.newUrl = videoUrl;
        item.element.attributes().put("src", item.newUrl);
        if (! CollectionUtil.isEmpty(imageCrawlList)) {
            prepareCrawlImage();
        } else {
            prepareSubmit();
        }
    }

    /**
     * Reads Content-Length from the network response and converts it to whole megabytes by integer
     * division: 157286400 bytes gives 150, and anything under 1048576 bytes gives 0. A missing
     * header also gives 0, which the caller treats as unknown size.
     */
    private static long getContentLengthMB(Response response) {
        String contentLength = response.networkResponse().header("Content-Length");
        if (StringUtil.isEmpty(contentLength)) {
            return 0;
        }

        long length = Long.valueOf(contentLength);
        return length / 1024 / 1024;
    }

    /**
     * 下载 + 上传
     */
    private void crawlVideo() {
        tvStatus.setText("视频下载 0%");
        // Only the first video entry is downloaded and uploaded; prepareCrawl reaches here only
        // when the list is non-empty.
        final CrawlItem item = videoCrawlList.get(0);
        final String videoUrl = item.getAbsoluteUrl(item.element.attr("src")); // url带参数
        // The cache key drops host and query string, so the same file served with different query
        // parameters reuses an earlier upload.
        final String srcUrlStripped = StringUtil.urlRemoveHost(StringUtil.stripUrlQueryParams(videoUrl)); // short url without prefix, eg: 1234.png
        final String fileName = CrawlerUtil.getDownloadFilename(srcUrlStripped);

        // A hit skips the download, the size check and the confirmation dialog, and moves straight
        // on with the stored url.
        ImageUploadedInfo uploadInfo = ImageUploadedInfo.checkExist(srcUrlStripped);
        if (uploadInfo != null) {
            onCrawlVideoComplete(item, uploadInfo.uploadedUrl);
            return;
        }

        OkHttpClient httpClient = new OkHttpClient();
        // A HEAD request fetches only headers, so the size can be checked before any video bytes
        // are downloaded.
        Request request = new Request.Builder()
                .url(videoUrl)
                .head()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so toasts and dialogs are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tst.warn(ArticleCrawlerActivity.this, "视频读取失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final long videoLengthMB = getContentLengthMB(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Over 100 MB the video is refused and the pipeline stops on the status
                        // screen; the user must close the dialog.
                        if (videoLengthMB > 100) {
                            Tst.warn(ArticleCrawlerActivity.this, "视频太大，不能转发");
                            return;
                        }
                        L.d(TAG, "aaa");
                        String lengthText = "";
                        if (videoLengthMB > 0) {
                            lengthText = videoLengthMB + " MB";
                        }

                        // The size is shown only when known; at 0 MB (unknown or under one
                        // megabyte) the prompt carries just the title.
                        String msg = lengthText.length() > 0 ?
                                String.format(Locale.getDefault(), "%s\n\n%s 是否转发？", getParser().getTitle(), lengthText) :
                                String.format(Locale.getDefault(), "%s\n\n是否转发？", getParser().getTitle())
                        ;

                        Msgbox.showOkCancel(ArticleCrawlerActivity.this, msg, new Msgbox.OnOkListener() {
                            @Override
                            public void onOk() {
                                doCrawlVideo(item, videoUrl, srcUrlStripped, fileName);
                            }
                        }, new Msgbox.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads the video into the crawler download directory, uploads the finished file to Qiniu
     * with the video upload token, then records the result. The request is tagged with the item so
     * onDestroy can cancel it by the same object.
     */
    private void doCrawlVideo(final CrawlItem item, final String videoUrl, final String srcUrlStripped, final String fileName) {
        // 视频下载
        OkHttpUtils.get()
                .url(videoUrl)
                .tag(item)
                .build()
                .execute(new FileCallBack(CrawlerUtil.getDownloadDir(ArticleCrawlerActivity.this), fileName) {

                    @Override
                    public void onResponse(File response, int id) {
                        // 下载完成（文件已写完并关闭），进行上传
                        final String path = CrawlerUtil.getPath(ArticleCrawlerActivity.this, fileName);
                        // Marks the upload as running before it starts so that a finish() call
                        // during upload only raises the cancel signal.
                        isUploading = true;
                        Qiniu.getUploadManager().put(path, Qiniu.getMediaUploadKey(path, ""), videoUploadConfig.uptoken,
                                new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                isUploading = false;
                                // Both flags are cleared before any finish() below, so that call
                                // is not swallowed by the cancel-on-first-call logic.
                                isUploadCanceling = false;
                                if (info.isOK()) {
                                    String qiniuKey = StringUtil.jsonGetString(response, "key");
                                    String newUrl = videoUploadConfig.bucketDomain + "/" + qiniuKey;
                                    onCrawlVideoComplete(item, newUrl);

                                    // remember uploaded url
                                    ImageUploadedInfo.doSave(srcUrlStripped, newUrl, 0, 0);

                                } else {
                                    // A cancelled upload closes silently; only a real failure
                                    // shows a warning.
                                    if (! info.isCancelled()) {
                                        Tst.warn(ArticleCrawlerActivity.this, "视频上传失败");
                                    }
                                    finish();
                                }
                            }

                        }, new UploadOptions(null, null, false, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // Qiniu reports a fraction; truncating percent*100 to int turns
                                // 0.537 into "53%".
                                tvStatus.setText(String.format(Locale.getDefault(),"视频上传 %d%%", (int)(percent*100) ));
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // Qiniu polls this signal during the upload; it becomes true once
                                // finish() has been called while uploading.
                                if (isUploadCanceling) {
                                    L.e(TAG,"取消signal已设置");
                                }
                                return isUploadCanceling;
                            }
                        }));
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The upload starts from onResponse, once the file is complete.
                        if (progress < 1) {
                            // Download progress is also a fraction, printed with no decimals, so
                            // 0.42 shows "42%".
                            tvStatus.setText(String.format(Locale.getDefault(), "视频下载 %.0f%%", progress*100));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A download cancelled through its tag closes without a warning; any other
                        // error also closes the activity.
                        if (! call.isCanceled()) {
                            Tst.warn(ArticleCrawlerActivity.this, "视频下载失败");
                        }
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // While a video upload runs, the first call only asks Qiniu to cancel, and the upload's
        // completion handler then calls finish again to close; a second call made before that
        // closes at once.
        if (isUploading) {
            // 第一次只发出取消信号，再次调用则强制退出
            if (! isUploadCanceling) {
                isUploadCanceling = true;
                L.e(TAG, "取消上传中，请稍候");
                return;
            } else {
                L.e(TAG, "强制退出");
            }
        }
        super.finish();
    }

    /**
     * Processes the image at crawlIndex; success goes through onCrawlImageCompleteOne, which
     * advances the index and calls back here, so images are handled one at a time in list order.
     */
    private void crawlImage() {
        // The counter is one-based for display: index 0 of 5 shows "1/5".
        tvStatus.setText(String.format(Locale.getDefault(), "处理中请稍候 (图片 %d/%d)", crawlIndex+1, imageCrawlList.size() ) );
        final CrawlItem item = imageCrawlList.get(crawlIndex);
        final String imageUrl = item.getAbsoluteUrl(item.element.attr(imageAttrName));
        final String fileName = CrawlerUtil.getDownloadFilename(imageUrl);
        // Images are cached by their full absolute url, query included, with the width and height
        // stored alongside.
        ImageUploadedInfo uploadInfo = ImageUploadedInfo.checkExist(imageUrl);
        if (uploadInfo != null) {
            onCrawlImageCompleteOne(uploadInfo.uploadedUrl, uploadInfo.width, uploadInfo.height);
            return;
        }

        OkHttpUtils.get()
                .url(imageUrl)
                .build()
                .execute(new FileCallBack(CrawlerUtil.getDownloadDir(this), fileName) {

                    @Override
                    public void onResponse(File response, int id) {
                        // 下载完成（文件已写完并关闭），进行上传
                        final String path = CrawlerUtil.getPath(ArticleCrawlerActivity.this, fileName);
                        // Dimensions are read from the downloaded file before upload so they can
                        // be written to the element and saved with the cached url.
                        final PhotoResize.ImageSize imageSize = PhotoResize.getImageSize(path, false);

                        // The upload key is built from the file path plus an average-colour
                        // thumbnail of the image, unlike the video, which passes an empty string.
                        Qiniu.getUploadManager().put(path, Qiniu.getMediaUploadKey(path, PhotoResize.getAvgColorThumbnail(path)), imageUploadConfig.uptoken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        if (info.isOK()) {
                                            String newUrl = Qiniu.getImageUploadedUrl(response, imageUploadConfig);
                                            onCrawlImageCompleteOne(newUrl, imageSize.w, imageSize.h);

                                            // save url to storage
                                            ImageUploadedInfo.doSave(imageUrl, newUrl, imageSize.w, imageSize.h);

                                        } else {
                                            Tst.warn(ArticleCrawlerActivity.this, "图片上传失败");
                                            finish();
                                        }
                                    }
                                }, null);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        L.v(TAG, "image download progress = " + progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e(TAG, "image download failed!, url=" + imageUrl);
                        e.printStackTrace();
                        // One failed image download ends the whole crawl rather than skipping that
                        // image.
                        Tst.warn(ArticleCrawlerActivity.this, "图片下载失败");
                        finish();
                    }
                });
    }

    /**
     * Rewrites the current element to the uploaded url and its original size, then either
     * continues with the next index or shows the submit controls after the last image. With 3
     * images, indexes 0 and 1 advance, and at index 2 the check 3 < 3 fails, so prepareSubmit
     * runs.
     */
    private void onCrawlImageCompleteOne(String newUrl, int width, int height) {
        CrawlItem item = imageCrawlList.get(crawlIndex);
        item.newUrl = newUrl;
        // update dom src
        if (imageAttrName.compareTo("src") != 0) {
            item.element.removeAttr(imageAttrName);
        }
        Attributes attrs = item.element.attributes();
        attrs.put("src", item.newUrl);
        attrs.put("ow", String.valueOf(width));
        attrs.put("oh", String.valueOf(height));
        if (crawlIndex + 1 < imageCrawlList.size()) {
            crawlIndex++;
            crawlImage();
        } else {
            prepareSubmit();
        }
    }

    /**
     * Builds a small paragraph holding an optional author label and a link back to the article,
     * and inserts it as the first child of the content element. An empty author leaves only the
     * link text.
     */
    private Element addReferenceLink(Element elem, String articleUrl, String author) {
        String authorText = StringUtil.isEmpty(author) ? "" : "作者： "+author+"　";

        Element line = new Element(Tag.valueOf("p"),"");
        line.attr("style", "font-size: 85%;");
        line.text(authorText);

        Element link = new Element(Tag.valueOf("a"),"");
        link.attr("href", articleUrl);
        link.text(" 查看原文");
        line.appendChild(link);

        elem.prependChild(line);
        return elem;
    }

    private void doSubmit() {
        // Runs on every submit, before the content element is read, so the posted HTML excludes
        // whatever the parser treats as useless.
        getParser().removeUselessElements();
        Element contentElement = getParser().getContentElement();
        if (! isReferenceLinkAdded) {
            contentElement = addReferenceLink(contentElement, articleUrl, getParser().getAuthor());
            isReferenceLinkAdded = true;
        }

        // Posts the title, the rewritten HTML and the source url as an article-type question; the
        // final flag tells the server whether the article contained any video.
        http.goWait(Api.get().askQuestion(new PostBody.AskQuestion(QuestionType.ARTICLE.ordinal(), title, contentElement.html(), articleUrl, videoCrawlList.size() > 0)),
                new HttpSuccessCallback<ApiData.Ask>() {
            @Override
            public void onSuccess(retrofit2.Call<ApiData.Ask> call, retrofit2.Response<ApiData.Ask> response) {
                Tst.done(ArticleCrawlerActivity.this, "文章已转发");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Chooses the first pipeline step: video if present (it continues to images itself), else
     * images, else straight to the submit controls.
     */
    private void prepareCrawl() {
        if (! CollectionUtil.isEmpty(videoCrawlList)) {
            prepareCrawlVideo();

        } else if (! CollectionUtil.isEmpty(imageCrawlList)) {
            prepareCrawlImage();

        } else {
            prepareSubmit();
        }
    }

    private void prepareCrawlImage() {
        L.d(TAG, "prepareCrawlImage");

        // The server returns a fresh Qiniu upload config (token and bucket domain) for "fetch"
        // uploads before any image is processed.
        http.go(Api.get().getQiniuUploadConfig("fetch"), new HttpCallback<QiniuUploadConfig>() {
            @Override
            public void onSuccess(retrofit2.Call<QiniuUploadConfig> call, retrofit2.Response<QiniuUploadConfig> response) {
                imageUploadConfig = response.body();
                crawlIndex = 0;
                crawlImage();
            }

            @Override
            public void onError(int code, String message) {
                Tst.warn(ArticleCrawlerActivity.this, "上传失败");
                finish();
            }
        });
    }

    private void prepareCrawlVideo() {
        L.d(TAG, "prepareCrawlVideo");

        // Same as the image path but requests the "fetchvideo" config used by doCrawlVideo.
        http.go(Api.get().getQiniuUploadConfig("fetchvideo"), new HttpCallback<QiniuUploadConfig>() {
            @Override
            public void onSuccess(retrofit2.Call<QiniuUploadConfig> call, retrofit2.Response<QiniuUploadConfig> response) {
                videoUploadConfig = response.body();
                crawlVideo();
            }

            @Override
            public void onError(int code, String message) {
                Tst.warn(ArticleCrawlerActivity.this, "上传失败");
                finish();
            }
        });
    }

    private void prepareSubmit() {
        containerStatus.setVisibility(View.GONE);
        containerOperation.setVisibility(View.VISIBLE);
        // Text editing is offered only when the parser says it supports it; title and image
        // editing stay available.
        srvEditText.setEnabled(getParser().isSupportEditText());
    }

    @OnClick(R.id.srvEditText)
    public void onClickEditText() {
        // Whitespace-only elements are skipped, and each kept element is added to textElements at
        // the same time as its text to the list, so position i in the editor's result maps to
        // textElements.get(i).
        ArrayList<String> list = new ArrayList<>();
        textElements.clear();

        for (Element el : getParser().getTextElementsNotEmpty()) {
            String text = el.text();
            if (! StringUtil.isEmptyOrAllWhiteSpace(text)) {
                textElements.add(el);
                list.add(text);
            }
        }

        startActivityForResult(HtmlTextListActivity.newIntent(this, list), REQUEST_TEXT_EDITOR);
    }

    @OnClick(R.id.srvEditImage)
    public void onClickEditImage() {
        ArrayList<String> list = new ArrayList<>();

        // Sends each image's uploaded url in crawl order; changeImage relies on the returned list
        // keeping that same order.
        for (CrawlItem item : imageCrawlList) {
            list.add(item.newUrl);
        }

        if (list.size() == 0) {
            Tst.warn(this, "没有图片");
            return;
        }

        startActivityForResult(HtmlImagesEditorActivity.newIntent(this, list), REQUEST_IMAGE_EDITOR );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TEXT_EDITOR:
                // Both editors return their items under the "text_list" key; an empty or missing
                // list means nothing changed.
                ArrayList<ElementEditorItem> editedTexts = data.getParcelableArrayListExtra("text_list");
                if (CollectionUtil.isEmpty(editedTexts)) {
                    return;
                }

                changeText(editedTexts);
                break;

            case REQUEST_IMAGE_EDITOR:
                ArrayList<ElementEditorItem> editedImages = data.getParcelableArrayListExtra("text_list");
                if (CollectionUtil.isEmpty(editedImages)) {
                    return;
                }

                changeImage(editedImages);
                break;

            case REQUEST_TITLE_EDITOR:
                // The title editor returns plain text under "text_out", which replaces the title
                // used at submit.
                title = data.getStringExtra("text_out");
                srvEditTitle.setMinorText(title);
                break;
        }
    }

    /**
     * Applies edits by position to the matching elements, writing only items flagged as changed;
     * extra edits beyond textElements are ignored. Elements left with empty text are then dropped
     * from textElements, while their nodes stay in the document.
     */
    private void changeText(ArrayList<ElementEditorItem> list) {
        int index = 0;
        for (ElementEditorItem item : list) {
            if (index >= textElements.size()) {
                break;
            }
            Element el = textElements.get(index);
            if (item.isChanged) {
                el.text(item.text);
            }
            index++;
        }
        // clean empty text
        Iterator<Element> it = textElements.iterator();
        while (it.hasNext()) {
            Element el = it.next();
            if (StringUtil.isEmpty(el.text())) {
                it.remove();
            }
        }
    }

    /**
     * Walks imageCrawlList alongside the editor's result by position; a deleted entry is removed
     * from the document and from the list, so it is neither posted nor offered again.
     */
    private void changeImage(ArrayList<ElementEditorItem> list) {
        int index = 0;
        for (Iterator<CrawlItem> it = imageCrawlList.iterator(); it.hasNext();) {
            CrawlItem item = it.next();
            ElementEditorItem edit = list.get(index++);
            if (edit.isDeleted) {
                item.element.remove();
                it.remove();
            }
        }
    }

    @OnClick(R.id.btnSubmit)
    public void onClickSubmit() {
        doSubmit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Downloaded media files are only needed for upload, so the download directory is emptied
        // when the activity is destroyed.
        FileUtil.cleanDir(CrawlerUtil.getDownloadDir(this));
        if (! CollectionUtil.isEmpty(videoCrawlList)) {
            // The first video item is the same object doCrawlVideo used as its request tag, so
            // this cancels any video download still running.
            Object tag = videoCrawlList.get(0);
            OkHttpUtils.getInstance().cancelTag(tag);
        }
    }

    @OnClick(R.id.srvEditTitle)
    public void onClickEditTitle() {
        startActivityForResult(TextEditorActivity.newIntent(this, title), REQUEST_TITLE_EDITOR );
    }

    /**
     * Pairs a media element from the parsed document with the url of its uploaded copy.
     */
    private class CrawlItem {
        Element element;
        String newUrl;

        /**
         * Urls not starting with "http" are resolved against the article's scheme and host only. A
         * path such as "/a/1.png" lands at the host root, and the value resolved is the url passed
         * in.
         */
        public String getAbsoluteUrl(String url) {
            if (! url.startsWith("http")) {
                String baseUri = String.format(Locale.getDefault(), "%s://%s", Uri.parse(articleUrl).getScheme(), Uri.parse(articleUrl).getHost());
                            element.setBaseUri(baseUri);
                url = new Element(Tag.valueOf("a"), baseUri).attr("href", url).absUrl("href");
                L.d(TAG, "baseUri = " + baseUri + " imgUrl = " + url);
            }
            return url;
        }
    }
}
