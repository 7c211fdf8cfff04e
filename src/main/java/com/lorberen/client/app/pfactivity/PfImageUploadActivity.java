/*
 * Creates a new product from an image passed in by intent, once the user has picked a category and
 * a board. onSubmit checks those picks and then takes one of two paths. If UrlUtil finds an
 * average color in the URL, the product is posted with that URL directly. Otherwise the activity
 * fetches an upload config, downloads the image unless it is already local, and asks the server
 * about the file's hash. It uploads to Qiniu only when the hash is unknown, then posts the
 * product. The wait dialog opened in prepareCrawlImage is closed on the failure branches shown and
 * after the final post, and downloaded files are deleted in onDestroy.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.WebSaveImageInfo;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.CrawlerUtil;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.PhotoResize;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PfImageUploadActivity extends PfImageApplyBaseActivity {

    /**
     * Key for the WebSaveImageInfo parcelable. onCreate reads it and dereferences it with no null
     * check, so callers should build the intent through newIntent.
     */
    public static final String EXTRA_IMAGE_INFO_FOR_CREATE = "image_info";

    /**
     * Set once in onCreate; supplies the url, the prefilled text and the referUrl sent with the
     * product.
     */
    private WebSaveImageInfo imageUploadInfo;

    public static Intent newIntent(Context context, WebSaveImageInfo imageInfo) {
        return new Intent(context, PfImageUploadActivity.class)
                .putExtra(EXTRA_IMAGE_INFO_FOR_CREATE, imageInfo);
    }

    /**
     * For callers that only have a URL; it wraps the URL in a WebSaveImageInfo.
     */
    public static Intent newIntent(Context context, String imageUrl) {
        return newIntent(context, new WebSaveImageInfo(imageUrl));
    }


    /**
     * Starts empty and is replaced by the server response in prepareCrawlImage. uploadImage reads
     * its uptoken, so it only holds a usable token after that request succeeds.
     */
    private QiniuUploadConfig imageUploadConfig = new QiniuUploadConfig();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUploadInfo = getIntent().getParcelableExtra(EXTRA_IMAGE_INFO_FOR_CREATE);

        // The inherited imageUrl and locateInfo are filled before the view setup runs; onSubmit
        // and onUploadImageComplete read them later.
        imageUrl = imageUploadInfo.url;

        // A fresh LocateInfo is passed unchanged into the product body.
        locateInfo = new LocateInfo();

        initViewBase();

        initView();
    }

    private void initView() {
        tvDelete.setVisibility(View.GONE);

        // Prefills the intro with the text carried in the image info.
        etIntro.setText(imageUploadInfo.text);

        titlebar.setTitle("上传图片");
        titlebar.setRightText("继续");
        // Only the right title-bar button gets a listener, and it triggers submit.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }


    private void onSubmit() {
        // Both picks must be valid before any network work starts: an empty category string or a
        // negative board id stops with a warning.
        if (getSelectCategory().length() == 0) {
            Tst.warn(this, "请选择分类");
            return;
        }
        if (selectedBoardId < 0) {
            Tst.warn(this, "请选择方案");
            return;
        }

        // A non-empty average-color hex lets the URL be posted as is. The empty file path passed
        // here makes the product's hash field empty too.
        if (UrlUtil.getAverageColorHex(imageUrl).length() > 0) {
            onUploadImageComplete(imageUrl, "");
        } else {
            prepareCrawlImage();
        }
    }

    private void prepareCrawlImage() {
        L.d("BaseActivity", "prepareCrawlImage");
        openWaitDialog("图片上传中");

        // The "products" upload config must arrive before crawling, because uploadImage needs its
        // token. On success the body replaces imageUploadConfig and crawlImage starts.
        http.go(Api.get().getQiniuUploadConfig("products")
                , new HttpSuccessCallback<QiniuUploadConfig>() {
                    @Override
                    public void onSuccess(Call<QiniuUploadConfig> call, Response<QiniuUploadConfig> response) {
                        imageUploadConfig = response.body();
                        crawlImage();
                    }
                }
        );
    }

    private void crawlImage() {
        final String url = imageUploadInfo.url;
        // The name is computed up front so that onResponse can rebuild the saved path from the
        // same name.
        final String fileName = CrawlerUtil.getDownloadFilename(url);

        // Local paths skip the download and go straight to hashing.
        if (UrlUtil.isLocal(url)) { // 如果本地已经存在, 不再下载
            hashAndUpload(url);
            return;
        }

        // Saves into the crawler download directory under fileName; onDestroy empties that
        // directory.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(CrawlerUtil.getDownloadDir(this), fileName) {

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                closeWaitDialog();
                L.e("BaseActivity", "image download failed!, url=" + url);
                e.printStackTrace();
                Tst.warn(getAty(), "图片下载失败");
            }

            // The file is complete and closed here, whether or not its length was known.
            @Override
            public void onResponse(File response, int id) {
                // The path is rebuilt from fileName rather than taken from the File argument.
                hashAndUpload(CrawlerUtil.getPath(getAty(), fileName));
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                L.v("BaseActivity", "image download progress = " + progress);
            }
        });
    }

    private void hashAndUpload(final String filepath) {
        // Hashes the file locally and asks the server for an image with that hash. An empty url
        // means none was found, so the file is uploaded. Otherwise the stored URL is reused
        // together with this file path, so the product still carries the hash.
        http.go(Api.get().pfUrlFromHash(Qiniu.getFileHash(filepath)), new HttpCallback<PfApiData.UrlFromHash>() {
            @Override
            public void onSuccess(Call<PfApiData.UrlFromHash> call, Response<PfApiData.UrlFromHash> response) {
                String url = response.body().url;
                if (StringUtil.isEmpty(url)) {
                    uploadImage(filepath);
                } else {  // 图片库中已存在该图片
                    onUploadImageComplete(url, filepath);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Tst.warn(getAty(), "图片上传失败");
                closeWaitDialog();
            }
        });
    }

    private void uploadImage(final String filepath) {
        // The upload key is built from the path and an average-color thumbnail of the file, and
        // the upload is authorised by the token fetched earlier.
        Qiniu.getUploadManager().put(
                filepath,
                Qiniu.getMediaUploadKey(filepath, PhotoResize.getAvgColorThumbnail(filepath)),
                imageUploadConfig.uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // On success the public URL is built from the response JSON and the
                        // config. On failure the dialog is closed and the flow ends with a
                        // warning.
                        if (info.isOK()) {
                            onUploadImageComplete(Qiniu.getImageUploadedUrl(res, imageUploadConfig), filepath);
                        } else {
                            closeWaitDialog();
                            Tst.warn(getAty(), "图片上传失败");
                        }
                    }
                },
                null);
    }

    private void onUploadImageComplete(final String imageUrl, final String filepath) {
        // Reads the title and intro text as they are at post time. An empty filepath, as on the
        // direct-URL path, gives an empty hash.
        final PostBody.PfNewProduct p = new PostBody.PfNewProduct(
                etTitle.getText().toString(),
                etIntro.getText().toString(),
                getSelectCategory(),
                imageUrl,
                imageUploadInfo.referUrl,
                StringUtil.isEmpty(filepath) ? "" : Qiniu.getFileHash(filepath),
                locateInfo);

        http.go(Api.get().pfNewProduct(selectedBoardId, p)
                , new HttpCallback<PfApiData.NewProduct>() {
                    @Override
                    public void onSuccess(Call<PfApiData.NewProduct> call, Response<PfApiData.NewProduct> response) {
                        // The activity finishes first. If the response lists fields, the follow-up
                        // screen is opened with the whole response; otherwise a toast names the
                        // chosen board.
                        closeWaitDialog();
                        finish();
                        if (!CollectionUtil.isEmpty(response.body().fields)) {
                            startActivity(FillProductInfoActivity.newIntent(getAty(), response.body()));
                        } else {
                            Tst.done(getAty(), "已上传到 " + getBoardTitleFromId(selectedBoardId, boards));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        closeWaitDialog();
                        Tst.warn(getAty(), msg);
                    }
                });
    }

    /**
     * Linear search by bid. It returns an empty string when no board matches, so the toast then
     * shows only its prefix.
     */
    private String getBoardTitleFromId(long boardId, List<PfApiData.Board> boards) {
        for (PfApiData.Board b : boards) {
            if (b.bid == boardId) {
                return b.title;
            }
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every downloaded image when the screen is destroyed, including images that were
        // already uploaded.
        FileUtil.cleanDir(CrawlerUtil.getDownloadDir(this));
    }
}
